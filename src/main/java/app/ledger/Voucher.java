/*
 * Models an accounting voucher: a header with number, date, note and recurring flag that owns a
 * renumbering list of entries, one of them tracked as current by its key. View columns 0 to 3
 * address the header, and higher columns go to the current entry, which defaults to the first
 * entry when read. Renumbering, insertion and copying keep each entry's voucher and entry numbers
 * in step with the header, and reload the list so lookups by key still work. Validation needs at
 * least one entry, every entry valid and equal debits and credits.
 */
package app.ledger;

import java.util.ArrayList;
import java.util.Date;

import app.ui.MessageUtil;
import app.ui.StringResources;
import app.util.BooleanUtils;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.MoneyUtils;
import app.util.SecureFileStore;
import app.util.StringUtils;
import com.lantazo.activity.BaseDataActivity;

public final class Voucher extends DataLine implements Record {
	public static final String TAG = FileLogger.simpleClassName(Voucher.class.getName());

	public RenumberingEntryList entries;
	public int voucherNo = 1;
	public Date date = null;
	public String note = "";
	public boolean recurring = false;
	/**
	 * Holds the current entry's key rather than the entry itself, so it must be refreshed whenever
	 * entries are renumbered; null means no current entry.
	 */
	public String currEntryKey;

	public static final String[] columnNames = { "vnum", "vdate",  "vnote",  "vrecur" };

	/**
	 * These codes run parallel to getValues: number, compact date, note and recurring flag, in
	 * that order.
	 */
	public static final String[] fieldCodes = { "i", "d", "n", "r" };

	public Voucher(Company company) {
		super(2, company);
		this.entries = new RenumberingEntryList(3, company);
		this.currEntryKey = null;
	}

	// A blank voucher of the same company
	public Voucher createEmpty() {
		return new Voucher(parent);
	}

	// Adds this voucher followed by its entries to the list
	public void addRecordsTo(ArrayList<Record> list) {
		list.add(this);
		if (entries != null)
			for (Object o : entries.store.items)
				list.add((Record) o);
	}

	// Net of the entries' amounts (debit minus credit)
	public long totalDifference() {
		long total = 0L;
		for (Object o : entries.store.items) {
			VoucherEntry entry = (VoucherEntry) o;
			total = total + entry.debitAmount - entry.creditAmount;
		}
		return total;
	}

	public void setNumber(int i) {
		voucherNo = i;
		if (entries != null && entries.size2() > 0) {
			// The current entry is read before any number changes, while currEntryKey still names
			// the old key.
			VoucherEntry current = currentEntry();
			int entryNum = 1;
			// Entries are numbered 1, 2, 3 in list order, so setNumber(7) on three entries gives
			// entry numbers 1 to 3 under voucher 7.
			for (Object o : entries.store.items) {
				VoucherEntry entry = (VoucherEntry) o;
				entry.voucherNum = i;
				entry.entryNum = entryNum;
				entryNum++;
			}
			entries.reload();
			// the current entry is held by key, so it follows its entry to the new key
			if (current != null) setCurrentEntry(current);
		}
	}

	@Override
	public Voucher copyWith(Company company) {
		// The entry list is rebuilt for the target company through mergeInto, while the Date
		// object itself is shared with the source; a null list stays null.
		Voucher newv = new Voucher(company);
		newv.voucherNo = this.voucherNo;
		newv.date = this.date;
		newv.note = this.note;
		newv.recurring = this.recurring;
		if (this.entries == null)
			newv.entries = null;
		else {
			newv.entries = new RenumberingEntryList(3, company);
			DataStore.mergeInto(company, this.entries, newv.entries);
		}
		newv.currEntryKey = this.currEntryKey;
		return newv;
	}

	@Override
	public Record copy() {
		return copyWith(parent);
	}

	@Override
	public String getLookupKey() {
		return IntUtils.zeroPad5(voucherNo);
	}

	@Override
	public String getSortKey() {
		return IntUtils.zeroPad5(voucherNo);
	}

