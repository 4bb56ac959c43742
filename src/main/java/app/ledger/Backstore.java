/*
 * Describes one stored backup by id, name and size, and exposes it through the Record interface so
 * that shared list, view and edit code can show, change, copy and serialize it. Its key joins the
 * id and the name. Its values, view columns and editable fields cover only the name (column 0) and
 * the size (column 1).
 */
package app.ledger;

import java.util.ArrayList;

import app.util.FileLogger;
import app.util.IntUtils;
import app.util.MoneyUtils;
import com.lantazo.activity.BaseDataActivity;

public final class Backstore extends DataLine implements Record {

	public static final String TAG = FileLogger.simpleClassName(Backstore.class.getName());

	public int backupId;
	public String backupName;
	public long size;

	/**
	 * Prefixes "1-" unless the second character is already '-', so "abc" becomes "1-abc" while
	 * "2-abc" stays as it is; input shorter than two characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String withDefaultPrefix(String s) {
		if (s.charAt(1) != '-')
			return "1-" + s;
		return s;
	}
	public static final String[] columnNames = {
		"bid", "bsize" };

	/**
	 * These codes pair by position with getValues, so the name is written under code "i" and the
	 * size under code "s".
	 */
	public static final String[] fieldCodes = { "i", "s" };

	public Backstore(final int backupId, final long size, final String backupName) {
		super(5, null);
		final String TAGF = TAG + "/Backstore";
		this.backupId = backupId;
		this.backupName = backupName;
		this.size = size;
		FileLogger.debug(TAGF, "bid=" + this.backupName + " bsize=" + this.size);
	}

	@Override
	public Record copy() {
		return new Backstore(this.backupId, this.size, this.backupName);
	}

	@Override
	public Record copyWith(Company company) {
		// The company argument is not used, so the result is the same as copy().
		return new Backstore(this.backupId, this.size, this.backupName);
	}

	@Override
	public String getLookupKey() {
		return getSortKey();
	}

	@Override
	public String getSortKey() {
		// Id 3 with name "daily" gives "3-daily"; lookup uses the same string, so two backups with
		// equal id and name share a key.
		return "" + backupId + "-" + backupName;
	}

	@Override
	public String serialize() {
		return joinPairs(typeChar(), getValues(), fieldCodes, 0);
	}

	@Override
	public String[] getValues() {
		return new String[] {
			backupName,
			String.valueOf(size) };
	}

	@Override
	public String getViewValue(BaseDataActivity activity, int vi) {
		final String TAGF = TAG + "/getDataValueVi";
		FileLogger.debug(TAGF, "vi=" + vi);
		switch(vi) {
			case 0:
				return backupName;
			case 1:
				return String.valueOf(size);
		}
		// Any column other than 0 or 1 is logged and yields null.
		FileLogger.error(TAGF, "illegal vi=" + vi);
		return null;
	}

	@Override
	public void parseDataLine(String s) {
	}

	@Override
	public String toKeyString() {
		return serialize();
	}

	@Override
	public boolean isModified(Record other) {
		return false;
	}

	public static final String[] columnNameList = columnNames;

	@Override
	public String[] getFieldNames() {
		return columnNames;
	}

	@Override
	public String[] getFieldKeys() { return columnNameList; }

	@Override
	public ArrayList<String> getLines() {
		return null;
	}

	@Override
	public void copyFrom(Record r) {
		Backstore src = (Backstore)r;
		this.backupId = src.backupId;
		this.backupName = src.backupName;
		this.size =src.size;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean setViewValue(int vi, BaseDataActivity activity, final String value0) {
		final String TAGF = TAG + "/setViewValue";
		// value0 must be non-null; surrounding whitespace is dropped before the value is stored.
		final String value = value0.trim();
		FileLogger.debug(TAGF, "vi=" + vi + " value=" + value + " bid=" + this.backupName);
		switch(vi) {
			case 0:
				this.backupName = value;
				return true;
			case 1:
				// Sizes are parsed as long, and unparsable text becomes 0.
				this.size = MoneyUtils.parse(value);
				return true;
		}
		// An unknown column is only logged, and true is still returned.
		FileLogger.error(TAGF, "illegal vi=" + vi);
		return true;
	}

	@Override
	public String[] getFields() {
		return new String[] { this.backupName, String.valueOf(size) };
	}

	@Override
	public void refresh() {
		appendFields(this, null);
	}
	
	public String zipPath() {
		// The zip sits in the log directory under the backup name, so name "b1" gives logDir +
		// "/b1.zip".
		return AppInfo.logDir + "/" + this.backupName + ".zip";
	}
}
