/*
 * Runs the home menu of the ledger app. On creation it lays out and themes the menu, registers
 * itself in TaskRegistry under "context", starts a BackgroundTask over the company set on a new
 * thread, and records whether external-storage read permission is granted. Buttons and their
 * labels open the company, account, voucher, maintenance or company-search screens, each with its
 * own request code, or open a report screen chosen by an "rtype" extra. onActivityResult acts on a
 * chosen company, on a "restore" reply from maintenance, which resets the company set and restarts
 * this screen, and on a backup-file write result. onDestroy stops the help server only while this
 * instance is still the registered "context".
 */
package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;


import com.lantazo.R;

import java.io.IOException;
import java.util.ArrayList;

import app.help.HelpServer;
import app.ledger.Backstore;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.Record;
import app.ui.BackgroundTask;
import app.ui.ColorTheme;
import app.ui.DialogUtil;
import app.ui.MenuActionHandler;
import app.ui.StringResources;
import app.ui.TaskRegistry;
import app.util.CallbackRunnable;
import app.util.FileLogger;
import app.util.Permissions;

public class ActivityMain extends BaseDataActivity {
    /**
     * Log tag prefix; each method appends "/name" to it to form its own tag.
     */
    public static final String TAG3 = FileLogger.simpleClassName( ActivityMain.class.getName() );
    public Handler handler;

    @Override
    public final void onCreate( Bundle savedInstanceState ) {
        String logTag = TAG3 + "/onCreate";
        super.onCreate( savedInstanceState );
        className = "Index";
        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread because onCreate runs there.
        handler = new Handler();

        setContentView( R.layout.activity_main );

        ImageView searchImg = findViewById( R.id.tb_search );
        ImageView overflowImg = findViewById( R.id.tb_menu );
        searchImg.setVisibility( View.GONE );

        addTextView( R.id.mn_cid );
        addTextView( R.id.mn_cyear );
        addTextView( R.id.mn_cname );

        applyTheme();
        applyTitle( R.id.tb_main, StringResources.getString("mainmenu") );
        applyTailer( R.id.tt_main );

        // Registers this instance as "context". onDestroy compares the registry entry with this by
        // identity, so a newer home screen that registers itself takes over ownership of the
        // help-server shutdown.
        TaskRegistry.reput( this, "context" );
        CompanyManager cm = CompanyManager.companySet;

        // The outer task takes this activity as its target and is passed as the continuation of
        // loadTask, which runs against the company set. The work runs on a plain new Thread so
        // that onCreate returns without waiting for it.
        BackgroundTask task = new BackgroundTask( this, logTag, this, 0 );
        BackgroundTask loadTask = new BackgroundTask( cm, this, task, 6, false );
        CallbackRunnable r = new CallbackRunnable( loadTask );
        new Thread( r ).start();

        // check storage permission
        String permTag = Permissions.TAG + "/setDangerousPermissions";
        // Context.checkPermission returns PackageManager.PERMISSION_GRANTED, which is 0, when the
        // permission is held. The result is kept in the static Permissions.permStorage flag so
        // other code can read it.
        Permissions.permStorage = checkPermission( "android.permission.READ_EXTERNAL_STORAGE",
                android.os.Process.myPid(), android.os.Process.myUid() ) == 0;
        FileLogger.debug( permTag, "setDangerousPermissions: permStorage=" + Permissions.permStorage );
    }

    @Override
    public final void updateNavVisibility() {
        super.updateNavVisibility();
        applyRowColors( R.id.mn_main );
        applyTailer( R.id.tt_main );
        // Applied after applyRowColors, so the company-id label always ends up with
        // companyBackground, whatever the row colouring set.
        ColorTheme.applyBackground( this, ColorTheme.companyBackground,
                new int[]{ R.id.mn_lcid } );
    }

    @Override
    public void back( View view ) {
        FileLogger.debug( TAG3 + "/back", "x" );
        super.back( view );
    }

    // menu

    @Override
    public void menu( View view ) {
        String tag = TAG3 + "/menu";
        FileLogger.debug( tag, "x" );
        // Pushes the current view contents into the model before the dialog opens, so the values
        // are not lost if a choice changes the screen.
        copyViewsToModel();

        // The same label list goes to both the dialog and MenuActionHandler, so a chosen position
        // matches the label that was shown.
        ArrayList<String> options = CompanyManager.themeSet.buildLabels();

        MenuActionHandler menuActionHandler =
                new MenuActionHandler( this, options, tag, 1 );

        DialogUtil.showChoiceDialog( this,
                null, options, menuActionHandler);
    }


    // click handler for buttons and text-labels

