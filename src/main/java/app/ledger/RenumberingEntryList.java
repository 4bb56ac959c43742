/*
 * Before a reset, renumbers the stored voucher entries in list order, the first becoming entry 1,
 * so gaps left by removals close up. It then refreshes all records so the view shows the new
 * numbers.
 */
package app.ledger;

import java.util.ArrayList;

import app.util.FileLogger;

/**
 * EntryList on Voucher View
 */
public final class RenumberingEntryList extends DataStore implements Exporter{
	public static final String logTag = FileLogger.simpleClassName(RenumberingEntryList.class.getName());

	public RenumberingEntryList(int rType, Company parent) {
		super(rType, parent);
	}

	@Override
	public final void onBeforeReset() {
		final String METHOD_LOG_TAG = logTag + "/renumber";
		FileLogger.debug(METHOD_LOG_TAG, "x");
		RecordList evobs = store;
		ArrayList entries = evobs.items;
		for (int eni = 0; eni < entries.size(); eni++){ // eni=entry number index for view
			((VoucherEntry)entries.get(eni)).entryNum = eni + 1;
		}
		evobs.refreshAll();
		FileLogger.debug(METHOD_LOG_TAG, "-");
	}

	@Override
	public final void onAfterReset() {
	}

}
