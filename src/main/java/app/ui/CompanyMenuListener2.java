package app.ui;

import com.lantazo.activity.ActivityCompany;

import app.dialog.ChoiceCallback;
import app.ledger.Company;
import app.ledger.CompanyManager;

/**
 * Handles the company menu: choice 0 exports all companies to CSV, choice 1 asks for confirmation
 * before the reset runs through SwitchTask kind 2. Other indexes do nothing.
 */
public final class CompanyMenuListener2 extends ChoiceCallback {
  public final ActivityCompany company;
  public final ActivityCompany act;
  public final String jobName;
  public final Company comp;

  @Override
  public void onChoice(int index) {
    if (index == 0) {
      String filename1 = CompanyManager.companySet.exportToFile(
          act, "company.csv");
      company.startExportCsv(filename1);
    }
    else if (index == 1) {
      String msg1 = MessageUtil.joinMessage(
          StringResources.getString("confirm"),
          StringResources.getString("reset"));
      DialogUtil.showConfirmDialog(
          act, 
          msg1, 
          null,
          new SwitchTask(2, this));
    }
  }

  public CompanyMenuListener2(ActivityCompany company, ActivityCompany act, String jobName, Company comp) {
    super(0);
    this.company = company;
    this.act = act;
    this.jobName = jobName;
    this.comp = comp;
  }
}