    public void mnclick( View view ) {
        String tag = TAG3 + "/mnclick";
        Intent intent;

        int vid = view.getId();
        switch (vid) {
            case R.id.mn_lcid:
                FileLogger.debug( tag, "cid" );
                intent = new Intent( this, ActivitySearchCompany.class );
                startActivityForResult( intent, 2 );
                break;
            case R.id.mn_bcompany:
            case R.id.mn_lcompany:
                FileLogger.debug( tag, "bcompany" );
                intent = new Intent(this, ActivityCompany.class );
                startActivityForResult( intent, 1 );
                break;
            case R.id.mn_baccount:
            case R.id.mn_laccount:
                FileLogger.debug( tag, "baccount" );
                intent = new Intent(this, ActivityAccount.class );
                startActivityForResult( intent, 3 );
                break;
            case R.id.mn_bvoucher:
            case R.id.mn_lvoucher:
                FileLogger.debug( tag, "bvoucher" );
                intent = new Intent(this, ActivityVoucher.class );
                startActivityForResult( intent, 4 );
                break;
            case R.id.mn_bjournal:
            case R.id.mn_ljournal:
                FileLogger.debug( tag, "journal" );
                openReport( 0 );
                break;
            case R.id.mn_bledger:
            case R.id.mn_lledger:
                FileLogger.debug( tag, "ledger" );
                openReport( 1 );
                break;
            case R.id.mn_btbalance:
            case R.id.mn_ltbalance:
                FileLogger.debug( tag, "btbalance" );
                openReport( 2 );
                break;
            case R.id.mn_bbsheet:
            case R.id.mn_lbsheet:
                FileLogger.debug( tag, "bsheet" );
                openReport( 3 );
                break;
            case R.id.mn_bincomest:
            case R.id.mn_lincomest:
                FileLogger.debug( tag, "incomest" );
                openReport( 4 );
                break;

            case R.id.mn_bchartofa:
            case R.id.mn_lchartofa:
                FileLogger.debug( tag, "chartofa" );
                openReport( 5 );
                break;

            case R.id.mn_bmaintenance:
            case R.id.mn_lmaintenance:
                FileLogger.debug( tag, "bsettings" );
                intent = new Intent( this, ActivityMaintenance.class );
                startActivityForResult( intent, 5 );
                break;

            default:
                FileLogger.debug( tag, "?" );
                break;
        }
    }

    /**
     * Report screens start without a request code, so no result comes back here. The key goes to
     * the report screen as the int extra "rtype".
     */
    public final void openReport( final int repkey) {
        Intent intent = new Intent( this, ActivityReport.class );
        intent.putExtra( "rtype", repkey );
        startActivity( intent );
    }

    @Override
    public final void onActivityResult(int requestId, int resultCode, Intent intent ) {
        super.onActivityResult( requestId, resultCode, intent );
        // handleActivityResult is called for every request code. It yields the selected key, which
        // may be null.
        String key = handleActivityResult( requestId, resultCode, intent );
        String tag = TAG3 + "/onActivityResult";

        // If the key is null, or no company matches it, nothing happens. Otherwise a company
        // action is started with a task tied to this activity.
        if (requestId == 2) {
            if (key != null) {
                CompanyManager cm = CompanyManager.companySet;
                Company company = cm.findCompany( key );
                if (company != null) {
                    BackgroundTask task = new BackgroundTask( this, company, tag );
                    CompanyManager.startCompanyAction( company, task );
                }
            }
        } else if (requestId == 5) {
            FileLogger.debug( tag, "back from settings" );
            if (intent != null) {
                // check for restore
                String action = intent.getStringExtra( ActivityMaintenance.ACTION_KEY );
                // Only a maintenance reply carrying ACTION_KEY = "restore" triggers a restart. A
                // plain back press returns no intent and is ignored.
                if (action != null && "restore".equals( action )) {
                    FileLogger.debug( tag, "restore found -> restart" );

                    CompanyManager cm = CompanyManager.companySet;
                    // The in-memory company set is cleared before the new home screen starts, so
                    // that screen loads data written by the restore.
                    cm.reset();

                    // finish is called before the restart. The new instance registers itself as
                    // "context" in its own onCreate, and this instance's onDestroy then sees it is
                    // no longer current and leaves the help server running.
                    finish();
                    restartActivity(this, ActivityMain.class);
                }
            }

        } else if (requestId == 99) {
            // result of writing a backup file
            Backstore bs = CompanyManager.dataSet.backstore.get();
            // The zip path of the current backstore is the id passed to writeFileResult along with
            // the result code and the returned intent.
            String bid = bs.zipPath();

            BaseDataActivity.writeFileResult( this,
                    resultCode, intent, bid );

        } else {
            FileLogger.debug( tag, "illegal requestCode" );
        }
    }

