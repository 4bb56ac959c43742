package app.ledger;

import android.app.Activity;

/*
 * A store that can write its records to an export file.
 */
public interface Exporter {

	/**
	 * Each store defines what the returned string holds.
	 */
	public String exportToFile(Activity a, String fname);
}
