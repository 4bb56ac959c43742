/*
 * Handles a result for the company screen in one of two ways, fixed by a mode set at construction:
 * look up a company by tag and reinitialise the screen with it, or post a task back to the
 * screen's handler. The three-argument constructor always selects the posting path.
 */
package app.ui;

import com.lantazo.activity.ActivityCompany;

import app.ledger.Company;
import app.ledger.CompanyManager;

public final class CompanyTaskCallback extends KeyDispatchCallback {

    /** Selects the action performed on a result */
    public final int mode;
    public final ActivityCompany company;
    public final String tag;
    public final Company companyInfo;

    public CompanyTaskCallback(ActivityCompany company, Company companyInfo, String tag) {
        // Mode 2 has no case of its own, so results from this constructor reach the default
        // branch.
        this.mode = 2;
        this.company = company;
        this.companyInfo = companyInfo;
        this.tag = tag;
    }

    @Override
    public final void onResult(String val) {
        // Modes 0 and 1 run the same lookup and init; every other mode, including 2, posts the
        // task.
        switch (this.mode) {
            case 0: {
                Company c = CompanyManager.companySet.findCompany(this.tag);
                ActivityCompany.initCompany(this.company, this.companyInfo, c);
                return;
            }
            case 1: {
                Company c = CompanyManager.companySet.findCompany(this.tag);
                ActivityCompany.initCompany(this.company, this.companyInfo, c);
                return;
            }
            default: {
                this.company.handler.post(new widget.autoscroll.TaskRunnable(14, this));
                return;
            }
        }
    }

    public CompanyTaskCallback(ActivityCompany company, String tag, Company companyInfo, int mode) {
        this.mode = mode;
        this.company = company;
        this.tag = tag;
        this.companyInfo = companyInfo;
    }
}
