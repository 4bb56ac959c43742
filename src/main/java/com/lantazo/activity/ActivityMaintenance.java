/*
 * Runs the maintenance menu. It opens the settings, theme, translation and problem screens, starts
 * backups through the BackupStore sync, asks for confirmation before an emergency restore, lists
 * local backups, and lets the user pick a zip file for a cloud restore. Results come back through
 * onActivityResult by request code. Code 1 comes from the local backup list: its "button" extra
 * either restores the chosen backup on a new thread or deletes it and reopens the list. Code 2
 * comes from the file picker and restores from the returned URI, also on a new thread. Codes 3 and
 * 4 refresh labels or the whole view after the settings or theme screen, and code 99 forwards a
 * backup write result. restoreDone finishes with RESULT_OK and action "restore", which makes the
 * home screen reset and restart.
 */
package com.lantazo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;


import com.lantazo.R;

import java.io.File;

import app.ledger.BackupStore;
import app.ledger.Backstore;
import app.ledger.CompanyManager;
import app.ledger.RestoreThread;
import app.ledger.Record;
import app.ledger.TaskThread;
import app.ui.ColorTheme;
import app.ui.DialogCallback;
import app.ui.DialogUtil;
import app.ui.CompanyTask;
import app.ui.MessageUtil;
import app.ui.RestoreCallback;
import app.ui.StringResources;
import app.ui.BackgroundTask;
import app.ui.TaskRegistry;
import app.util.CallbackRunnable;
import app.util.FileLogger;

public class ActivityMaintenance extends BaseDataActivity {
    public static final String TAG4 = FileLogger.simpleClassName( ActivityMaintenance.class.getName() );
    /**
     * Package-private so that ActivityMain, in the same package, can read the action this screen
     * returns.
     */
    static final String ACTION_KEY = "action";

    public Handler handler;

    @Override
    public final void onCreate( Bundle savedInstanceState ) {
        String logTag = TAG4 + "/onCreate";
        FileLogger.debug( logTag, "x" );
        super.onCreate( savedInstanceState );
        className = "Index";
        handler = new Handler();

        setContentView( R.layout.activity_maintenance );

        ImageView searchImg = findViewById( R.id.tb_search );
        ImageView overflowImg = findViewById( R.id.tb_menu );
        searchImg.setVisibility( View.GONE );
        overflowImg.setVisibility( View.GONE );

        applyTitle( R.id.tb_maintenance, StringResources.getString("maintenance") );
        applyTailer( R.id.tt_maintenance );

        // size
        {
            String logTag2 = TAG4 + "/setSize";
            FileLogger.debug( logTag2, "x" );
            applyMenuRowHeight( 9, R.id.st_lmain );
            applyTextSize( R.id.st_lmain );
            FileLogger.debug( logTag2, "-" );
        }

        setLabels();
        applyTheme();

        // Called after applyTheme, so the row colours are applied last and override the plain
        // background.
        updateNavVisibility();

        FileLogger.debug( logTag, "-" );
    }

    @Override
    public final void onResume() {
        String logTag = TAG4 + "/onResume";
        super.onResume();
        FileLogger.debug( logTag, "x" );

        // A non-null "ActivityMaintenance-resetview" registry item triggers a full rebuild of
        // titles, labels, theme and row colours.
        Object reset = TaskRegistry.getItem( "ActivityMaintenance-resetview", false );
        if (reset != null) {
            FileLogger.debug( logTag, "got resetview" );
            refreshViews();
        }
    }

    /**
     * Runs on the resume flag and after return from the theme screen (request 4).
     */
    public final void refreshViews() {
        String logTag2 = TAG4 + "/resetTheme";
        FileLogger.debug( logTag2, "x" );

        applyTitle( R.id.tb_maintenance, StringResources.getString("maintenance") );
        applyTailer( R.id.tt_maintenance );

        setLabels();
        applyTheme();

        updateNavVisibility();
    }

    public final void setLabels() {
        String logTag = TAG4 + "/setUlabels";
        FileLogger.debug( logTag, "x" );

        applyTitle( R.id.tb_maintenance, StringResources.getString("maintenance") );

        // Label texts come from StringResources by key, so they follow the current translation
        // each time this runs.
        setTextValue( R.id.st_usettings, StringResources.getString("settings") );
        setTextValue( R.id.st_utheme, StringResources.getString("theme") );
        setTextValue( R.id.st_utranslation, StringResources.getString("translation") );
        setTextValue( R.id.st_uproblem, StringResources.getString("problemmaint") );
        setTextValue( R.id.st_ubklocal, StringResources.getString("backuplocal") );
        setTextValue( R.id.st_ubkcloud, StringResources.getString("backupcloud") );
        setTextValue( R.id.st_urelocal, StringResources.getString("managelocalbk") );
        setTextValue( R.id.st_urecloud, StringResources.getString("restorecloud") );
        setTextValue( R.id.st_ureemg, StringResources.getString("restoreemg") );

        FileLogger.debug( logTag, "-" );
    }

