/*
 * A report row holding a ledger entry and its optional comparison entry. It shows both balances
 * with the same sign rule and decides whether it repeats the row before it. AccountReport builds
 * these rows and reads getBalance, formatCompBalance and isSimilarTo.
 */
package app.report;

import app.ledger.LedgerEntry;
import app.util.FileLogger;

public final class ReportRow extends ReportRowBase {
	private final static String TAG = FileLogger.simpleClassName(ReportRow.class.getName());

	public final LedgerEntry compAccount;
	/**
	 * True for every row of an income statement and for entries with extra 3; both the main and
	 * comparison balances are then shown negated.
	 */
	public final boolean switchBalance;

	public ReportRow(AccountReport base, LedgerEntry account, LedgerEntry compAccount) {
		super(base, 0, account, null, null);
		this.compAccount   = compAccount;
		this.switchBalance = base.settings.isIncomeStatement() || account.extra == 3;
	}

	@Override
	public final long getBalance() {
		FileLogger.debug("GetBalance","anum="+account.text+" switchBalance="+switchBalance+" cbalance="+account.getBalance());

		if (switchBalance) {
			// For example, a stored balance of -1200 is returned as 1200 when the sign is
			// switched.
			return 0L - account.getBalance();
		} else {
			return account.getBalance();
		}
	}

	public final String formatCompBalance() {
		// No comparison entry gives an empty string rather than a formatted zero.
		if (compAccount==null) return "";

		long cbalance;
		if (switchBalance) {
			cbalance = 0L - compAccount.getBalance();
		} else {
			cbalance = compAccount.getBalance();
		}
		return ((ReportBase)owner).formatAmount(cbalance);
	}

	/**
	 * 　前の行と同じ情報の行かどうか
	 */
    public final boolean isSimilarTo(ReportRow row0) {
		// A spacer row, a missing previous row, or an entry with printCount 2 is never a repeat.
		if (account==null||row0==null) return false;
		if (account.printCount==2) return false;

		LedgerEntry account2=row0.account;
		LedgerEntry compAccount2=row0.compAccount;
		if (account2==null) return false;

		// A repeat needs at least one of the two entries to be a non-account, and both entries to
		// have equal balances.
		if ((!account.isAccount() || !account2.isAccount())
			&& account.getBalance()==account2.getBalance()) {
			// A group directly after a total or subtotal is kept.
			if (account.isGroup()&&(account2.isTotal()||account2.isSubtotal())) {
				return false;
			} else {
				boolean similar = false;
                // Comparison entries must be present on both rows or absent on both. When both are
                // present, two accounts are never similar, and any other pair must have equal
                // balances.
                if (compAccount ==null&& compAccount2!=null||compAccount !=null&&compAccount2==null) {
				} else if (compAccount !=null) {
					if (compAccount.isAccount() && compAccount2.isAccount()) {
					} else if (compAccount.getBalance()!=compAccount2.getBalance()) {
					} else {
						similar = true;
					}
				} else {
					similar = true;
				}

				if (similar) {
					String signature = "skip: "+account.getSignature()+" <- "+account2.getSignature();
					// Even with matching balances, the row counts as a repeat only if both entries
					// are type 'T' or 'S', or this entry is 'T' or 'S', or its label starts with
					// the previous row's label.
					if ((account.type2 =='T' ||account.type2 =='S')
						&& (account2.type2 =='T' ||account2.type2 =='S')) {
						FileLogger.debug("isSimilar", signature+" - C1");
					} else if ((account.type2=='T'||account.type2=='S')
						&& account.getBalance()==account2.getBalance()) {
						FileLogger.debug("isSimilar",signature+" - C2");
					} else if (account.label.startsWith(account2.label)) {
						FileLogger.debug("isSimilar", "skip: " + account.getSignature() + " <- " + account2.getSignature());
					} else {
						return false;
					}
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}
}
