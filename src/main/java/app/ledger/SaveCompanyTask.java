/*
 * Saves a company on a background dispatch. Mode 0 writes only that company's file through
 * CompanyManager.saveCompanyFile, and any other mode saves the shared company set first and then
 * the company file. The owner argument is not kept.
 */
package app.ledger;

import app.ui.KeyDispatchCallback;
import app.util.FileLogger;

public final class SaveCompanyTask extends KeyDispatchCallback {

    public final Company company;
    public final int mode;

    /**
     * mode chooses the branch in onResult: only 0 is singled out, and every other value saves both
     * the set and the file.
     */
    public SaveCompanyTask(CompanyManager owner, Company company,int mode){
        super();
        this.mode=mode;
        this.company=company;
    }

    @Override
    public void onResult(String key){
        switch(this.mode){
            case 0:
                StringBuilder sb=new StringBuilder();
                sb.append(CompanyManager.TAG);
                sb.append("/saveCompanyFileThread");
                String TAG_THREAD=sb.toString();
                FileLogger.debug(TAG_THREAD,"x");
                CompanyManager.saveCompanyFile(company);
                FileLogger.debug(TAG_THREAD,"-");
                break;
            default:
                StringBuilder sb2=new StringBuilder();
                sb2.append(CompanyManager.TAG);
                sb2.append("/saveCompanyThread");
                String TAG_THREAD2=sb2.toString();
                FileLogger.debug(TAG_THREAD2,"x");

                final String TAG_TEMP=CompanyManager.TAG+"/saveCompany";
                FileLogger.debug(TAG_TEMP,"x");
                CompanyManager.saveCompanySet();
                CompanyManager.saveCompanyFile(company);
                FileLogger.debug(TAG_TEMP,"-");

                FileLogger.debug(TAG_THREAD2,"-");
                break;
        }
    }
}
