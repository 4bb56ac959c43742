/*
 * Holds the application's settings as a single record, stored as one delimited line, shown in an
 * edit screen by view index and compared before saving. parseDataLine reads the line field by
 * field using the one-letter ids in fieldIds, and serialize writes it back from getValues, so
 * fieldIds, allKeys and getValues keep the same order, seventeen entries each. The edit screen
 * reads and writes the eleven editable settings through getViewValue and setViewValue, whose view
 * index is the position in settingKeys. isModified compares those same eleven, and isValid checks
 * the delimiter against the active company's number separators.
 */
package app.ledger;

import com.lantazo.activity.BaseDataActivity;
import app.util.BooleanUtils;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.StringUtils;
import java.util.ArrayList;
import java.util.Date;

public final class AppSettings extends DataLine implements Record {
    public static final String logTag = FileLogger.simpleClassName(AppSettings.class.getName());

    public static String settingsPath() {
        return AppInfo.baseDir + "/settings.dat";
    }

    /**
     * Editable settings in view-index order: position k here is the vi used by getViewValue,
     * setViewValue and isModified, and getFieldNames returns this array.
     */
    public static final String[] settingKeys = {
        "slc", "stid", "sport", "suemail", "sdelim", "spassw", "sencrypt", "sblocperiod",
        "sblocsizemax", "sblocnummax", "sbcloudperiod"
    };

    /**
     * allKeys is settingKeys with "sid" in front plus five fields the user does not edit.
     */
    public static final String[] allKeys = {
        "sid", "slc", "stid", "sport", "suemail", "sdelim", "spassw", "sencrypt",
        "sblocperiod", "sblocsizemax", "sblocnummax", "sbcloudperiod", "sbloclast", "sbcloudlast", "sbcloudbkpath",
        "snport", "sdbver"
    };

    /**
     * One-letter id for the allKeys entry at the same position, e.g. index 6 pairs "z" with
     * password. parseDataLine switches on these letters and serialize passes them with getValues,
     * so a new field has to be added to all three arrays in step.
     */
    public static final String[] fieldIds = {
        "i", "g", "u", "r", "e", "d", "z", "x", "p", "s", "n", "c", "l", "v", "y", "o", "b"
    };

    // "|" separates the fields of the settings line itself, so it is no choice here.
    public static final String[] separators = { ";", ",", ":", "~" };

    /**
     * Fields without initializers get their start values here: both last-run dates 365 days before
     * now, an empty backup path, nPort 8480 and dbVersion 5; the record is then passed to
     * appendFields tagged "new".
     */
    public AppSettings() {
        super(6, null);
        this.blockLast = DateUtils.addDays(new Date(), -365);
        this.cloudLast = DateUtils.addDays(new Date(), -365);
        this.cloudBackupPath = "";
        this.nPort = 8480;
        this.dbVersion = 5;
        appendFields(this, "new");
    }

    @Override
    public AppSettings copy() {
        // Built through the constructor, so its defaults are all overwritten below; the two Date
        // fields are assigned by reference, so the copy and this record share the same Date
        // objects.
        AppSettings replica = new AppSettings();
        replica.id = this.id;
        replica.languageCode = this.languageCode;
        replica.dbVersion = this.dbVersion;
        replica.themeId = this.themeId;
        replica.port = this.port;
        replica.nPort = this.nPort;
        replica.email = this.email;
        replica.password = this.password;
        replica.blockPeriod = this.blockPeriod;
        replica.cloudPeriod = this.cloudPeriod;
        replica.blockNumMax = this.blockNumMax;
        replica.blockSizeMax = this.blockSizeMax;
        replica.blockLast = this.blockLast;
        replica.cloudLast = this.cloudLast;
        replica.cloudBackupPath = this.cloudBackupPath;
        replica.delimiter = this.delimiter;
        replica.encrypted = this.encrypted;
        return replica;
    }

    /**
     * The initial values of id, blockPeriod, blockSizeMax and blockNumMax are the same numbers
     * parseDataLine passes to parseIntOr for them; dbVersion gets its value in the constructor.
     */
    public int id = 1, blockPeriod = 1, blockSizeMax = 100, blockNumMax = 14, dbVersion, cloudPeriod = 0;
    public String languageCode = "en", email = "", password = "", delimiter = ";", cloudBackupPath;
    public Date blockLast, cloudLast;
    public int themeId = 1, port = 8040, nPort;
    public boolean encrypted = false;

