/*
 * Represents one debit or credit line of a voucher: the voucher number, its position in that
 * voucher, an account code, two amounts and a note. It is written as a '|'-joined line of
 * letter-coded fields and parsed back, shown and edited through view indices 4 to 8, and checked
 * against the parent Company's ledger. The Dr/Cr and amount edits leave at most one amount
 * nonzero, and the isDebit flag keeps the side while both are zero.
 */
package app.ledger;

import java.util.ArrayList;

import app.ui.MessageUtil;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.MoneyUtils;
import app.util.StringUtils;
import com.lantazo.activity.BaseDataActivity;

/**
 * 記帳一筆 Voucher Entry
 */
public final class VoucherEntry extends DataLine implements Record{
	public static final String logTag = FileLogger.simpleClassName(VoucherEntry.class.getName());

	/** 傳票一筆 Voucher Entry*/
	public VoucherEntry(Company parent){
		super(3, parent);
	}

	@Override
	public final VoucherEntry copyWith(Company parent){
		VoucherEntry org = new VoucherEntry(parent);
		org.voucherNum = this.voucherNum;
		org.entryNum = this.entryNum;
		org.accountCode = this.accountCode;
		org.debitAmount = this.debitAmount;
		org.creditAmount = this.creditAmount;
		org.note = this.note;
		org.isDebit = this.isDebit;
		return org;
	}

	/**
	 * Shows the account, Dr or Cr, and the grouped amount of that side, separated by '/', and
	 * appends the note only when it is not blank.
	 */
	public final String describe(){
		StringBuffer buf = new StringBuffer();
		if (isDebit()){
			buf.append(accountCode).append("/Dr/").append(MoneyUtils.formatGrouped(parent, debitAmount));
		} else {
			buf.append(accountCode).append("/Cr/").append(MoneyUtils.formatGrouped(parent, creditAmount));
		}
		if (StringUtils.isNotBlank(note)){
			buf.append("/").append(note);
		}
		return buf.toString();
	}

	/** 他紀錄的上位 */
	public final Voucher findVoucher(VoucherSet parent){
		// Looks the voucher up under the key zeroPad5 makes from voucherNum, the same form that
		// begins getLookupKey. A missing voucher is only logged and null is returned.
		Voucher ev = (Voucher)parent.store.getByKey(IntUtils.zeroPad5(voucherNum));
		if (ev == null){
			FileLogger.debug(logTag + "/getVoucher", "cannot find voucher for evnum=" + voucherNum);
		}
		return ev;
	}

	/**
	 * With debit 0 and credit 500 this is false whatever the flag; with both at 0 the flag
	 * decides.
	 */
	public final boolean isDebit(){
		// a nonzero amount decides the side; with both zero the remembered side is used
		return debitAmount != 0L || (creditAmount == 0L && isDebit);
	}

	public static final String[] fieldKeys = new String[]{"evnum", "eonum", "eanum", "edebit", "ecredit", "enote"};
	@Override
	public final String[] getFieldNames(){
		return fieldKeys;
	}

	public static final String[] fieldNames = fieldKeys;
	public static final String[] dataCodes = {"v", "o", "a", "d", "c", "n"};
	@Override
	public final String[] getValues(){
		return new String[]{String.valueOf(voucherNum), String.valueOf(entryNum), accountCode, String.valueOf(debitAmount), String.valueOf(creditAmount), note};}

	@Override
	public final String[] getFields() {
		// Unlike getValues, this prepends 'E' and formats both amounts for display, so it has
		// seven elements against six.
		return new String[]{"E", String.valueOf(voucherNum), String.valueOf(entryNum), accountCode, MoneyUtils.formatDisplay(parent, debitAmount), MoneyUtils.formatDisplay(parent, creditAmount), note };
	}
	@Override
	public final String serialize(){
		return joinPairs(typeChar(), getValues(), dataCodes, 0);
	}

