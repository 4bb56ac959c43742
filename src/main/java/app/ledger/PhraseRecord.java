/*
 * Holds one four-string record, a key and three values, and moves it between a one-line text form
 * and an indexed view. serialize prefixes each value with its letter from fieldCodes, and
 * parseDataLine reads those letters back into the members, so the two must use the same letters.
 * The view reads indices 0 to 2 but writes only index 2. isModified compares every member against
 * a stored copy.
 */
package app.ledger;

import java.util.ArrayList;

import app.util.FileLogger;
import app.util.StringUtils;
import com.lantazo.activity.BaseDataActivity;

/**
 * パターン決済データ
 */
public final class PhraseRecord extends DataLine implements Record{
	public static final String logTag = FileLogger.simpleClassName(PhraseRecord.class.getName());

	/** constructor of PhraseRecord */
	public PhraseRecord(){
		// Passes 8 and a null parent to DataLine, so this record is built without a Company.
		super(8, null);
	}

	@Override
	public final Record copy() {
		PhraseRecord org = new PhraseRecord();
		org.pkey = this.pkey;
		org.pevalue = this.pevalue;
		org.povalue = this.povalue;
		org.puvalue = this.puvalue;
		return org;
	}
	
	@Override
	public final Record copyWith(Company parent){
		// Gives the same four-string copy as copy(); the parent argument is not read.
		PhraseRecord org = new PhraseRecord();
		org.pkey = this.pkey;
		org.pevalue = this.pevalue;
		org.povalue = this.povalue;
		org.puvalue = this.puvalue;
		return org;
	}

	public String pkey = "";
	public String pevalue = "";
	public String povalue = "";
	public String puvalue = "";

	public static final String[] valueKeys = new String[]{"pevalue", "povalue", "puvalue"};
	public static final String[] fieldNames = new String[]{"pkey", "pevalue", "povalue", "puvalue"};
	/**
	 * Parallel to fieldNames: the letter at each index prefixes that value in serialize and is the
	 * case label parseDataLine matches, so reordering one array means reordering the other.
	 */
	public static final String[] fieldCodes = {"i", "e", "o", "u"};
	
	@Override
	public final String[] getValues(){
		return new String[]{pkey, pevalue, povalue, puvalue};
	}

	@Override
	public final String[] getFieldKeys() {
		return fieldNames;
	}
	@Override
	public final String[] getFields() {
		return new String[]{pkey, pevalue, povalue, puvalue};
	}
	@Override
	public final String serialize() {
		return joinPairs(typeChar(), getValues(), fieldCodes, 0);
	}

	@Override
	public final String getViewValue(BaseDataActivity ac, int vi){
		final String METHOD_LOG_TAG = logTag + "/getDataValueVi"; FileLogger.debug(METHOD_LOG_TAG, "vi=" + vi);
		switch (vi){
		case 0: // pevalue
			return pevalue;
		case 1: // povalue
			return povalue;
		case 2: // puvalue
			return puvalue;
		}
		FileLogger.error(METHOD_LOG_TAG, "illegal vi=" + vi); return null;
	}

	@Override
	public final void parseDataLine(String line){
		final String METHOD_LOG_TAG = logTag + "/parseDataLine";
		if (isDataLineValid(line)) return;
		// Skips the first two characters, then splits on '|' with limit -1 so that trailing empty
		// fields are kept. Each piece's first character picks the member and the rest is its
		// value, so 'uAB' sets puvalue to 'AB'. An empty piece makes charAt(0) throw.
		String[] fields = line.substring(2).split("\\|", -1); 
		for (int i = 0; i < fields.length; i++){
			String s = fields[i];
			char id = s.charAt(0);
			String fValue = dropFirstChar(s);
			switch (id){
			case 'i': // pkey
				this.pkey = fValue; break;
			case 'e': // pevalue
				this.pevalue = fValue; break;
			case 'o': // povalue
				this.povalue = fValue; break;
			case 'u': // puvalue
				this.puvalue = fValue; break;
			default:
				FileLogger.error(METHOD_LOG_TAG, "illegal field id " + line);
			}
		}
	}

	@Override
	public final void refresh(){
		appendFields(this, null);
	}

	@Override
	public final boolean setViewValue(int vi, BaseDataActivity ac, String value){
		final String METHOD_LOG_TAG = logTag + "/setViewValue";
		// Trims first, so surrounding spaces never reach puvalue. Other indices are only logged
		// and still return true.
		value = value.trim();
		FileLogger.debug(METHOD_LOG_TAG, "vi=" + vi + " value=" + value);
		switch (vi){
		case 2: // puvalue, the only editable field
			this.puvalue = StringUtils.toFullWidthSymbols(value);
			break;
		default:
			FileLogger.error(METHOD_LOG_TAG, "illegal vi=" + vi); 
		}
		return true;
	}

	@Override
	public final String getSortKey() { return povalue + "|" + pkey; }
	@Override
	public final String getLookupKey() { return pkey; }
	@Override
	public final boolean isModified(Record dbVersionOb){
		final String METHOD_LOG_TAG = logTag + "/isModified";
		boolean diffrent;

		// dbVersion diff and return
		PhraseRecord dbVersion = (PhraseRecord)dbVersionOb;
		FileLogger.debug(METHOD_LOG_TAG, "x");
		appendFields(this, "viewob");
		appendFields(dbVersion, "dbdataob");
		// Fields are tested in fieldNames order and the chain stops at the first mismatch, so
		// check names only that field in the log.
		int check = 0; // index of the first differing field
		if (diffrent = !this.pkey.equals(dbVersion.pkey)) check = 0; else
		if (diffrent = !this.pevalue.equals(dbVersion.pevalue)) check = 1; else
		if (diffrent = !this.povalue.equals(dbVersion.povalue)) check = 2; else
		if (diffrent = !this.puvalue.equals(dbVersion.puvalue)) check = 3; 
		if (diffrent){
			FileLogger.debug(METHOD_LOG_TAG, fieldNames[check] + " is different" + " in pkey=" + pkey);
		} else {
			FileLogger.debug(METHOD_LOG_TAG, "same");
		}
		return diffrent;
	}

	@Override
	public final String[] getFieldNames() {
		return valueKeys;
	}
	@Override
	public final ArrayList getLines() {
		return null;
	}
	@Override
	public final void copyFrom(Record r) {
		PhraseRecord pa = (PhraseRecord)r;
		pkey = pa.pkey;
		pevalue = pa.pevalue;
		povalue = pa.povalue;
		puvalue = pa.puvalue;
	}
	@Override
	public final String toKeyString() {
		return serialize();
	}
	@Override
	public final boolean isValid() {
		final String METHOD_LOG_TAG = logTag + "/isOk";
		// Clears earlier errors so that each call reports only the current state; only puvalue is
		// checked.
		errors = null;
		if (StringUtils.isBlank(puvalue)){
			addError(1);
			FileLogger.debug(METHOD_LOG_TAG, "pkey=" + pkey + " puvalue is empty");
		}
		return !hasErrors();
	}

}