    /**
     * Delegates the write to CompanyManager.saveSettings and then logs; this record is not passed
     * to that call.
     */
    public void save() {
        String LOGNAME = logTag + "/save" + "x";
        CompanyManager.saveSettings();
        FileLogger.debug(LOGNAME, "-");
    }

    @Override
    public Record copyWith(Company db) {
        // The company argument is ignored, so every company gets the same plain copy.
        return copy();
    }

    @Override
    public String[] getValues() {
        // Stored values in allKeys order, with the password as it is and both dates in compact
        // form; getFields is the display variant of the same list.
        return new String[] {
            String.valueOf(id), languageCode, String.valueOf(themeId), String.valueOf(port), email, delimiter,
            password, BooleanUtils.toDbString(encrypted), String.valueOf(blockPeriod), String.valueOf(blockSizeMax), String.valueOf(blockNumMax),
            String.valueOf(cloudPeriod), DateUtils.formatCompact(blockLast), DateUtils.formatCompact(cloudLast), cloudBackupPath,
            String.valueOf(nPort), String.valueOf(dbVersion)
        };
    }

    @Override
    public String[] getFieldKeys() {
        return allKeys;
    }

    @Override
    public String serialize() {
        // Produces the line that parseDataLine reads back: each value from getValues tagged with
        // the fieldIds letter at the same index, with "s" passed as the prefix.
        return DataLine.joinPairs("s", getValues(), fieldIds, 0);
    }

    @Override
    public String getViewValue(BaseDataActivity act, int vi) {
        String LOGNAME = logTag + "/getDataValueVi";
        FileLogger.debug(LOGNAME, "vi=" + vi);
        // vi is the settingKeys index, and each value is returned as a string in its stored form.
        switch (vi) {
            case 0: return this.languageCode;
            case 1: return String.valueOf(themeId);
            case 2: return String.valueOf(port);
            case 3: return email;
            case 4: return delimiter;
            // getViewValue does not return the password itself: the screen gets only a boolean
            // string telling whether a non-blank password is set.
            case 5:
                FileLogger.debug(LOGNAME, "passw ret=" + BooleanUtils.toDbString(StringUtils.isNotBlank(password)) + " isPassw=" + StringUtils.isNotBlank(password));
                return BooleanUtils.toDbString(StringUtils.isNotBlank(password));
            case 6: return encrypted ? "1" : "0";
            case 7: return String.valueOf(blockPeriod);
            case 8: return String.valueOf(blockSizeMax);
            case 9: return String.valueOf(blockNumMax);
            case 10: return String.valueOf(cloudPeriod);
            default:
                FileLogger.error(LOGNAME, "illegal vi=" + vi);
                // Out-of-range indexes are logged and yield null, so callers must cope with a null
                // value.
                return null;
        }
    }

