/*
 * Creates a copy of a company for another year. The copy gets its own ledger, journal and report
 * settings built from the source, and its year and dated data are moved to the target year. It is
 * then put into the shared CompanyManager.companySet before the callback is told with null.
 */
package app.ledger;

import app.ui.CompanyTaskCallback;
import app.ui.KeyDispatchCallback;
import app.util.FileLogger;

public final class ChangeYearTask extends KeyDispatchCallback {

    public final Company company;
    public final int year;
    public final CompanyTaskCallback callback;
    public final CompanyManager owner;

    public ChangeYearTask(CompanyManager owner, Company company,int year, CompanyTaskCallback callback){
        super();
        this.owner=owner;
        this.company=company;
        this.year=year;
        this.callback=callback;
    }

    @Override
    public void onResult(String res_key){

        final String TAG_THREAD=CompanyManager.TAG+"/activityInsYearThreadX";
        FileLogger.debug(TAG_THREAD,"x");

        final String TAG_TEMP=CompanyManager.TAG+"/activityInsYear";
        FileLogger.debug(TAG_TEMP,"x");
        Company fromCompany=this.company;

        // deep copy with its own ledger, journal and population

        final String TAG_COPY=Company.TAG+"/getDeepCopy";
        FileLogger.debug(TAG_COPY,"x fromCompany="+fromCompany.getKey());
        // deepCopy shares the source's ledger, journal and population, so each of the three is
        // replaced on the copy before anything is changed.
        Company newCompany=fromCompany.deepCopy();
        newCompany.ledger=fromCompany.ledger.createSubtree(newCompany);
        newCompany.journal=fromCompany.journal.duplicate(newCompany);
        ReportSettingsStore fromPopulation=fromCompany.population;
        // Built with the same 4 that initPopulations uses, then passed together with the source
        // population to DataStore.mergeInto before it is attached to the copy.
        ReportSettingsStore population=new ReportSettingsStore(4,newCompany);
        DataStore.mergeInto(newCompany,fromPopulation,population);
        newCompany.population=population;
        FileLogger.debug(TAG_COPY,"-");

        // The year must be set before updateTitles and adjustDatesToYear, because those calls move
        // data to the company year.
        newCompany.year=this.year;
        // Report dates and titles and journal dates are moved to the new year before insert, so
        // the source company's data is left as it was.
        newCompany.population.updateTitles();
        newCompany.journal.adjustDatesToYear();
        CompanyManager.companySet.store.put(newCompany);
        CompanyManager.companySet.sort();
        FileLogger.debug(TAG_TEMP,"after year change:");
        // Both stores are refreshed only after the date changes and after the copy is put into the
        // set.
        newCompany.ledger.store.refreshAll();
        newCompany.journal.store.refreshAll();
        FileLogger.debug(TAG_TEMP,"companySet added "+newCompany.getKey());
        this.callback.onResult(null);

        FileLogger.debug(TAG_THREAD,"-");
    }
}
