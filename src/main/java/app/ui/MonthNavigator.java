/*
 * Handles a choice menu of the company screen. Item 0 sets the year field chosen by mode to the
 * current year. Items 1 and 2 find a company by a key of year and a neighbouring month, then
 * populate it asynchronously and let a LedgerOpenTask open it. Other items do nothing.
 */
package app.ui;

import app.callback.ChoiceCallback;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.util.DateUtils;
import com.lantazo.activity.ActivityCompany;

public final class MonthNavigator extends ChoiceCallback {

	public final ActivityCompany company;
	public final int startMonth;
	public final int endMonth;
	public final int year;
	public final int mode;

	public MonthNavigator(ActivityCompany a, int mode, int year, int startMonth, int endMonth) {
		super(0);
		this.company = a;
		this.mode = mode;
		this.year = year;
		this.startMonth = startMonth;
		this.endMonth = endMonth;
	}

	@Override
	public final void onItemSelected(int i) {
		Company c;
		switch (i) {
			case 0:
				int y = DateUtils.getCurrentYear();
				this.company.editYear(this.mode, y);
				break;
			case 1:
				c = CompanyManager.companySet.findCompany(Company.keyOf(this.year, this.startMonth - 1));
				CompanyManager.companySet.populateAsync(c, new LedgerOpenTask(this, c, 0));
				break;
			case 2:
				c = CompanyManager.companySet.findCompany(Company.keyOf(this.year, this.endMonth-1));
				// With no company at endMonth - 1, the month after endMonth is tried, e.g.
				// endMonth 6 tries 5, then 7.
				if (c == null) {
					c = CompanyManager.companySet.findCompany(Company.keyOf(this.year, this.endMonth+1));
				}
				CompanyManager.companySet.populateAsync(c, new LedgerOpenTask(this, c, 1));
				break;
		}
	}

}