    @Override
    public void parseDataLine(String dataLine) {
        String LOGNAME = logTag + "/parseDataLine";
        if (isDataLineValid(dataLine)) {
            return;
        }
        // Drops the first two characters, then splits on "|" with limit -1 so empty fields, such
        // as an empty email, still come through; each field's first character is its id from
        // fieldIds and the rest is its value.
        for (String fieldData : dataLine.substring(2).split("\\|", -1)) {
            char keyId = fieldData.charAt(0);
            String valueStr = DataLine.dropFirstChar(fieldData);
            switch (keyId) {
                // The first argument of parseIntOr is each field's initial value for id,
                // blockPeriod, blockSizeMax and blockNumMax, and 0 for every other number.
                case 'b': this.dbVersion = IntUtils.parseIntOr(0, valueStr); break;
                case 'u': this.themeId = IntUtils.parseIntOr(0, valueStr); break;
                case 'i': this.id = IntUtils.parseIntOr(1, valueStr); break;
                case 'r': this.port = IntUtils.parseIntOr(0, valueStr); break;
                case 'o': this.nPort = IntUtils.parseIntOr(0, valueStr); break;
                // Email, language code and backup path pass through toFullWidthSymbols here and in
                // setViewValue, while delimiter and password are stored exactly as read.
                case 'e': this.email = StringUtils.toFullWidthSymbols(valueStr); break;
                case 'd':
                    this.delimiter = valueStr;
                    break;
                case 'x': this.encrypted = BooleanUtils.parseBoolean(valueStr); break;
                case 'p': this.blockPeriod = IntUtils.parseIntOr(1, valueStr); break;
                case 'c': this.cloudPeriod = IntUtils.parseIntOr(0, valueStr); break;
                case 's': this.blockSizeMax = IntUtils.parseIntOr(100, valueStr); break;
                case 'n': this.blockNumMax = IntUtils.parseIntOr(14, valueStr); break;
                case 'l': this.blockLast = DateUtils.parseCompactDate(valueStr); break;
                case 'v': this.cloudLast = DateUtils.parseCompactDate(valueStr); break;
                case 'g': this.languageCode = StringUtils.toFullWidthSymbols(valueStr); break;
                case 'y': this.cloudBackupPath = StringUtils.toFullWidthSymbols(valueStr); break;
                case 'z': this.password = valueStr; break;
                // An unknown id is logged together with the whole line, and the remaining fields
                // are still read.
                default: FileLogger.error(LOGNAME, "illegal field id " + dataLine);
            }
        }
        appendFields(this, "parsed");
    }

    @Override
    public void refresh() {
        appendFields(this, null);
    }

    @Override
    public boolean setViewValue(int vi, BaseDataActivity act, String dbString) {
        String LOGNAME = logTag + "/setViewValue";
        // Input is trimmed first, so a delimiter typed as " ; " is stored as ";", and a single
        // space becomes empty and then fails isValid with code 1; the method returns true for
        // every vi, unknown ones included.
        dbString = dbString.trim();
        FileLogger.debug(LOGNAME, "vi=" + vi + " value=" + dbString);
        switch (vi) {
            case 0: this.languageCode = StringUtils.toFullWidthSymbols(dbString); break;
            case 1: this.themeId = IntUtils.parseIntOr(0, dbString); break;
            case 2: this.port = IntUtils.parseIntOr(0, dbString); break;
            case 3: this.email = StringUtils.toFullWidthSymbols(dbString); break;
            case 4: this.delimiter = dbString; break;
            // The password view only reports whether one is set, so its value is ignored here and
            // the stored password stays as it was.
            case 5: break;
            case 6: this.encrypted = BooleanUtils.parseBoolean(dbString); break;
            // The block settings get 0 as the parseIntOr argument here, unlike the 1, 100 and 14
            // used for them in parseDataLine.
            case 7: this.blockPeriod = IntUtils.parseIntOr(0, dbString); break;
            case 8: this.blockSizeMax = IntUtils.parseIntOr(0, dbString); break;
            case 9: this.blockNumMax = IntUtils.parseIntOr(0, dbString); break;
            case 10: this.cloudPeriod = IntUtils.parseIntOr(0, dbString); break;
            default: FileLogger.error(LOGNAME, "illegal vi=" + vi);
        }
        return true;
    }

    @Override
    public String getKey() {
        // getKey and getLookupKey both return the padded id, so RecordList files and finds this
        // record under the same key.
        return IntUtils.zeroPad3(id);
    }

    @Override
    public String getLookupKey() {
        return IntUtils.zeroPad3(id);
    }

    @Override
    public ArrayList getLines() {
        // Returns null, not an empty list, when the last isValid found no error.
        if (!hasErrors()) {
            return null;
        }
        // One message per error code of isValid: 1 blank delimiter, 2 delimiter equal to a money separator.
        ArrayList<String> ret = new ArrayList<>();
        for (Object code : errors) {
            ret.add(app.ui.MessageUtil.joinMessage(app.ui.StringResources.getString("csvdelim"),
                    app.ui.StringResources.getString("1".equals(code) ? "emptyerror" : "illegal")));
        }
        return ret;
    }

    @Override
    public String toKeyString() {
        // The key string is the whole serialized line, so a change to any stored setting changes
        // it.
        return serialize();
    }

