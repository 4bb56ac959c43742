/*
 * Holds one company's record: its id and year, name, number and date layout settings, and
 * references to its ledger tree, voucher journal and report settings. The fourteen settings
 * columns plus an active flag travel in one fixed order through getValues,
 * COLUMN_NAMES_WITH_ACTIVE and FIELD_IDS, so serialize writes id/value pairs that parseDataLine
 * reads back. getViewValue and setViewValue map view indexes 0 to 13 onto the same order. The
 * three data holders are built by initPopulations, rebuilt by flushData and dropped by
 * releasePopulation, while getFormattedMoney turns a long amount in the smallest unit into text
 * using decimalCount and the two separators.
 */
package app.ledger;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import app.ui.MessageUtil;
import app.ui.StringResources;
import app.util.BooleanUtils;
import app.util.CharUtils;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.StringUtils;
import com.lantazo.activity.BaseDataActivity;

public final class Company extends DataLine implements Record {

    public static final String TAG=FileLogger.simpleClassName(Company.class.getName());
    public static final String[] COLUMN_NAMES=new String[]{
            "cid","cyear",
            "cname","clnum",
            "canumlen","canumeric",
            "cdecnum","cdecsep",
            "cgrpsep","cgrplen",
            "cdivider","cdatsep",
            "cdatylen","cdatorder"};
    /**
     * Fifteen keys: the settings columns followed by active, in the same order and length as
     * getValues and FIELD_IDS.
     */
    public static final String[] COLUMN_NAMES_WITH_ACTIVE=StringUtils.concatArrays(
            COLUMN_NAMES,
            new String[]{"active"});

    // data dictionary

    public final static String[] DECIMAL_SEPARATORS=new String[]{
            ".",",","\u2019"
    };
    public final static String[] GROUP_SEPARATORS=new String[]{
            ".",","," ","_","#"
    };
    public final static String[] ACCOUNT_NUMBER_LENGTHS=new String[]{
            "3","2"
    };
    /**
     * The first entry, "-", stands for a divider of 0; getViewValue prints it that way, and
     * setViewValue and parseDataLine map it back to 0.
     */
    public final static String[] DIVIDERS=new String[]{
            "-","10","100","1000","10000","100000","1000000"
    };
    public final static String[] DATE_SEPARATORS=new String[]{
            "-","/",".", " ", ",","#"
    };
    public final static String[] NUMERIC_LENGTHS=new String[]{
            "4","2"
    };
    /**
     * Each order code lines up by index with MONTH_DAY_ORDER_LABELS, and getViewValue uses that
     * shared index to show the label.
     */
    public final static String[] MONTH_DAY_ORDERS=new String[]{
            "ymd","ydm","mdy","myd","dmy","dym"
    };
    public final static String[] MONTH_DAY_ORDER_LABELS=new String[]{
            "yyyy-mm-dd","yyyy-dd-mm","mm-dd-yyyy","mm-yyyy-dd","dd-mm-yyyy","dd-yyyy-mm"
    };
    /**
     * One-letter ids for serialize and parseDataLine, matching getValues by position: i id, y
     * year, n name, l accountNumberLength, m numericLength, o numeric, 1 to 8 decimalCount through
     * dateOrder, and c active.
     */
    public final static String[] FIELD_IDS=new String[]{
            "i",
            "y",
            "n",
            "l",
            "m",
            "o",
            "1","2","3","4","5","6","7","8",
            "c"
    };

    /**
     * Builds the same string as getLookupKey, joining the zeroPad2 form of the id and the zeroPad4
     * form of the year with a hyphen, so a key can be formed without an instance.
     */
    public static String keyOf(int cid,int cyear){
        return IntUtils.zeroPad2(cid)+"-"+IntUtils.zeroPad4(cyear);
    }

    // instance elements

    public boolean active;
    public int decimalCount;
    public char decimalSeparator;
    public char groupSeparator;
    public int groupLength;
    public int divider;
    public boolean numeric;
    public char dateSeparator;
    public int dateYearLength;
    public AccountTree ledger;
    public String dateOrder;
    public VoucherSet journal;
    /**
     * setDefaults does not reset this, so it keeps 3 until it is set from a view value, parsed
     * data or a copy.
     */
    public int accountNumberLength=3;
    public int numericLength;
    public String name="-";
    /**
     * Starts at the current year when the object is built; id starts at -1 and name at "-" until
     * they are set.
     */
    public int year=DateUtils.getCurrentYear();
    public ReportSettingsStore population;
    public int id=-1;

    // construction/parsing

