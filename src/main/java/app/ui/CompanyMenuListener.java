/*
 * Writes a value picked in one of the company settings menus into the ActivityCompany screen. kind
 * selects the Company option array that the chosen index reads, and the field number given to
 * setClickValue: 0 uses 13, 1 uses 7, 2 uses 8, 3 uses 9, 4 uses 10, 5 uses 11 and any other kind
 * uses 12.
 */
package app.ui;

import app.callback.ChoiceCallback;
import app.ledger.Company;
import com.lantazo.activity.ActivityCompany;

public final class CompanyMenuListener extends ChoiceCallback {

	public final ActivityCompany company;
	public final int kind;

	public CompanyMenuListener(ActivityCompany a, int kind) {
		super(0);
		this.kind = kind;
		this.company = a;
	}

	@Override
	public final void onItemSelected(int i) {
		String key;
		String decSep;
		String groupSep;
		switch (kind) {
			case 0:
				key = Company.MONTH_DAY_ORDERS[i];
				company.setClickValue(13, key);
				break;
			case 1:
				decSep = Company.DECIMAL_SEPARATORS[i];
				company.setClickValue(7, decSep);
				Company c = (Company) company.currentData;
				// If the two separators are now equal, the other one is switched: index 0 takes
				// entry 1 of the other array, and any other index takes entry 0.
				if (c.decimalSeparator == c.groupSeparator) {
					int other = (i == 0 ? 1 : 0);
					groupSep = Company.GROUP_SEPARATORS[other];
					company.setClickValue(8, groupSep);
				}
				break;
			case 2:
				groupSep = Company.GROUP_SEPARATORS[i];
				company.setClickValue(8, groupSep);
				c = (Company) company.currentData;
				if (c.decimalSeparator == c.groupSeparator) {
					int other = (i == 0 ? 1 : 0);
					decSep = Company.DECIMAL_SEPARATORS[other];
					company.setClickValue(7, decSep);
				}
				break;
			case 3:
				key = Company.ACCOUNT_NUMBER_LENGTHS[i];
				company.setClickValue(9, key);
				break;
			case 4:
				key = Company.DIVIDERS[i];
				company.setClickValue(10, key);
				break;
			case 5:
				key = Company.DATE_SEPARATORS[i];
				company.setClickValue(11, key);
				break;
			default:
				key = Company.NUMERIC_LENGTHS[i];
				company.setClickValue(12, key);
				break;
		}
	}

}