    @Override
    public boolean isModified(Record dbdataob) {
        String LOGNAME = logTag + "/isModified";
        // The argument must be an AppSettings; any other Record throws ClassCastException here.
        AppSettings preob = (AppSettings) dbdataob;
        FileLogger.debug(LOGNAME, "x");
        appendFields(this, "viewob");
        appendFields(preob, "dbdataob");
        // vi counts the comparisons made, stopping at the first difference
        int vi = 0;
        boolean isSame = true;
        // Only the eleven editable settings are compared, in settingKeys order; id, both dates,
        // backup path, nPort and dbVersion are not, so a change to those alone reports not
        // modified. Example: equal language and theme but a different port stops with vi 3 and
        // logs settingKeys[2], "sport".
        if (isSame) { isSame = this.languageCode.equals(preob.languageCode); vi++; }
        if (isSame) { isSame = this.themeId == preob.themeId; vi++; }
        if (isSame) { isSame = this.port == preob.port; vi++; }
        if (isSame) { isSame = this.email.equals(preob.email); vi++; }
        if (isSame) { isSame = this.delimiter.equals(preob.delimiter); vi++; }
        if (isSame) { isSame = this.password.equals(preob.password); vi++; }
        if (isSame) { isSame = this.encrypted == preob.encrypted; vi++; }
        if (isSame) { isSame = this.blockPeriod == preob.blockPeriod; vi++; }
        if (isSame) { isSame = this.blockSizeMax == preob.blockSizeMax; vi++; }
        if (isSame) { isSame = this.blockNumMax == preob.blockNumMax; vi++; }
        if (isSame) { isSame = this.cloudPeriod == preob.cloudPeriod; vi++; }
        if (!isSame) FileLogger.debug(LOGNAME, settingKeys[vi - 1] + " is different");
        else FileLogger.debug(LOGNAME, "same");
        return !isSame;
    }

    @Override
    public String[] getFieldNames() {
        return settingKeys;
    }

    @Override
    public void copyFrom(Record o) {
        // Overwrites all seventeen fields in place, dates by reference, so everyone holding this
        // object sees the new values, unlike copy which returns a separate object.
        AppSettings ob = (AppSettings) o;
        this.id = ob.id;
        this.languageCode = ob.languageCode;
        this.themeId = ob.themeId;
        this.port = ob.port;
        this.email = ob.email;
        this.delimiter = ob.delimiter;
        this.password = ob.password;
        this.encrypted = ob.encrypted;
        this.blockPeriod = ob.blockPeriod;
        this.blockSizeMax = ob.blockSizeMax;
        this.blockNumMax = ob.blockNumMax;
        this.cloudPeriod = ob.cloudPeriod;
        this.blockLast = ob.blockLast;
        this.cloudLast = ob.cloudLast;
        this.cloudBackupPath = ob.cloudBackupPath;
        this.nPort = ob.nPort;
        this.dbVersion = ob.dbVersion;
    }

    @Override
    public boolean isValid() {
        // Resets errors so each call reports only current problems; the if/else adds at most one
        // code per call.
        errors = null;
        if (StringUtils.isBlank(delimiter)) {
            addError(1);
        } else if (delimiter.equals(String.valueOf(CompanyManager.activeCompany.decimalSeparator))
                || delimiter.equals(String.valueOf(CompanyManager.activeCompany.groupSeparator))) {
            addError(2);
        }
        return !hasErrors();
    }

    @Override
    public String[] getFields() {
        // Display form of getValues in the same allKeys order: the password is masked as "*****"
        // and both dates use formatIso instead of the compact form.
        return new String[] {
            String.valueOf(id), languageCode, String.valueOf(themeId), String.valueOf(port), email,
            delimiter, "*****", BooleanUtils.toDbString(encrypted), String.valueOf(blockPeriod), String.valueOf(blockSizeMax),
            String.valueOf(blockNumMax), String.valueOf(cloudPeriod), DateUtils.formatIso(blockLast),
            DateUtils.formatIso(cloudLast), cloudBackupPath, String.valueOf(nPort), String.valueOf(dbVersion)
        };
    }
}
