/*
 * Runs once per process before any screen and fills static fields of AppInfo, CompanyManager and
 * StringResources that the rest of the app reads. Each folder is created under the app's private
 * files directory as its path is assigned. Paths and file names are set before the data sets are
 * built and the settings and phrases read. The language list is rebuilt last, from the bundled
 * assets.
 */
package com.lantazo.activity;

import android.app.Application;
import android.content.Context;

import app.ledger.AppInfo;
import app.ledger.BackupStore;
import app.ledger.CompanyManager;
import app.ledger.PhraseSetStore;
import app.ledger.ThemeSettings;
import app.ui.StringResources;
import app.util.FileLogger;
import app.util.SecureFileStore;

import java.io.File;

/*
 * The application: sets the folders, the global data sets and the asset names, reads the
 * settings and phrases and loads the string table before the first screen opens.
 */
public class TcApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        AppInfo.rootDir = getFilesDir().getAbsolutePath();
        AppInfo.baseDir = folder("db");
        AppInfo.tempDir = folder("temp");
        AppInfo.backupDir = folder("backup");
        AppInfo.exportDir = folder("export");
        AppInfo.logDir = folder("local");
        AppInfo.emergencyDir = folder("emergency");
        AppInfo.prefsName = AppInfo.rootDir;

        CompanyManager.companyListFile = "companies.txt";
        CompanyManager.themeListFile = "themes.txt";
        CompanyManager.companyFileOne = "company1.txt";
        CompanyManager.companyFileTwo = "company2.txt";
        CompanyManager.companyFileThree = "company3.txt";
        CompanyManager.PROPERTIES_FILE_TW = "newcompany.txt";

        CompanyManager.companySet = new CompanyManager(0, null);
        CompanyManager.dataSet = new BackupStore(5, null);
        CompanyManager.themeSet = new ThemeSettings(9, null);
        CompanyManager.phraseSet = new PhraseSetStore(8, null);
        CompanyManager.readSettings();
        CompanyManager.readTphraseSet();
        StringResources.reinit();
        // the languages offered in the settings: English, the translator's "xx" and every strings-<code>.xml
        StringResources.lines.clear();
        StringResources.lines.add("en");
        StringResources.lines.add("xx");
        // If listing the assets fails, listAssets gives an empty list and only en and xx are
        // offered.
        for (String name : SecureFileStore.listAssets(this)) {
            // Skipping the 8 characters of strings- and the 4 of .xml turns strings-fr.xml into
            // fr.
            if (name.startsWith("strings-")) StringResources.lines.add(name.substring(8, name.length() - 4));
        }
        FileLogger.debug("TcApplication/onCreate", "root=" + AppInfo.rootDir);
    }

    /**
     * Returns the absolute path whether or not mkdirs had anything to create.
     */
    private String folder(String name) {
        File dir = new File(getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