    @Override
    public final void onDestroy() {
        String logTag = TAG3 + "/onDestroy";
        super.onDestroy();
        FileLogger.debug( logTag, "x" );

        // The help server is stopped together with the home screen, unless a newer home screen
        // (started by a restore) has registered itself already. running is cleared before the
        // socket is closed so that other code reading the flag sees the server as stopped.
        boolean current = TaskRegistry.getItem( "context", false ) == this;
        if (current && HelpServer.running) {
            String stopTag = HelpServer.logTag + "/stopServer";
            FileLogger.debug( stopTag, "x" );
            if (HelpServer.running) {
                try {
                    HelpServer.running = false;
                    // If close throws, stopHandlers is skipped and only the exception is logged,
                    // although running has already been cleared.
                    HelpServer.serverSocket.close();
                    HelpServer.stopHandlers();
                    FileLogger.debug( stopTag, "Server stopped" );
                } catch (IOException e) {
                    FileLogger.logException( stopTag, "er", e );
                }
            }
        }

        // The entry is removed only by its owner, so a newer screen's registration survives.
        if (current) TaskRegistry.removeItem( "context" );
    }

    public final void setLabels() {
        String logTag = TAG3 + "/setUlabels";
        FileLogger.debug( logTag, "x" );

        applyTitle( R.id.tb_main, StringResources.getString("mainmenu") );

        setTextValue( R.id.mn_ucompany, StringResources.getString("company") );
        setTextValue( R.id.mn_uaccount, StringResources.getString("account") );
        setTextValue( R.id.mn_uvoucher, StringResources.getString("voucher") );
        setTextValue( R.id.mn_uchartofa, StringResources.getString("chartofa") );
        setTextValue( R.id.mn_ujournal, StringResources.getString("journal") );
        setTextValue( R.id.mn_uledger, StringResources.getString("ledger") );
        setTextValue( R.id.mn_utbalance, StringResources.getString("trialbalance") );
        setTextValue( R.id.mn_ubsheet, StringResources.getString("balancesheet") );
        setTextValue( R.id.mn_uincomest, StringResources.getString("incomest") );
        setTextValue( R.id.mn_umaintenance, StringResources.getString("maintenance") );

        FileLogger.debug( logTag, "-" );
    }

    public final void applySize() {
        String logTag = TAG3 + "/setSize";
        FileLogger.debug( logTag, "x" );

        // Runs on every resume through applySize, so changes to size settings take effect when the
        // user returns to this screen.
        applyMenuRowHeight( 10, R.id.mn_main );
        applyTextSize( R.id.mn_main );

        FileLogger.debug( logTag, "-" );
    }

    public final void applyTheme() {
        FileLogger.debug( TAG3 + "/setTheme", "x" );

        ColorTheme.applyBackground( this, ColorTheme.backgroundColor,
                new int[]{ R.id.mn_root, R.id.mn_main }
        );

        // Colours the company header: id, hyphen, year and name.
        ColorTheme.applyText( this, ColorTheme.companyColor,
                R.id.mn_cid, R.id.mn_chyphen, R.id.mn_cyear, R.id.mn_cname );

        ColorTheme.applyBackground( this, ColorTheme.companyBackground,
                new int[]{ R.id.mn_lcid } );

        ColorTheme.applyText( this, ColorTheme.labelColor,
                R.id.mn_ucompany, R.id.mn_uaccount, R.id.mn_uvoucher,
                R.id.mn_uchartofa, R.id.mn_ujournal,
                R.id.mn_uledger, R.id.mn_utbalance,
                R.id.mn_ubsheet, R.id.mn_uincomest, R.id.mn_umaintenance
        );

        ColorTheme.applyButtons( this,
                R.id.mn_bcompany, R.id.mn_baccount, R.id.mn_bvoucher,
                R.id.mn_bchartofa, R.id.mn_bjournal,
                R.id.mn_bledger, R.id.mn_btbalance,
                R.id.mn_bbsheet, R.id.mn_bincomest,
                R.id.mn_bmaintenance
        );

        ColorTheme.applyLines( this, R.id.mn_line1, R.id.mn_line2 );
    }

    public final void resetView() {
        FileLogger.debug( TAG3 + "/resetTheme", "x" );

        // Re-reads every label through StringResources and then reapplies the full theme. It runs
        // from onResume when the reset flag is present.
        applyTitle( R.id.tb_main, StringResources.getString("mainmenu") );
        setLabels();
        applyTheme();
    }

    @Override
    public final Record getDbData() {
        // currentData is filled from the active company in onResume.
        return currentData;
    }

    @Override
    public final void onResume() {
        String logTag = TAG3 + "/onResume";
        super.onResume();
        FileLogger.debug( logTag, "x" );

        // With no active company, the header keeps whatever it showed before.
        Company active = CompanyManager.activeCompany;
        if (active != null) {
            setCurrentData( active );
            modelToView();
        }

        // The "ActivityMain-resetview" registry item signals that labels and theme must be
        // rebuilt. Its presence, not its value, triggers the reset.
        Object reset = TaskRegistry.getItem( "ActivityMain-resetview", true );
        if (reset != null) {
            FileLogger.debug( logTag, "got resetview" );
            resetView();
        }

        // Row heights and text sizes are reapplied on every resume, whether or not a reset was
        // signalled.
        applySize();
    }

    @Override
    public final boolean save() {
        // The menu has no editable record, so saving always reports success.
        return true;
    }

}
