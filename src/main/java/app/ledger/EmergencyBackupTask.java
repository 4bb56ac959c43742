/*
 * Runs one of two background jobs chosen by the constructor. The no-argument form makes an
 * emergency zip of the database in AppInfo.emergencyDir unless the current one is under a day old.
 * The form taking a CompanyManager saves the shared company set, and its argument only selects
 * that mode.
 */
package app.ledger;

import java.io.File;
import java.util.Date;

import app.ui.KeyDispatchCallback;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.SecureFileStore;

public final class EmergencyBackupTask extends KeyDispatchCallback {

    /**
     * 0 selects the emergency backup and 1 the company-set save; any value other than 0 takes the
     * save branch.
     */
    public final int mode;

    public EmergencyBackupTask(CompanyManager owner){
        super();
        this.mode=1;
    }
    public EmergencyBackupTask(){
        super();
        this.mode=0;
    }

    @Override
    public void onResult(String key){
        switch(this.mode){
            case 0:
                StringBuilder sb=new StringBuilder();
                sb.append(CompanyManager.TAG);
                sb.append("/emergencyBackupThread");
                String TAG_THREAD=sb.toString();
                FileLogger.debug(TAG_THREAD,"x");

                final String TAG_TEMP=BackupStore.TAG+"/emergencyBackup";
                FileLogger.debug(TAG_TEMP,"x");

                String embackupName=null;
                embackupName=BackupStore.findEmergencyZip();
                if(embackupName!=null){
                    File embackupFile=new File(embackupName);
                    Date last=new Date(embackupFile.lastModified());
                    FileLogger.debug(TAG_TEMP,"found "+embackupFile.getName()+DateUtils.formatIso(last));

                    // A zip less than one day old, as counted by DateUtils.daysBetween, ends the
                    // job without making a new backup.
                    if(DateUtils.daysBetween(new Date(),last)<1){
                        FileLogger.debug(TAG_TEMP,"no need for embackup");
                        FileLogger.debug(TAG_TEMP,"-");
                        FileLogger.debug(TAG_THREAD,"-");
                        return;
                    }
                    else{
                        FileLogger.debug(TAG_TEMP,"making new embackup");
                    }
                }

                // The new zip is written first, and the old one is deleted only when zipDb reports
                // success, so a failed run keeps the previous backup.
                String backupName=BackupStore.makeBackupName();
                boolean ok=SecureFileStore.zipDb(backupName,AppInfo.emergencyDir);
                if (ok){
                    FileLogger.debug(TAG_TEMP,"- ok");
                    if(embackupName!=null){
                        SecureFileStore.deleteFile(embackupName);
                    }
                }
                else{
                    FileLogger.debug(TAG_TEMP,"- failed");
                }
                FileLogger.debug(TAG_TEMP,"-");

                FileLogger.debug(TAG_THREAD,"-");
                break;
            default:

                StringBuilder sb2=new StringBuilder();
                sb2.append(CompanyManager.TAG);
                sb2.append("/saveCompanySetThread");
                String TAG_THREAD2=sb2.toString();
                FileLogger.debug(TAG_THREAD2,"x");
                // Only the set is saved; no company data file is written in this mode.
                CompanyManager.saveCompanySet();
                FileLogger.debug(TAG_THREAD2,"-");
                break;
        }
    }
}
