/*
 * Passes an int result to the company screen as a decimal string, together with a code chosen by
 * the mode.
 */
package app.ui;

import com.lantazo.activity.ActivityCompany;

public final class CompanyValueCallback extends KeyDispatchCallback {

    public final ActivityCompany company;
    /** Selects the result code passed on with the value */
    public final int mode;

    public CompanyValueCallback(ActivityCompany company, int mode) {
        this.mode = mode;
        this.company = company;
    }

    @Override
    public final void onValue(int r) {
        // Mode 0 maps to code 3, mode 1 to code 4 and any other mode to 6; for example mode 1 with
        // r = 42 calls setClickValue(4, "42").
        switch (mode) {
            case 0:
                company.setClickValue(3, String.valueOf(r));
                break;
            case 1:
                company.setClickValue(4, String.valueOf(r));
                break;
            default:
                company.setClickValue(6, String.valueOf(r));
                break;
        }
    }
}