    @Override
    public final void updateNavVisibility() {
        super.updateNavVisibility();
        applyRowColors( R.id.st_lmain );
    }

    public final void applyTheme() {
        FileLogger.debug( TAG4 + "/setTheme", "x" );

        ColorTheme.applyBackground( this, ColorTheme.backgroundColor,
                new int[]{ R.id.st_root, R.id.st_lmain } );

        ColorTheme.applyButtons( this,
                R.id.st_bsettings, R.id.st_btheme, R.id.st_btranslation,
                R.id.st_bproblem,
                R.id.st_bbklocal, R.id.st_bbkcloud,
                R.id.st_brelocal, R.id.st_brecloud, R.id.st_breemg
                );

        ColorTheme.applyText( this, ColorTheme.labelColor,
                R.id.st_usettings, R.id.st_utheme, R.id.st_utranslation,
                R.id.st_uproblem,
                R.id.st_ubklocal, R.id.st_ubkcloud,
                R.id.st_urelocal, R.id.st_urecloud, R.id.st_ureemg
        );

        ColorTheme.applyLines( this, R.id.st_line1 );
    }

    @Override
    public void back( View view ) {
        FileLogger.debug( TAG4 + "/back", "x" );
        finish();
    }

    /**
     * Every case returns at once. Settings (3) and theme (4) are started for a result, while the
     * translation and problem screens are not.
     */
    public void mnclick( View view ) {
        String tag = TAG4 + "/mnclick";
        Intent intent;

        int vid = view.getId();
        switch (vid) {
            case R.id.st_bsettings:
            case R.id.st_lsettings:
                intent = new Intent(this, ActivitySettings.class );
                startActivityForResult( intent, 3 );
                return;
            case R.id.st_btheme:
            case R.id.st_ltheme:
                intent = new Intent(this, ActivityTheme.class );
                startActivityForResult( intent, 4 );
                return;
            case R.id.st_btranslation:
            case R.id.st_ltranslation:
                intent = new Intent(this, ActivityPhrase.class );
                startActivity( intent );
                return;

            case R.id.st_bproblem:
            case R.id.st_lproblem:
                intent = new Intent(this, ActivityProblem.class );
                startActivity( intent );
                return;

            case R.id.st_brelocal:
            case R.id.st_lrelocal:
                relocalBackstore();
                return;

            case R.id.st_breemg:
            case R.id.st_lreemg:
                {
                    String subTag = TAG4 + "/restoreEmergency";
                    FileLogger.debug( subTag, "x" );

                    String a = StringResources.getString("confirm");
                    String b = StringResources.getString("restoreemg");

                    // emergency backup id is the zip file name without extension
                    String bidTag = BackupStore.TAG + "/getEmergencyBid";
                    FileLogger.debug( bidTag, "x" );
                    // The id shown in the confirmation is the file name with ".zip" removed, for
                    // example "/dir/backup.zip" gives "backup". When no emergency zip is found,
                    // null is passed to joinMessage.
                    String path = BackupStore.findEmergencyZip();
                    String c;
                    if (path != null) {
                        c = new File( path ).getName().replace( ".zip", "" );
                    } else {
                        c = null;
                    }

                    FileLogger.debug( bidTag, "- ret=" + (c != null ? c : "null") );
                    String msg = MessageUtil.joinMessage( a, b, c );
                    // The restore starts only through the DialogCallback once the user confirms.
                    // This branch itself changes no data.
                    DialogUtil.showConfirmDialog( this,
                            msg,
                            null,
                            new DialogCallback( this, subTag, 3 ) );
                    return;
                }

            case R.id.st_bbklocal:
            case R.id.st_lbklocal:
                {
                    String subTag = TAG4 + "/bklocal";
                    FileLogger.debug( subTag, "x" );

                    BackupStore dataSet = CompanyManager.dataSet;
                    // Local and cloud backup both call startCloudSync. They differ only in the
                    // task passed in: a CompanyTask here and a BackgroundTask in the cloud case.
                    dataSet.startCloudSync( new CompanyTask( this, subTag, 2 ) );
                    return;
                }

            case R.id.st_bbkcloud:
            case R.id.st_lbkcloud:
                {
                    String subTag = TAG4 + "/bkcloud";
                    FileLogger.debug( subTag, "x" );

                    BackupStore dataSet = CompanyManager.dataSet;
                    BackgroundTask task = new BackgroundTask( this, subTag, dataSet, 2 );
                    dataSet.startCloudSync( task);
                    return;
                }

            case R.id.st_brecloud:
            case R.id.st_lrecloud:
                {
                    String subTag = TAG4 + "/recloud";
                    FileLogger.debug( subTag, "x" );

                    // Request code 2 sends the picked document to the "from cloud" branch of
                    // onActivityResult. Only application/zip files are offered.
                    DialogUtil.startFilePicker( 2,
                            this, "application/zip" );

                    FileLogger.debug( subTag, "-" );
                    return;
                }

            default:
                FileLogger.debug( tag, "?" );
                return;
        }
    }

