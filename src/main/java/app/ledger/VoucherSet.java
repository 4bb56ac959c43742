/*
 * Holds a company's vouchers in descending store order and answers year and navigation questions
 * about them. Removing the last voucher inserts a blank one dated January 1 of the company year,
 * with a single blank entry. Fiscal-year bounds come from the newest and oldest vouchers and fall
 * back to the company year when the set is empty. Export writes an ascending copy, as joined field
 * lines, to the backup directory.
 */
package app.ledger;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Date;

import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.SecureFileStore;
import app.util.StringUtils;
import com.lantazo.activity.BaseDataActivity;

public final class VoucherSet extends DataStore implements Exporter {
	public static final String TAG = FileLogger.simpleClassName(VoucherSet.class.getName());

	public String name;

	public VoucherSet(final Company p) {
		super(2, p);
		this.store.descending = true;
	}

	@Override
	public void onBeforeReset() {
	}

	@Override
	public void onAfterReset() {
	}

	@Override
	public Record remove(String vnum) {
		Record ret = super.remove(vnum);
		if (size2() == 0)
			insertEmpty();
		return ret;
	}

	/**
	 * The vouchers are copied through mergeInto into a new set for the given company.
	 */
	public VoucherSet duplicate(Company newp) {
		VoucherSet ret = new VoucherSet(newp);
		mergeInto(newp, this, ret);
		return ret;
	}

	public Date getFYEnd() {
		final String TAGF = TAG + "/getFYEnd";
		Voucher v;
		// In descending order the newest voucher comes first; an empty set falls back to December
		// 31 of the company year.
		if (this.store.descending) {
			v = (Voucher) this.store.first();
		}
		else
			v = (Voucher) this.store.last();
		Date dateret = v == null
			? DateUtils.buildDate(company.year, 12, 31)
			: DateUtils.getEndOfYear(v.date);
		FileLogger.debug(TAGF, "retd=" + DateUtils.formatIso(dateret));
		return dateret;
	}

	public Date getFYStart() {
		final String TAGF = TAG + "/getFYStart";
		Voucher v;
		if (this.store.descending) {
			v = (Voucher) this.store.last();
		}
		else
			v = (Voucher) this.store.first();
		Date dateret = v == null
			? DateUtils.buildDate(company.year, 1, 1)
			: DateUtils.getStartOfYear(v.date);
		FileLogger.debug(TAGF, "retd=" + DateUtils.formatIso(dateret));
		return dateret;
	}

	public void insertEmpty() {
		final String TAGF = TAG + "/insertEmpty";
		FileLogger.debug(TAGF, "x");
		Voucher v = new Voucher(company);
		v.date = DateUtils.buildDate(company.year, 1, 1);
		VoucherEntry entry = new VoucherEntry(v.parent);
		// The voucher keeps its initial number 1, which the entry copies, and the entry number
		// follows from the size of the freshly created list.
		entry.voucherNum = v.voucherNo;
		entry.entryNum = v.entries.size2() + 1;
		v.insertEntry(entry);
		this.store.put(v);
		FileLogger.debug(TAGF, "ins " + v.voucherNo);
	}

	public boolean hasOnlyOpeningEntry() {
		if (this.size2() == 1) {
			Voucher v = (Voucher) this.store.first();
			if (v.entries.size2() == 1) {
				VoucherEntry entry = (VoucherEntry) v.entries.store.first();
				// Returns true exactly for one voucher holding one entry with a blank account
				// code, the state insertEmpty creates.
				return StringUtils.isBlank(entry.accountCode);
			}
		}
		return false;
	}

	// dir 1 steps to previous vouchers, any other value to next ones
	public Voucher jumpMonth(Voucher basev, int dir) {
		final String TAGF = TAG + "/jumpMonth";
		FileLogger.debug(TAGF, "x");
		int basem = DateUtils.getMonth(basev.date);
		// Steps one voucher at a time until the month changes or the end is passed. From a March
		// voucher whose predecessors are March and then February, dir 1 returns that February
		// voucher, or null if no voucher in another month is reached. Only the month is compared,
		// so the same month in another year does not stop the walk.
		while (true) {
			final String voucherNum = IntUtils.zeroPad5(basev.voucherNo);
			basev = (Voucher) (dir == 1 ? findPrevious(voucherNum) : findNext(voucherNum));
			if (basev == null || basem != DateUtils.getMonth(basev.date))
				break;
		}
		return basev;
	}

	public void adjustDatesToYear() {
		for (Object o : this.store.items) {
			Voucher v = (Voucher) o;
			v.date = DateUtils.withYear(v.date, company.year);
		}
	}

	@Override
	public String exportToFile(final Activity ixActivity, final String ixFile) {
		String rcFileName = AppInfo.backupDir + "/" + ixFile;
		// Sorting a duplicate leaves this set's descending order untouched.
		VoucherSet vset = duplicate(company);
		RecordList rset = vset.store;
		rset.descending = false;
		vset.sort();
		ArrayList<String> exportLines = new ArrayList<String>();
		for (Object o : rset.items) {
			Voucher v = (Voucher) o;
			exportLines.add(v.joinFields((BaseDataActivity)ixActivity));
			for (Object e : v.entries.store.items)
				exportLines.add(((DataLine) e).joinFields((BaseDataActivity)ixActivity));
		}
		SecureFileStore.writeAllLines(rcFileName, exportLines, false);
		return rcFileName;
	}
}