    public Company(){
        // Starts from setDefaults and is inactive, so a new company has no ledger, journal or
        // population until initPopulations runs.
        super(0,null);
        setDefaults();
        this.active=false;
    }

    // record interface

    @Override
    public Record copyWith(Company company){
        // Ignores the given company and returns deepCopy, so the result shares this company's
        // ledger, journal and population.
        return deepCopy();
    }

    @Override
    public String[] getValues(){
        // The order must match FIELD_IDS and COLUMN_NAMES_WITH_ACTIVE; booleans are written as "1"
        // or "0" and chars as one-character strings.
        String[] ret=new String[]{
                String.valueOf(this.id),
                String.valueOf(this.year),
                this.name,
                String.valueOf(this.accountNumberLength),
                String.valueOf(this.numericLength),
                this.numeric?"1":"0",
                String.valueOf(this.decimalCount),
                String.valueOf(this.decimalSeparator),
                String.valueOf(this.groupSeparator),
                String.valueOf(this.groupLength),
                String.valueOf(this.divider),
                String.valueOf(this.dateSeparator),
                String.valueOf(this.dateYearLength),
                this.dateOrder,
                this.active?"1":"0",
        };
        return ret;
    }
    @Override
    public String[] getFieldKeys(){
        return COLUMN_NAMES_WITH_ACTIVE;
    }
    @Override
    public String[] getFieldNames(){
        // Leaves out active, unlike getFieldKeys, even though getFields returns all fifteen
        // values.
        return COLUMN_NAMES;
    }
    @Override
    public String[] getFields(){
        return getValues();
    }
    @Override
    public String serialize(){
        // Pairs each value with the FIELD_IDS entry at the same position, led by this record's
        // type character; parseDataLine reads this form back.
        String payload=DataLine.joinPairs(typeChar(),getValues(),FIELD_IDS,0);
        return payload;
    }
    @Override
    public String getViewValue(BaseDataActivity activity,int vi){
        String ret=null;
        switch(vi){
            case 0:
                ret=IntUtils.zeroPad2(this.id);
                break;
            case 1:
                ret=IntUtils.zeroPad4(this.year);
                break;
            case 2:
                ret=this.name;
                break;
            case 3:
                ret=String.valueOf(this.accountNumberLength);
                break;
            case 4:
                ret=String.valueOf(this.numericLength);
                break;
            case 5:
                ret=BooleanUtils.toDbString(numeric);
                break;
            case 6:
                ret=String.valueOf(this.decimalCount);
                break;
            case 7:
                ret=String.valueOf(this.decimalSeparator);
                break;
            case 8:
                ret=String.valueOf(this.groupSeparator);
                break;
            case 9:
                ret=String.valueOf(this.groupLength);
                break;
            case 10:
                if(this.divider==0){
                    ret="-";
                }
                else {
                    ret=String.valueOf(this.divider);
                }
                break;
            case 11:
                ret=String.valueOf(this.dateSeparator);
                break;
            case 12:
                ret=String.valueOf(this.dateYearLength);
                break;
            case 13:
                // Falls back to the first label when dateOrder matches none of the known codes.
                ret=Company.MONTH_DAY_ORDER_LABELS[0];
                for(int i=0;i<Company.MONTH_DAY_ORDERS.length;i++){
                    if(this.dateOrder.equals(Company.MONTH_DAY_ORDERS[i])){
                        ret=Company.MONTH_DAY_ORDER_LABELS[i];
                        break;
                    }
                }
                break;
            default:
                ret="?";
                break;
        }
        return ret;
    }
    @Override
    public boolean setViewValue(int vi,BaseDataActivity activity,String value){
        final String TAG_TEMP=TAG+"/setViewValue";
        FileLogger.debug(TAG_TEMP,"vi="+vi+" value="+value);
        switch(vi){
            case 0:
                this.id=IntUtils.parseIntOr(0,value);
                break;
            case 1:
                // The placeholder "####" means the current year; any other text that does not
                // parse as a number becomes 0.
                if(value.equals("####")){
                    this.year=DateUtils.getCurrentYear();
                }
                else {
                    this.year=IntUtils.parseIntOr(0,value);
                }
                break;
            case 2:
                // Only the view path converts the name with toFullWidthSymbols; parseDataLine
                // stores the name as read.
                this.name=StringUtils.toFullWidthSymbols(value);
                break;
            case 3:
                this.accountNumberLength=IntUtils.parseIntOr(1,value);
                break;
            case 4:
                this.numericLength=IntUtils.parseIntOr(1,value);
                break;
            case 5:
                this.numeric=BooleanUtils.parseBoolean(value);
                break;
            case 6:
                this.decimalCount=IntUtils.parseIntOr(2,value);
                break;
            case 7:
                this.decimalSeparator=CharUtils.parseChar(value,'.');
                break;
            case 8:
                this.groupSeparator=CharUtils.parseChar(value,',');
                break;
            case 9:
                this.groupLength=IntUtils.parseIntOr(3,value);
                break;
            case 10:
                // Reverses the mapping in getViewValue: "-" becomes a divider of 0.
                if(value.equals("-")){
                    this.divider=0;
                }
                else {
                    this.divider=IntUtils.parseIntOr(0,value);
                }
                break;
            case 11:
                this.dateSeparator=CharUtils.parseChar(value,'-');
                break;
            case 12:
                this.dateYearLength=IntUtils.parseIntOr(4,value);
                break;
            case 13:
                this.dateOrder=value;
                break;
            default:
                FileLogger.error(TAG_TEMP,"illegal vi="+vi);
                break;
        }
        // Returns true for every index, including an unknown one that is only logged.
        return true;
    }
    @Override
    public void parseDataLine(String line){
        final String TAG_TEMP=TAG+"/parseDataLine";
        if(!isDataLineValid(line)){
            // Drops the first two characters, then splits on '|' with limit -1 so empty trailing
            // pieces are kept; each piece is one field id followed by its value, so "i7" sets id
            // to 7.
            String[] words=(line.substring(2)).split("\\|",-1);
            for(String word:words){
                char cw=word.charAt(0);
                String data=DataLine.dropFirstChar(word);
                // Unknown ids are logged and skipped, and any field not present keeps its earlier
                // value; the fallbacks for unparsable numbers differ by field: 1 for the lengths,
                // 2 for decimalCount, 3 for groupLength and 4 for dateYearLength.
                switch(cw){
                    case 'c':
                        this.active=BooleanUtils.parseBoolean(data);
                        break;
                    case 'y':
                        if(data.equals("####")){
                            this.year=DateUtils.getCurrentYear();
                        }
                        else {
                            this.year=IntUtils.parseIntOr(0,data);
                        }
                        break;
                    case 'i':
                        this.id=IntUtils.parseIntOr(0,data);
                        break;
                    case 'n':
                        this.name=data;
                        break;
                    case 'l':
                        this.accountNumberLength=IntUtils.parseIntOr(1,data);
                        break;
                    case 'm':
                        this.numericLength=IntUtils.parseIntOr(1,data);
                        break;
                    case 'o':
                        this.numeric=BooleanUtils.parseBoolean(data);
                        break;
                    case '1':
                        this.decimalCount=IntUtils.parseIntOr(2,data);
                        break;
                    case '2':
                        this.decimalSeparator=CharUtils.parseChar(data,'.');
                        break;
                    case '3':
                        this.groupSeparator=CharUtils.parseChar(data,',');
                        break;
                    case '4':
                        this.groupLength=IntUtils.parseIntOr(3,data);
                        break;
                    case '5':
                        if(data.equals("-")){
                            this.divider=0;
                        }
                        else {
                            this.divider=IntUtils.parseIntOr(0,data);
                        }
                        break;
                    case '6':
                        this.dateSeparator=CharUtils.parseChar(data,'-');
                        break;
                    case '7':
                        this.dateYearLength=IntUtils.parseIntOr(4,data);
                        break;
                    case '8':
                        this.dateOrder=data;
                        break;
                    default:
                        FileLogger.error(TAG_TEMP,"illegal field id "+cw+" "+line);
                        break;
                }
            }
        }
    }
    @Override
    public void refresh(){
        appendFields(this,null);
    }
    @Override
    public String toKeyString(){
        return serialize();
    }
    public String getDataFilePath(){
        // All three file names embed getKey(), so the data file and the two update files of one
        // company differ only in prefix and extension.
        return AppInfo.baseDir+"/data-"+this.getKey()+".dat";
    }
    public String getUpdateDataPath(){
        return AppInfo.baseDir+"/update-"+this.getKey()+".dat";
    }
    public String getUpdateEncPath(){
        return AppInfo.baseDir+"/update-"+this.getKey()+".enc";
    }