	@Override
	public final String[] getFieldKeys() {
		return fieldNames;
	}

	/** for view */
	public int voucherNum = 0;
	public int entryNum = 0;
	public String accountCode = "";
	public long debitAmount = 0;
	public long creditAmount = 0;
	public String note = "";
	/**
	 * parseDataLine leaves this at true, so a parsed entry with both amounts zero reads as a
	 * debit.
	 */
	public boolean isDebit = true;

	// enote     Memo / 摘要
	@Override
	public final String getViewValue(BaseDataActivity ac, int vi){
		String METHOD_LOG_TAG = logTag + "/getDataValueVi"; FileLogger.debug(METHOD_LOG_TAG, "vi=" + vi);
		switch (vi){
		case 4:
			return String.valueOf(entryNum);
		case 5:
			return accountCode;
		case 6:
			return isDebit()?"Dr":"Cr";
		case 7:
			// With debit 0 and credit 2500 the side is credit, so 2500 is the amount formatted.
			long amount = isDebit()?debitAmount:creditAmount;
			if (amount == 0L) return ""; // amount field is zero then zero won't show
			return MoneyUtils.formatGrouped(parent, amount);
		case 8:
			return note;
		}
		FileLogger.error(METHOD_LOG_TAG, "illegal vi=" + vi); return null;
	}