	@Override
	public String serialize() {
		return joinPairs(typeChar(), getValues(), fieldCodes, 0);
	}

	@Override
	public String[] getValues() {
		return new String[] {
			String.valueOf(voucherNo),
			DateUtils.formatCompact(this.date),
			this.note,
			BooleanUtils.toDbString(this.recurring) };
	}

	@Override
	public String getViewValue(BaseDataActivity activity, int vi) {
		final String TAGF = TAG + "/getViewValue";
		switch (vi) {
			case 0: return String.valueOf(voucherNo);
			case 1: return DateUtils.formatIso(date);
			case 2: return note;
			case 3: {
					FileLogger.debug(TAGF, "ret=" + BooleanUtils.toDbString(recurring));
					return BooleanUtils.toDbString(recurring);
				}
			default: {
					// An empty entry list yields "" for every entry column.
					if (entries.size2() == 0) {
						FileLogger.debug(TAGF, "entrySet is empty");
						return "";
					}
					// Reading can change state: when no entry is current, the first entry in the
					// list becomes current.
					if (currentEntry() == null)
						setCurrentEntry((VoucherEntry) entries.store.first());
					return currentEntry().getViewValue(activity, vi);
				}
		}
	}

	@Override
	public void parseDataLine(final String l) {
		final String TAGF = TAG + "/parseDataLine";
		if (isDataLineValid(l))
			return;
		// The first two characters are skipped and the rest is split on '|' into fields, each led
		// by one of the fieldCodes letters.
		final String l2 = l.substring(2);
		for (String fld : StringUtils.splitIt("\\|", l2)) {
			final char typeId = fld.charAt(0);
			final String fdata = dropFirstChar(fld);
			switch (typeId) {
				case 'i': { // vnum
					// Unparsable numbers become 0, and setNumber also renumbers any entries
					// already in the list.
					int vnum = IntUtils.parseIntOr(0, fdata);
					setNumber(vnum);
					break;
				}
				case 'd': // vdate
					date = DateUtils.parseCompactDate(fdata);
					break;
				case 'n': // narration
					note = StringUtils.toFullWidthSymbols(fdata);
					break;
				case 'r': // recurring
					recurring = BooleanUtils.parseBoolean(fdata);
					break;
				default:
					FileLogger.error(TAGF, "illegal field id " + l);
					break;
			}
		}
	}

	@Override
	public String toKeyString() {
		return serialize();
	}

	@Override
	public boolean isModified(final Record other) {
		final String TAGF = TAG + "/isModified";
		FileLogger.debug(TAGF, "x");
		// A non-Voucher argument throws ClassCastException; null passes the cast and counts as
		// modified.
		Voucher dbvoucher = (Voucher)other;
		if (dbvoucher == null) {
			FileLogger.debug(TAGF, "dbvoucher is null");
			return true;
		}
		// viFault is the 1-based position of the last compared field
		boolean bSame = this.voucherNo == dbvoucher.voucherNo;
		int viFault;
		if (bSame) {
			// this.date must be non-null whenever the numbers match.
			bSame = this.date.equals(dbvoucher.date);
			viFault = 2;
		}
		else
			viFault = 1;
		if (bSame) {
			bSame = this.note.equals(dbvoucher.note);
			viFault++;
		}
		if (bSame) {
			bSame = this.recurring == dbvoucher.recurring;
			viFault++;
		}
		// Equal number and date with a different note leaves viFault at 3, so "vnote" is logged.
		if (!bSame)
			FileLogger.debug(TAGF, "" + columnNameList[viFault - 1] + " is different");
		else {
 			// With the header unchanged, entries are matched by key: a different count, an empty
 			// list, a missing counterpart or any changed entry all count as modified.
 			if (this.entries.size2() != dbvoucher.entries.size2()) {
				FileLogger.debug(TAGF, "entrySet size changed");
				return true;
			}
			if (this.entries.size2() == 0) {
				FileLogger.error(TAGF, "entrySet is empty");
				return true;
			}
			for (Object o : this.entries.store.items) {
				VoucherEntry entry = (VoucherEntry) o;
				VoucherEntry dbentry = (VoucherEntry) dbvoucher.entries.store.getByKey(entry.getKey());
				if (dbentry == null || entry.isModified(dbentry))
					return true;
			}
		}
		return !bSame;
	}

