/*
 * Callback run with a populated company: it calls ActivityCompany.createCompany with the
 * navigator's screen, this ledger and the navigator's year, using startMonth for action 0 and
 * endMonth for any other action; result is not read.
 */
package app.ui;

import app.ledger.Company;
import com.lantazo.activity.ActivityCompany;

public final class LedgerOpenTask extends KeyDispatchCallback {

	public final MonthNavigator owner;
	public final Company ledger;
	public final int action;

	public LedgerOpenTask(MonthNavigator owner, Company ledger, int action) {
		this.action = action;
		this.owner = owner;
		this.ledger = ledger;
	}

	@Override
	public final void onResult(String result) {
		switch (action) {
			case 0:
				ActivityCompany.createCompany(owner.company, ledger, owner.year, owner.startMonth);
				break;
			default:
				ActivityCompany.createCompany(owner.company, ledger, owner.year, owner.endMonth);
				break;
		}
	}

}
