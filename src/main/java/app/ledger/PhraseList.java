/*
 * A DataStore of phrase records for one record type and company; both reset hooks do nothing.
 */
package app.ledger;

import app.util.FileLogger;

/** 対象分録中記帳の一覧 */
public final class PhraseList extends DataStore implements Exporter{
	public static final String logTag = FileLogger.simpleClassName(PhraseList.class.getName());
	public PhraseList(int rType, Company c) {
		super(rType, c);
	}
	@Override
	public final void onBeforeReset() {
	}
	@Override
	public final void onAfterReset() {
	}
}