    /**
     * Static and given the activity explicitly, so it can be called from outside this instance.
     * The result intent is read by ActivityMain under request 5.
     */
    public static void restoreDone( final ActivityMaintenance activity ) {
        String logTag = TAG4 + "/restoreOK";
        FileLogger.debug( logTag, "x" );

        MessageUtil.showPlainToast( activity, StringResources.getString("restore"), "ok"  );

        Intent intent = new Intent();
        intent.putExtra( ACTION_KEY, "restore" );
        // send back to main-screen
        activity.setResult( Activity.RESULT_OK, intent);
        // setResult must come before finish, or the caller would not receive the "restore" action.
        activity.finish();

        FileLogger.debug( logTag, "-" );
    }

    @Override
    public final void onActivityResult( int requestId, int resultCode, Intent data ) {
        super.onActivityResult( requestId, resultCode, data );
        // handleActivityResult gives the key chosen in ActivitySearchBackstore. Request 1 acts
        // only when both the key and the returned intent are present.
        String key = handleActivityResult( requestId, resultCode, data );

        String tag = TAG4 + "/onActivityResult";

        if (requestId == 1) {
            FileLogger.debug( tag, "key=" + key );

            if (key != null && data != null) {
                String button = data.getStringExtra( "button" );
                if (button != null) {
                    if ("restore".equals( button )) {
                        String logTag2 = TAG4 + "/restore";
                        FileLogger.debug( logTag2, "x key=" + key );

                        BackupStore aset = CompanyManager.dataSet;

                        RestoreCallback callback = new RestoreCallback( this, logTag2, this, 0 );

                        // The restore runs on its own thread so the UI stays responsive.
                        // RestoreCallback receives this activity to report back to.
                        RestoreThread task = new RestoreThread( aset, this, key,
                                false, callback );
                        CallbackRunnable runnable = new CallbackRunnable( task );
                        new Thread( runnable ).start();
                    } else if ("del".equals( button )) {
                        String logTag2 = TAG4 + "/del";
                        FileLogger.debug( logTag2, "x key=" + key );

                        BackupStore dataSet = CompanyManager.dataSet;
                        dataSet.remove( key );
                        // The backup search screen is reopened after the removal, so the list it
                        // shows is read again.
                        relocalBackstore();
                        FileLogger.debug( logTag2, "-" );

                    } else {
                        FileLogger.error( tag, "button is illegal " + button );
                    }
                } else {
                    FileLogger.error( tag, "button is null" );
                }

            }

        } else if (requestId == 2) {
            FileLogger.debug( tag, "from cloud" );

            // A cancelled picker, or one that returns no intent or no URI, is only logged, and no
            // restore starts.
            if (resultCode == Activity.RESULT_OK) {
                // The document selected by the user won't be returned in the intent.
                // Instead, a URI to that document will be contained in the return intent
                // provided to this method as a parameter.
                // Pull that URI using data.getData().
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        FileLogger.debug( tag, "uri="+uri.toString() );

                        String tag4 = TAG4 + "/restorecloud";
                        FileLogger.debug( tag4, "x uri="+uri.toString() );

                        BackupStore bset = CompanyManager.dataSet;

                        RestoreCallback callback = new RestoreCallback( this, tag4, this, 1 );

                        // The picked URI is handed to a TaskThread over the backup store.
                        // RestoreCallback is created with mode 1 here and mode 0 for a local
                        // restore.
                        TaskThread task = new TaskThread( bset, this,
                                uri, callback, 0 );

                        CallbackRunnable runnable = new CallbackRunnable( task );
                        new Thread( runnable ).start();

                        FileLogger.debug( tag4, "-" );

                    } else {
                        FileLogger.debug( tag, "uri is null" );
                    }
                } else {
                    FileLogger.debug( tag, "data is null" );
                }

            } else {
                FileLogger.debug( tag, "resultCode not ok " + resultCode );
            }

        } else if (requestId == 99) {
            // result of writing a backup file
            Backstore bs = CompanyManager.dataSet.backstore.get();
            // The zip path of the current backstore is the id reported with the write result.
            String bid = bs.zipPath();

            BaseDataActivity.writeFileResult( this,
                    resultCode, data, bid );

        } else if (requestId == 3) {
            // After settings return, only the labels are rebuilt, not the theme.
            setLabels();

        } else if (requestId == 4) {
            FileLogger.debug( tag, "back from ActivityTheme" );
            refreshViews();

        } else {
            FileLogger.debug( tag, "illegal requestCode " + requestId );
        }
    }


    /**
     * Opens the local backup list with request code 1. The button the user presses there comes
     * back in the "button" extra.
     */
    public final void relocalBackstore() {
        String logTag = TAG4 + "/relocal";
        FileLogger.debug( logTag, "x" );

        Intent intent = new Intent( this, ActivitySearchBackstore.class );

        startActivityForResult( intent, 1 );

        FileLogger.debug( logTag, "-" );
    }

    @Override
    public final Record getDbData() {
        // No record backs this screen, so there is no data to return.
        return null;
    }

    @Override
    public final boolean save() {
        // Nothing here is editable, so saving always succeeds.
        return true;
    }

}
