/*
 * Holds the ReportSettings rows of one company and refreshes them for the company's current year.
 * updateTitles walks every stored row, moves its start and end dates into company.year, and resets
 * its name to the localized title for its report id. The reset hooks do nothing.
 */
package app.ledger;

import app.ui.StringResources;
import app.util.DateUtils;
import app.util.FileLogger;

public final class ReportSettingsStore extends DataStore implements Exporter {
  static {
    FileLogger.simpleClassName(ReportSettingsStore.class.getName());
  }

  public ReportSettingsStore(int dataType, Company company) {
    super(dataType, company);
  }

  @Override
  public final void onAfterReset() {

  }

  @Override
  public final void onBeforeReset() {

  }

  public final void updateTitles() {
    for (Object next : store.items) {
      ReportSettings row = (ReportSettings) next;

      row.startDate = DateUtils.withYear(row.startDate, company.year);
      row.endDate = DateUtils.withYear(row.endDate, company.year);
      // Each case ends with continue to the next row. Ids outside 0 to 5 keep their current name
      // but still get the new year.
      switch (row.reportId) {
        case 0:
          row.name = StringResources.getString("journal");
          continue;

        case 1:
          row.name = StringResources.getString("ledger");
          continue;

        case 2:
          row.name = StringResources.getString("trialbalance");
          continue;

        case 3:
          row.name = StringResources.getString("balancesheet");
          continue;

        case 4:
          row.name = StringResources.getString("incomest");
          continue;

        case 5:
          row.name = StringResources.getString("chartofa");
      }
    }
  }
}