	public static final String[] columnNameList = columnNames;

	@Override
	public String[] getFieldNames() {
		return columnNames;
	}

	@Override
	public String[] getFieldKeys() {
		return columnNameList;
	}
	@Override
	public void copyFrom(Record r) {
		final String TAGF = TAG + "/setFrom";
		FileLogger.debug(TAGF, "x");
		Voucher src = (Voucher)r;
		this.voucherNo = src.voucherNo;
		this.date = src.date;
		this.note = src.note;
		this.recurring = src.recurring;
		RenumberingEntryList copied = null;
		if (src.entries != null) {
			// The entries are deep-copied into a new list under this voucher's own company.
			copied = new RenumberingEntryList(3, parent);
			DataStore.mergeInto(parent, src.entries, copied);
		}
		this.entries = copied;
		this.currEntryKey = src.currEntryKey;
		FileLogger.debug(TAGF, "entryset.size=" + this.entries.size2() + " currEntryKey=" + this.currEntryKey);
	}

	@Override
	public boolean setViewValue(int vi, BaseDataActivity activity, final String value) {
		final String TAGF = TAG + "/setViewValue";
		FileLogger.debug(TAGF, "vi=" + vi + " value=" + value);
		String actualvalue = value;
		VoucherEntry currEntry;
		switch (vi) {
			case 1: date = DateUtils.parseDate(StringUtils.stripNonNumeric(value), DateUtils.isoFormat); break;
			case 2: note = StringUtils.toFullWidthSymbols(StringUtils.toFullWidthSymbols(value)); break;
			// A null value leaves the flag unchanged.
			case 3: if (value != null) recurring = BooleanUtils.parseBoolean(value); break;
			default:
				currEntry = currentEntry();
				if (currEntry != null) {
					// Entering "#" or "0" as the amount fills in the absolute net of all entries,
					// the current one included: debits of 500 and credits of 200 give 300. A zero
					// net returns false and changes nothing.
					if (vi == 7 /*amount*/
						&& (value.equals("#") || value.equals("0"))) {
						long longamt = Math.abs(totalDifference());
						if (longamt == 0)
							return false;
						actualvalue = MoneyUtils.formatGrouped(parent, longamt);
					}
					return currEntry.setViewValue(vi, activity, actualvalue);
				}
				// With no current entry the value is dropped, but true is still returned.
				FileLogger.debug(TAGF, "no currEntry");
		}
		return true;
	}

	@Override
	public String[] getFields() {
		// Fields start with the constant "V", then the number, ISO date and note; the recurring
		// flag is left out.
		return new String[] { "V", String.valueOf(voucherNo), DateUtils.formatIso(date), this.note };
	}

	@Override
	public void refresh() {
		appendFields(this, null);
	}

	@Override
	public void appendFields(Record r, String except) {
		// The header's fields are appended first, then each entry appends its own.
		super.appendFields(r, except);
		for (Object o : this.entries.store.items) {
			Record x = (Record) o;
			x.appendFields(x, except);
		}
	}

	@Override
	public ArrayList<String> getLines() {
		// Returns null, not an empty list, when there are no errors.
		if (hasErrors() == false)
			return null;
		ArrayList<String> ret = new ArrayList<String>();
		for (Object whatstr : errors) {
			// Codes are stored as strings: 1 means no entries, 2 a nonzero total and 3 an invalid
			// entry; any other code adds no line.
			final int what = IntUtils.parseIntOr(0, (String) whatstr);
			switch (what) {
				case 1:
					ret.add(MessageUtil.joinMessage(StringResources.getString("no"), StringResources.getString("entries")));
					break;
				case 2:
					ret.add(MessageUtil.joinMessage(
						StringResources.getString("totalofentries"), StringResources.getString("nonzeroerror")));
					break;
				case 3:
					ret.add(MessageUtil.joinMessage(StringResources.getString("anum"), StringResources.getString("illegal")));
					break;
				default:
					break;
			}
		}
		return ret;
	}

