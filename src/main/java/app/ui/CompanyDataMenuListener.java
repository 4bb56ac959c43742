/*
 * Handles the choice from a company data menu: the first item exports the company set to
 * company.csv and starts the CSV export, and the second asks for a reset confirmation. Any other
 * index does nothing.
 */
package app.ui;

import com.lantazo.activity.ActivityCompany;

import app.callback.ChoiceCallback;
import app.ledger.Company;
import app.ledger.CompanyManager;

public final class CompanyDataMenuListener extends ChoiceCallback {
  public final ActivityCompany company;
  public final ActivityCompany host;
  public final String label;
  public final Company target;

  @Override
  public void onItemSelected(int index) {
    if (index == 0) {
      String filename = CompanyManager.companySet.exportToFile(
          host, "company.csv");
      company.startExportCsv(filename);
    }
    else if (index == 1) {
      String message = MessageUtil.joinMessage(
          StringResources.getString("confirm"),
          StringResources.getString("reset"));
      // The confirm dialog passes a SwitchTask of kind 2 holding this listener, so the reset runs
      // only after the user confirms.
      DialogUtil.showConfirmDialog(
          host, 
          message, 
          null,
          new SwitchTask(2, this));
    }
  }

  public CompanyDataMenuListener(ActivityCompany company, ActivityCompany act, String jobName, Company comp) {
    // The argument 0 is passed to ChoiceCallback; what it means there is not set in this class.
    super(0);
    this.company = company;
    this.host = act;
    this.label = jobName;
    this.target = comp;
  }
}