    // basic functions

    public void initPopulations(){
        final String TAG_TEMP=TAG+"/initPopulation";
        // Runs only when no ledger exists, so a second call keeps the existing data;
        // releasePopulation sets ledger back to null to allow a rebuild.
        if(this.ledger==null){
            FileLogger.debug(TAG_TEMP,"x "+this.getKey());
            // These LedgerEntry counters are static and shared by every company, so they are reset
            // before this company's new tree is built.
            LedgerEntry.maxIndex=10;
            LedgerEntry.lastLevel=0;
            LedgerEntry.lastGroup=0;
            for(int i=0;i<LedgerEntry.levelHeights.length;i++){
                LedgerEntry.levelHeights[i]=0;
            }
            this.ledger=new AccountTree(1,this);
            this.journal=new VoucherSet(this);
            this.population=new ReportSettingsStore(4,this);
        }
        else {
            FileLogger.debug(TAG_TEMP,"skipped "+this.getKey());
        }
    }

    /**
     * Leaves id, year, name, active and accountNumberLength alone and drops the three data
     * holders, so initPopulations must run again before flushData.
     */
    public void setDefaults(){
        this.decimalCount=2;
        this.decimalSeparator='.';
        this.groupSeparator=',';
        this.groupLength=3;
        this.divider=0;
        this.numericLength=4;
        this.numeric=true;
        this.dateSeparator='-';
        this.dateYearLength=4;
        this.dateOrder=Company.MONTH_DAY_ORDERS[0];
        this.ledger=null;
        this.journal=null;
        this.population=null;
    }

