package app.ledger;

import com.lantazo.activity.BaseDataActivity;

import java.util.ArrayList;

/*
 * Common interface of the data records: parsing and serializing data lines,
 * field access for views and copying.
 */
public interface Record {

	public void refresh();
	public void parseDataLine(String line);
	public String serialize();
	public boolean isValid();

	public String[] getFieldKeys();
	public String[] getFieldNames();
	public String[] getValues();

	ArrayList getLines();

	void copyFrom(Record origin);
	void appendFields(Record fields, String modifier);

	/**
	 * Returns a copy that belongs to the target company.
	 */
	Record copyWith(Company target);
	Record copy();

	/**
	 * Tells whether this record differs from the given instance.
	 */
	boolean isModified(Record instance);	

	String getViewValue(BaseDataActivity activity, int section);

	boolean setViewValue(int section, BaseDataActivity activity, String value);

	default String getKey() { return getLookupKey(); }
	String toKeyString();
	default String getDisplayName() { return getLookupKey(); }

	/** Key of the record in its RecordList map. */
	String getLookupKey();

	/** Key that RecordList.sort orders by. */
	default String getSortKey() { return getLookupKey(); }

	String[] getFields();

	/** Persists the record; records saved by their store do nothing here. */
	default void save() {}
}