	@Override
	public final void parseDataLine(String line){
		final String METHOD_LOG_TAG = logTag + "/parseDataLine";
		if (isDataLineValid(line)) return;
		// Same layout as serialize, with one dataCodes letter per piece. Limit -1 keeps a trailing
		// empty note, and an unparsable number becomes 0.
		String[] fields = line.substring(2).split("\\|", -1); 
		for (int i = 0; i < fields.length; i++){
			String s = fields[i];
			char id = s.charAt(0);
			String fValue = dropFirstChar(s);
			switch (id){
			case 'v': /* associated voucher */
				voucherNum = IntUtils.parseIntOr(0, fValue); break;
			case 'o': /* order number of entry in the voucher */
				entryNum = IntUtils.parseIntOr(0, fValue); break;
			case 'a': /* account code */
				this.accountCode = StringUtils.toFullWidthSymbols(fValue); break;
			case 'd': /* amount */
				this.debitAmount = MoneyUtils.parseMoney(fValue); break;
			case 'c': /* amount */
				this.creditAmount = MoneyUtils.parseMoney(fValue); break;
			case 'n': /* note */
				this.note = StringUtils.toFullWidthSymbols(fValue); break;
			default: FileLogger.error(METHOD_LOG_TAG, "illegal field id " + line);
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
		value = value.trim();
		FileLogger.debug(METHOD_LOG_TAG, "vi=" + vi + " value=" + value + " eonum=" + entryNum);
		switch (vi){
		case 5: // eanum / code of account
			String suggestedAnum = StringUtils.toFullWidthSymbols(value);
			// The code must name an account in the parent's ledger. Otherwise an error toast is
			// shown, accountCode keeps its old value and false reports the edit refused.
			if (parent.ledger.findAccount(suggestedAnum) == null){
				MessageUtil.showErrorToast(ac, "#account", suggestedAnum, "#is", "#illegal");
				return false;
			}
			this.accountCode = StringUtils.toFullWidthSymbols(suggestedAnum);
			break;
		case 6: // Dr/Cr
			// Any text other than exactly 'Dr' selects credit. A nonzero amount moves to the new
			// side: credit 700 with 'Dr' becomes debit 700 and credit 0.
			isDebit = "Dr".equals(value);
			if (isDebit){
				if (this.creditAmount != 0L){
					this.debitAmount = this.creditAmount;
					this.creditAmount = 0L;
				}
			} else {
				if (this.debitAmount != 0L){
					this.creditAmount = this.debitAmount;
					this.debitAmount = 0L;
				}
			}
			break;
		case 7: { // eamount
			// Element 0 holds an error code and element 1 the parsed amount. On any nonzero code
			// the amounts are left unchanged and false is returned.
			long[] errcodeValue = MoneyUtils.parseViewAmount(parent, value);
			if (errcodeValue[0] != 0){
				FileLogger.debug(METHOD_LOG_TAG, "illegal emony errcode " + errcodeValue[0]);
				return false;
			} else {
				// The side comes from isDebit() before the write, so a credit entry given 300 gets
				// credit 300 and debit 0.
				if (isDebit()){
					this.debitAmount = errcodeValue[1];
					this.creditAmount = 0L;
				} else {
					this.creditAmount = errcodeValue[1];
					this.debitAmount = 0L;
				}
			}
		} break;
		case 8: // enote / Memo
			this.note = StringUtils.toFullWidthSymbols(StringUtils.toFullWidthSymbols(value));
			break;
		default:
			FileLogger.error(METHOD_LOG_TAG, "illegal vi=" + vi);
		}
		// Unknown indices are only logged and also reach this line, so true means the edit was not
		// refused.
		return true;
	}

	@Override
	public final String getLookupKey() {return IntUtils.zeroPad5(voucherNum) +"-"+ IntUtils.zeroPad4(entryNum);}
	@Override
	public final String getSortKey() {return getKey();}
	@Override
	public final boolean isModified(Record dbVersionOb){
		final String METHOD_LOG_TAG = logTag + "/isModified";
		boolean diffrent;

		// dbVersion diff and return
		VoucherEntry dbVersion = (VoucherEntry)dbVersionOb;
		FileLogger.debug(METHOD_LOG_TAG, "x");
		appendFields(this, "viewob");
		appendFields(dbVersion, "dbdataob");
		// Compared in fieldKeys order, stopping at the first mismatch. The isDebit flag is not
		// compared, so changing only the side of a zero entry reports no change.
		int check = 0; // index of the first differing field
		if (diffrent = this.voucherNum != dbVersion.voucherNum) check = 0; else
		if (diffrent = this.entryNum != dbVersion.entryNum) check = 1; else
		if (diffrent = !this.accountCode.equals(dbVersion.accountCode)) check = 2; else
		if (diffrent = this.debitAmount != dbVersion.debitAmount) check = 3; else
		if (diffrent = this.creditAmount != dbVersion.creditAmount) check = 4; else
		if (diffrent = !this.note.equals(dbVersion.note)) check = 5; 
		if (diffrent){
			FileLogger.debug(METHOD_LOG_TAG, fieldNames[check] + " is different" + " in eonum=" + entryNum);
		} else {
			FileLogger.debug(METHOD_LOG_TAG, "same");
		}
		return diffrent;
	}

	@Override
	public final ArrayList getLines() {
		return null;
	}

	@Override
	public final void copyFrom(Record r) {
		VoucherEntry v = (VoucherEntry)r;
		voucherNum = v.voucherNum;
		entryNum = v.entryNum;
		accountCode = v.accountCode;
		debitAmount = v.debitAmount;
		creditAmount = v.creditAmount;
		note = v.note;
		isDebit = v.isDebit;
	}

	@Override
	public final Record copy() {
		return copyWith(parent);
	}

	@Override
	public final String toKeyString() {
		return serialize();
	}

	@Override
	public final boolean isValid() {
		String METHOD_LOG_TAG = logTag + "/isOk";
		// Starts with no errors. A blank code adds error 3 and a code not in the ledger adds error
		// 4, so at most one is added. Amounts and note are not checked.
		errors = null;
		if (StringUtils.isBlank(accountCode)){
			addError(3);
			FileLogger.debug(METHOD_LOG_TAG, "eonum=" + entryNum + " anum is empty");
		} else {
			if (parent.ledger.findAccount(accountCode) == null) addError(4);
		}
		return !hasErrors();
	}

}