    /**
     * Needs initPopulations first; ledger, journal and population must be non-null. The report
     * titles and dates and the journal dates are moved to the company year before the rebuilds.
     */
    public void flushData(){
        final String TAG_TEMP=TAG+"/initPopulation";
        FileLogger.debug(TAG_TEMP,"x");
        this.population.updateTitles();
        this.journal.adjustDatesToYear();
        // The three reloads run after the date moves, and ledger.onAfterReset runs only after all
        // of them.
        this.ledger.reload();
        this.journal.reload();
        this.population.reload();
        this.ledger.onAfterReset();
        FileLogger.debug(TAG_TEMP,"-");
    }

    public void releasePopulation(){
        // Only drops the references; nothing is saved here.
        FileLogger.debug(TAG+"/delPopulation","x "+this.getKey());
        this.ledger=null;
        this.journal=null;
        this.population=null;
    }

    @Override
    public Company getParent(){
        return this;
    }

    /**
     * Copies every setting and the active flag, but the ledger, journal and population references
     * are shared with this object rather than rebuilt; ChangeYearTask replaces them on the copy.
     */
    public Company deepCopy(){
        Company ret=new Company();
        ret.id=this.id;
        ret.year=this.year;
        ret.name=this.name;
        ret.accountNumberLength=this.accountNumberLength;
        ret.numericLength=this.numericLength;
        ret.numeric=this.numeric;
        ret.decimalCount=this.decimalCount;
        ret.decimalSeparator=this.decimalSeparator;
        ret.groupSeparator=this.groupSeparator;
        ret.groupLength=this.groupLength;
        ret.divider=this.divider;
        ret.dateSeparator=this.dateSeparator;
        ret.dateYearLength=this.dateYearLength;
        ret.dateOrder=this.dateOrder;
        ret.active=this.active;
        ret.ledger=this.ledger;
        ret.journal=this.journal;
        ret.population=this.population;
        return ret;
    }

    @Override
    public Record copy(){
        return deepCopy();
    }

    @Override
    public void copyFrom(Record src){
        // Throws ClassCastException for a record that is not a Company; copies the settings only,
        // leaving active and the three data holders of this object as they were.
        Company company=(Company)src;
        this.id=company.id;
        this.year=company.year;
        this.name=company.name;
        this.accountNumberLength=company.accountNumberLength;
        this.numericLength=company.numericLength;
        this.numeric=company.numeric;
        this.decimalCount=company.decimalCount;
        this.decimalSeparator=company.decimalSeparator;
        this.groupSeparator=company.groupSeparator;
        this.groupLength=company.groupLength;
        this.divider=company.divider;
        this.dateSeparator=company.dateSeparator;
        this.dateYearLength=company.dateYearLength;
        this.dateOrder=company.dateOrder;
    }
    @Override
    public String getLookupKey(){
        return IntUtils.zeroPad2(id)+"-"+IntUtils.zeroPad4(year);
    }

    @Override
    public String getSortKey(){
        return this.getKey();
    }

    public String getLabel(){
        // getLabel pads the id, while getTwoLineLabel does not pad it and puts the name on a
        // second line.
        return IntUtils.zeroPad2(this.id)+"-"+String.valueOf(this.year)+" "+this.name;
    }

    public String getTwoLineLabel(){
        return String.valueOf(this.id)+"-"+String.valueOf(this.year)+"\n"+this.name;
    }

