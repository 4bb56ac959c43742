/*
 * Loads a company record from CompanyManager.companySet into the ActivityCompany screen when the
 * callback fires. The action fixed at construction picks the record: 0 the first stored company, 1
 * the last, 2 the one after the key of the screen's current data, and any other value the one
 * before it. A deepCopy of the found record becomes the screen's current data and modelToView
 * redraws it. A null lookup leaves the screen as it was.
 */
package app.ui;

import app.ledger.Company;
import app.ledger.CompanyManager;
import com.lantazo.activity.ActivityCompany;

/**
 * Moves through the companies: first, last, next or previous, depending on action.
 */
public final class CompanyActionListener extends KeyDispatchCallback {

    public final ActivityCompany company;
    public final int action;

    public CompanyActionListener(ActivityCompany a, int action) {
        this.action = action;
        this.company = a;
    }

    /**
     * The result string is not read; only action decides what happens.
     */
    @Override
    public final void onResult(String result) {
        Company m;
        switch (action) {
            case 0:
                m = (Company) CompanyManager.companySet.store.first();
                if (m != null) {
                    company.setCurrentData(m.deepCopy());
                    company.modelToView();
                    break;
                }
                break;
            case 1:
                m = (Company) CompanyManager.companySet.store.last();
                if (m != null) {
                    company.setCurrentData(m.deepCopy());
                    company.modelToView();
                    break;
                }
                break;
            case 2:
                m = (Company) CompanyManager.companySet.findNext(company.currentData.getKey());
                if (m != null) {
                    company.setCurrentData(m.deepCopy());
                    company.modelToView();
                    break;
                }
                break;
            default:
                m = (Company) CompanyManager.companySet.findPrevious(company.currentData.getKey());
                if (m != null) {
                    company.setCurrentData(m.deepCopy());
                    company.modelToView();
                    break;
                }
                break;
        }
    }
}
