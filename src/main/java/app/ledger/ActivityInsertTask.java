/*
 * When the dispatched result arrives, this creates a new company for the given id and year with a
 * localized default name. It registers the company in the shared CompanyManager.companySet, sorts
 * and saves that set, then loads CompanyManager.PROPERTIES_FILE_TW into the company through the
 * stored activity. Finally it reports to the callback.
 */
package app.ledger;

import com.lantazo.activity.ActivityCompany;

import app.ui.CompanyTaskCallback;
import app.ui.KeyDispatchCallback;
import app.ui.MessageUtil;
import app.ui.StringResources;
import app.util.FileLogger;

public final class ActivityInsertTask extends KeyDispatchCallback {

    public final ActivityCompany activity;
    public final int  companyId;
    public final int  year;
    public final CompanyTaskCallback callback;
    public final CompanyManager owner;

    public ActivityInsertTask(CompanyManager owner,ActivityCompany activity,int companyId,int year, CompanyTaskCallback callback){
        super();
        this.owner=owner;
        this.activity=activity;
        this.companyId=companyId;
        this.year=year;
        this.callback=callback;
    }

    @Override
    public void onResult(String res_key){

        final String TAG_THREAD=CompanyManager.TAG+"/activityInsIdThread";
        FileLogger.debug(TAG_THREAD,"x");

        final String TAG_TEMP=CompanyManager.TAG+"/activityInsId";
        FileLogger.debug(TAG_TEMP,"x");
        // The new company starts from the Company defaults, so it has no ledger, journal or
        // population of its own at this point.
        Company company=new Company();
        company.id=this.companyId;
        company.year=year;
        company.name=MessageUtil.joinMessage(
                StringResources.getString("my"),
                StringResources.getString("newx"),
                StringResources.getString("company")
        );

        // Adding, sorting and saving happen before readCompanyFile, so the saved set already lists
        // the company when its data is read.
        CompanyManager.companySet.add(company);
        CompanyManager.companySet.sort();
        CompanyManager.saveCompanySet();
        String dataFileName=CompanyManager.PROPERTIES_FILE_TW;
        CompanyManager.readCompanyFile(
                this.activity,
                company,
                dataFileName);

        // res_key is not used, and the callback receives null in every case.
        this.callback.onResult(null);
        FileLogger.debug(TAG_THREAD,"-");
    }
}