    @Override
    public boolean isModified(Record other){
        final String TAG_TEMP=TAG+"/isModified";
        FileLogger.debug(TAG_TEMP,"x");
        Company company=(Company)other;
        // field counts the compared columns so the first differing one can be logged
        boolean same=this.id==company.id;
        int field=1;
        if(same){
            same=this.year==company.year;
            field++;
        }
        if(same){
            same=this.name.equals(company.name);
            field++;
        }
        if(same){
            same=this.accountNumberLength==company.accountNumberLength;
            field++;
        }
        if(same){
            same=this.numericLength==company.numericLength;
            field++;
        }
        if(same){
            same=this.numeric==company.numeric;
            field++;
        }
        if(same){
            same=this.decimalCount==company.decimalCount;
            field++;
        }
        if(same){
            same=this.decimalSeparator==company.decimalSeparator;
            field++;
        }
        if(same){
            same=this.groupSeparator==company.groupSeparator;
            field++;
        }
        if(same){
            same=this.groupLength==company.groupLength;
            field++;
        }
        if(same){
            same=this.divider==company.divider;
            field++;
        }
        if(same){
            same=this.dateSeparator==company.dateSeparator;
            field++;
        }
        if(same){
            same=this.dateYearLength==company.dateYearLength;
            field++;
        }
        if(same){
            same=this.dateOrder.equals(company.dateOrder);
            field++;
        }
        // Example: equal ids but different years stop the chain with field at 2, so
        // COLUMN_NAMES[1], cyear, is logged; active and the data holders are never compared.
        if(!same){
            FileLogger.debug(TAG_TEMP,COLUMN_NAMES[field-1]+" is different");
        }
        // Returns true when any compared field differs.
        return !same;
    }

    @Override
    public ArrayList<String> getLines(){
        // Returns null rather than an empty list when there are no errors; each stored error code
        // 1 becomes one blank-name message, and other codes add nothing.
        if(!hasErrors()){
            return null;
        }
        ArrayList<String> ret=new ArrayList<>();
        int size=this.errors.size();
        for(int i=0;i<size;i++){
            if(IntUtils.parseIntOr(0,(String)this.errors.get(i))==1){
                ret.add(MessageUtil.joinMessage(
                        StringResources.getString("name"),
                        StringResources.getString("emptyerror")));
            }
        }
        return ret;
    }

    @Override
    public boolean isValid(){
        // Clears earlier errors first, so each call reports only the current state; a blank name
        // is the only check.
        this.errors=null;
        if(StringUtils.isBlank(this.name))addError(1);
        return !hasErrors();
    }

    public String getFormattedMoney(long value){
        final String TAG_TEMP=TAG+"/getFormattedMoney";
        String ret;
        double dvalue=value;
        int divisor;
        // The divisor follows decimalCount; a count outside 0 to 3 is logged and treated as two
        // decimals, and the pattern switch below uses the same fallback.
        switch(this.decimalCount){
            case 0:divisor=1;break;
            case 1:divisor=10;break;
            case 2:divisor=100;break;
            case 3:divisor=1000;break;
            default:
                divisor=100;
                FileLogger.error(TAG+"/getCdecnumDivider","illegal cdecnum="+this.decimalCount);
                break;
        }
        dvalue=dvalue/divisor;
        DecimalFormatSymbols symb=new DecimalFormatSymbols();
        // format with US separators; they are replaced below
        symb.setDecimalSeparator('.');
        symb.setGroupingSeparator(',');
        String format;
        switch(this.decimalCount){
            // Each pattern groups in threes and shows exactly decimalCount decimals with at least
            // one integer digit; groupLength is not read by this method.
            case 0: format="###,##0";break;
            case 1: format="###,##0.0";break;
            case 2: format="###,##0.00";break;
            case 3: format="###,##0.000";break;
            default:format="###,##0.00";break;
        }
        DecimalFormat df=new DecimalFormat(format,symb);
        df.setRoundingMode(RoundingMode.HALF_UP);
        ret=df.format(dvalue);
        FileLogger.debug(TAG_TEMP,"ret="+ret);
        if(this.decimalSeparator=='.'&&this.groupSeparator==','){

            // US format
        }
        else {

            // custom separators

            int idot=ret.indexOf('.');
            ret=ret.replace(',',this.groupSeparator);
            // With zero decimals there is no dot, so idot is -1 and only the group marks change.
            if(idot>0){
                ret=ret.substring(0,idot)+this.decimalSeparator+ret.substring(idot+1);
            }
        }
        return ret;
    }

}