	@Override
	public boolean isValid() {
		final String TAGF = TAG + "/isOk";
		// Errors are cleared first so that each call reflects only the current state.
		errors = null;
		if (entries == null || entries.size2() == 0)
			addError(1);
		else {
			// The sum runs credits minus debits in a long, like totalDifference.
			long imbalance = 0;
			for (Object o : entries.store.items) {
				VoucherEntry entry = (VoucherEntry) o;
				// addError(3) is called once for each invalid entry, and the balance is still
				// summed.
				if (!entry.isValid())
					addError(3);
				imbalance -= entry.debitAmount;
				imbalance += entry.creditAmount;
			}
			// A debit of 1000 against credits of 600 and 400 sums to 0 and passes; a debit of 1000
			// against a credit of 900 adds error 2.
			if (imbalance != 0)
				addError(2);
		}
		boolean ret = !hasErrors();
		FileLogger.debug(TAGF, "ret=" + ret);
		return ret;
	}

	public VoucherEntry currentEntry() {
		return currEntryKey == null ? null : (VoucherEntry)entries.store.getByKey(currEntryKey);
	}

	public void setCurrentEntry(VoucherEntry currEntry) {
		final String TAGF = TAG + "/setCurrEntry";
		if (currEntry == null) {
			currEntryKey = null;
			FileLogger.debug(TAGF, "currEntryKey=null");
		}
		else {
			currEntryKey = currEntry.getKey();
			FileLogger.debug(TAGF, "currEntryKey=" + currEntryKey);
		}
	}

	/**
	 * Opens a slot at newEntry's number. When that number is at or below the last entry's number,
	 * every entry at or above it moves up by one: entries 1, 2, 3 with a new entry 2 become 1, 3,
	 * 4, and the new entry takes 2.
	 */
	public void insertEntry(VoucherEntry newEntry) {
		final String TAGF = TAG + "/insEntry";
		FileLogger.debug(TAGF, "newEntry=" + newEntry.getKey());
		if (entries.size2() == 0)
			FileLogger.debug(TAGF, "size=0");
		else {
			VoucherEntry lastEntry = (VoucherEntry) entries.store.last();
			if (newEntry.entryNum <= lastEntry.entryNum)
				for (Object o : entries.store.items) {
					VoucherEntry entry = (VoucherEntry) o;
					if (entry.entryNum >= newEntry.entryNum)
						++entry.entryNum;
				}
			// Rekeying before the insert keeps the shifted entries findable and frees the key the
			// new entry needs.
			entries.store.rekey();
		}
		entries.insert(newEntry);
		this.entries.reload();
		FileLogger.debug(TAGF, "-");
	}

	public void save() {
		final String TAGF = TAG + "/save";
		FileLogger.debug(TAGF, "for " + IntUtils.zeroPad5(this.voucherNo));
		ArrayList<String> lines = new ArrayList<String>();
		final String fpath = parent.getUpdateDataPath();
		lines.add(serialize());
		for (Object o : entries.store.items)
			lines.add(((VoucherEntry) o).serialize());
		final String TAGW = SecureFileStore.TAG + "/WriteUpdateLines";
		FileLogger.debug(TAGW, "fpath=" + fpath);
		// When encryption is on, the lines are encrypted and ".dat" in the path becomes ".enc";
		// the final log line still names the plain path.
		if (CompanyManager.settings.encrypted)
			SecureFileStore.writeAllLines(fpath.replace(".dat", ".enc"), SecureFileStore.encryptAll(lines), true);
		else
			SecureFileStore.writeAllLines(fpath, lines, true);
		FileLogger.debug(TAGW, "-");
		FileLogger.debug(TAGF, "wrote " + lines.size() + " lines to " + fpath);
	}

}
