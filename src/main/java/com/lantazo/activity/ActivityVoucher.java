/*
 * Runs the voucher journal screen. It edits a working copy of the active company's journal, held
 * in voucherSet, and copies single vouchers back into CompanyManager.activeCompany.journal only
 * when they are saved. The list shows the flat items array, in which each voucher is followed by
 * its entries. scrollToCurrent is the shared step that makes a voucher or entry current, publishes
 * the new or old state through TaskRegistry, refreshes the form and centres the row. Entry rows
 * are committed with eokClick, and a voucher is saved only when its entries balance and its date
 * does not fall before its neighbour's. Static helpers copy or empty a whole journal, then save
 * the company and refresh or restart the screen.
 */
package com.lantazo.activity;

import app.api.ActionRunnable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantazo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import listeners.ItemClickListener;

import app.ui.CompanyTask;
import app.ui.ConfigTask;
import app.ui.ColorTheme;
import app.ui.ConfirmDeleteAction;
import app.ui.DateRangeValidator;
import app.ui.DialogCallback;
import app.ui.DialogUtil;
import app.ui.FieldBinding;
import app.ui.MenuActionHandler;
import app.ui.MessageUtil;
import app.ui.ScreenUtil;
import app.ui.SearchWatcher;
import app.ui.StringResources;
import app.ui.TaskRegistry;
import app.ui.VoucherListAdapter;
import app.ui.VoucherNavAction;

import app.ledger.AccountTree;
import app.ledger.AppInfo;
import app.ledger.Company;
import app.ledger.DataStore;
import app.ledger.CompanyManager;
import app.ledger.LedgerEntry;
import app.ledger.Record;
import app.ledger.RecordList;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.ledger.VoucherSet;

import app.util.DateUtils;
import app.util.FileLogger;
import app.util.FileUtils;
import app.util.IntUtils;
import app.util.MoneyUtils;
import app.util.StringUtils;
import app.util.BooleanUtils;

/**
 * Casts of currentData to Voucher throughout rely on setCurrentData receiving vouchers, as it does
 * in onCreate and scrollToCurrent. Entries are reached through the voucher's current entry, not
 * through currentData.
 */
public class ActivityVoucher extends BaseDataActivity {
  public static final String TAG=FileLogger.simpleClassName(ActivityVoucher.class.getName()); 

  /**
   * These state strings are stored under stateKey in TaskRegistry. The list adapter and the search
   * screen get only the key, so they read new or old from there.
   */
  private static final String STATE_OLD="old";
  private static final String STATE_NEW="new";

  /**
   * String resource names that are joined into the import error shown when an account number in
   * the imported vouchers is missing from the ledger.
   */
  private static final String ANUM="anum";
  private static final String NOT_FOUND="notfound";
  private static final String FROM_VOUCHERS="fromvouchers";

  /**
   * Registry name for the state value. The resulting key is what the search screen receives as
   * passkeyvoucherstate.
   */
  private static final String PASSKEY_VOUCHER_STATE="passkeyVoucherState";
  /**
   * Stored in the registry under viewOptionsKey for the list adapter. This class only stores the
   * value and never reads it.
   */
  private static final String DEFAULT_VIEW_OPTIONS="SE=Y;CALLER=1";

  /**
   * Entry-row widgets, registered in fieldViews by onCreate. crdrView shows Cr or Dr, and
   * ecrdrClick flips it.
   */
  public TextView crdrView;
  public EditText accountEdit;
  public EditText amountEdit;
  public EditText noteEdit;
  public EditText entryNoteEdit;

  /**
   * Set by plusCopy once it has prepared a row. save then skips the automatic eokClick, and after
   * a successful save it marks the state old and resets this to false.
   */
  public boolean viewProcessed;
  public LinearLayout formLayout;
  /**
   * Search fields inside formLayout. Each text change goes to searchWatcher, which filters items,
   * and clearSearchFields empties all three at once.
   */
  public EditText formNumberEdit;
  public EditText formDateEdit;
  public EditText formNoteEdit;
  public ImageButton recurButton;
  public Button dateButton;
  /**
   * A list filter, not a voucher property: while it is true, rebuildItemList keeps only vouchers
   * whose own recurring flag is set. frecurClick toggles it and plusCopy switches it off.
   */
  public boolean recurring;
  public LinearLayout balanceLayout;
  public TextView balanceView;

  public ListView listView;

  /**
   * Working copy, duplicated from the journal in onCreate and again in resetVoucherSet. Edits stay
   * here until saveCurrentToDb or saveCurrentOldToDb writes them into the journal.
   */
  public VoucherSet voucherSet;
  public VoucherListAdapter adapter;
  /**
   * Rows handed to the adapter. rebuildItemList clears and refills this same list object, so the
   * adapter's reference stays valid across rebuilds.
   */
  public ArrayList<Record> items;

  public Handler handler;

  /**
   * Five-digit padded key of a recurring voucher that was copied. On the next successful save,
   * that voucher's recurring flag is cleared, and cancel drops the key.
   */
  public String recurCopyOriginKey;

  public SearchWatcher searchWatcher;

  /**
   * When false, rebuildItemList would list only voucher rows. onCreate sets it to true and nothing
   * here changes it.
   */
  public boolean showEntries;

  /**
   * Keys returned by TaskRegistry.put in onCreate. markStateNew, markStateOld, scrollToCurrent and
   * resetVoucherSet call reput with these keys to change the stored values.
   */
  public String stateKey;
  public String voucherSetKey;
  public String viewOptionsKey;
  

  /*
   * replaces the target company's vouchers with those of the source company
   * and moves their dates into the target year
   */
  public static void copyVouchers(
      ActivityVoucher a_self,Company a_sourceCompany
      ,Company a_targetCompany) {
    final String logtag=TAG+"/copyVouchers2";
    FileLogger.debug(logtag,"x");
    
    // Both sets are the stored journals, not this screen's working copy. The target is emptied
    // first and then filled by mergeFrom, so its old vouchers do not survive.
    VoucherSet targetVoucherSet=a_targetCompany.journal;
    VoucherSet sourceVoucherSet=a_sourceCompany.journal;
    targetVoucherSet.clearAll();
    targetVoucherSet.mergeFrom(sourceVoucherSet,a_targetCompany);
    // Each merged voucher has its date moved by DateUtils.withYear into a_targetCompany.year, so
    // the copied vouchers fall inside the target's fiscal year.
    for (Object l_o:a_targetCompany.journal.store.items) {
      Voucher l_v=(Voucher)l_o;
      l_v.date=DateUtils.withYear(l_v.date,a_targetCompany.year);
    }

    // Saving is asynchronous. The ActionRunnable, with code 15, is posted to the handler created
    // in onCreate, so the follow-up runs on the UI thread after this method returns.
    CompanyManager.companySet.saveAsync(a_targetCompany);

    a_self.handler.post(
          new ActionRunnable(a_self,logtag,15));

    FileLogger.debug(logtag,"-");
  }

  /*
   * empty the voucher set of the active company and restart the screen
   */
  public static void deleteVouchers(ActivityVoucher a_self) {
    final String logtag=TAG+"/delVouchers";
    FileLogger.debug(logtag,"x");
    // This works on the stored journal, not the working copy. insertEmpty on the set leaves a
    // starting voucher, so the restarted screen has something to show as current.
    VoucherSet l_default=CompanyManager.activeCompany.journal;
    l_default.clearAll();
    l_default.insertEmpty();
    CompanyManager.companySet.saveAsync(CompanyManager.activeCompany);
    // The screen is finished and started again so that onCreate builds a fresh working copy from
    // the emptied journal.
    a_self.finish();
    Intent intent=new Intent(a_self,ActivityVoucher.class);
    a_self.startActivity(intent);
    FileLogger.debug(logtag,"-");
  }

  /**
   * Maps a list row to its voucher. A Voucher is returned as is; for a VoucherEntry, the owner is
   * looked up in the working set by its padded voucherNum, e.g. voucherNum 7 gives key "00007".
   */
  public final Voucher toVoucher(Record a_record) {
    if (a_record instanceof Voucher) {
      return (Voucher)a_record;
    } else {
      VoucherEntry l_e=(VoucherEntry)a_record;
      return (Voucher)(voucherSet.store.getByKey(IntUtils.zeroPad5(l_e.voucherNum)));
    }
  }

  @Override
  public void back(View a_v) {
    CompanyManager l_db=CompanyManager.companySet;
    Company l_company=CompanyManager.activeCompany;
    // The company is saved on leaving only when its update file (.dat or .enc) exists.
    if (FileUtils.exists(l_company.getUpdateDataPath())
        || FileUtils.exists(l_company.getUpdateEncPath())) {
      l_db.saveAsync(l_company);
    }
    // When the working set holds only the opening entry, the screen simply finishes and the base
    // back handling is skipped.
    if (voucherSet.hasOnlyOpeningEntry()) {
      finish();
      return;
    }
    super.back(a_v);
  }
  
  @Override
  public final boolean isModified() {
    final String logtag=TAG+"/isModified";
    FileLogger.debug(logtag,"v");
    // A working set with only the opening entry never counts as modified. cancel, ins, plusCopy
    // and eokClick's caller paths therefore find nothing to confirm.
    if (voucherSet.hasOnlyOpeningEntry()) {
      FileLogger.debug(logtag,"only default");
      return false;
    }
    return super.isModified();
  }
  
  @Override
  public void search(View a_v) {
    FileLogger.debug(TAG+"/search","x");
    
    // The form is copied into the model first, so the isNew check and the registry-held working
    // set reflect what is on screen.
    copyViewsToModel();
  
    // A new, unsaved voucher blocks searching, and a toast tells the user to save or cancel first.
    if (isNew()) {
      MessageUtil.showPlainToast(this
            ,StringResources.getString("save")
            ,StringResources.getString("or")
            ,StringResources.getString("cancel")
            ,StringResources.getString("first"));
      return;
    }
  
    // The search screen receives registry keys rather than objects. Its answer comes back through
    // onActivityResult as request code 1.
    Intent l_i=new Intent(this,ActivitySearchVoucher.class);
    l_i.putExtra("passkeyvoucherset",voucherSetKey);
    l_i.putExtra("passkeyvoucherstate",stateKey);
  
    startActivityForResult(l_i,1);
  }

  @Override
  public void cancel(View a_v) {
    final String logtag=TAG+"/cancel";
    FileLogger.debug(logtag,"x");

    // For a new voucher, the record before the current key is remembered. resetVoucherSet then
    // rebuilds the working copy from the journal, which drops the unsaved voucher, and scrolls to
    // that record.
    if (isNew()) {
      MessageUtil.showPlainToast(this,StringResources.getString("canceled"));
      String l_currentKey=currentData.getKey();
      Voucher l_currRecord=(Voucher)voucherSet.store.getPrevious(l_currentKey);
      markStateOld();
      resetVoucherSet(l_currRecord);
    } else {
      FileLogger.debug(logtag,"current="
            +currentData.getKey());
      // The CompanyTask with code 6 runs only if the user confirms the dialog. With no
      // modification, a toast is shown and nothing changes.
      CompanyTask l_completionTask=new CompanyTask(
            this,logtag,6);
      
      String l_logtag=logTag+"/cancel";
      FileLogger.debug(l_logtag,"x");
      copyViewsToModel();
            
      if (isModified()) {
        l_logtag=logTag+"/confirmCancel";
        FileLogger.debug(l_logtag,"x");
  
        DialogUtil.showConfirmDialog(this
              ,StringResources.getString("confirmcancel")
              ,null
              ,new DialogCallback(
                  this,l_completionTask,0));
      } else {
        MessageUtil.showPlainToast(this,StringResources.getString("nomodif"));
      }
    }
    // Any pending recurring-copy link is dropped on every cancel, in both the new and the old
    // case.
    recurCopyOriginKey=null;
    FileLogger.debug(logtag,"-");
  }
  
  public void del(View a_v) {
    final String l_logtag=TAG+"/del";
    FileLogger.debug(l_logtag,"x");
    
    copyViewsToModel();
    
    // Nothing is deleted here. The ConfigTask, with code 1 and the current voucher, does the work
    // only after the user confirms.
    Voucher l_currVoucher=(Voucher)currentData;
    ConfigTask l_completionTask=new ConfigTask(this,l_logtag,l_currVoucher
          ,1);
    DialogUtil.showConfirmDialog(this
          ,StringResources.getString("confirmdel"),null,l_completionTask);
  }
  
  public void save(View a_v) {
    save();
  }

  @Override
  public final boolean save() {
    final String logtag=TAG+"/save";
    FileLogger.debug(logtag,"x");

    // A filled account field on a row that plusCopy has not prepared is first committed through
    // eokClick, so the typed entry is part of the balance check below.
    if (StringUtils.isNotBlank(accountEdit.getText().toString())
          && !viewProcessed) {
      FileLogger.debug(logtag,"process view first");
      eokClick(null);
      FileLogger.debug(logtag,"back");
    }
    
    Voucher l_currVoucher=(Voucher)currentData;
    // Any nonzero totalDifference, positive or negative, stops the save with an error before
    // anything is written to the journal.
    long l_balance=l_currVoucher.totalDifference();
    if (l_balance!=0) {
      MessageUtil.showErrorToast(this,"#totalofentries","#nonzero");
      return false;
    }
    
    // Rows with a blank account code are dropped before the base save, keeping at least one row.
    deleteEmptyEntries();

    if (saveCurrentData()) {
      FileLogger.debug(logtag,"back from basesave");
      // When the stored journal holds only the opening entry, the voucher is written with
      // saveCurrentOldToDb and a fresh empty voucher follows. This path skips the date-order
      // check.
      if (CompanyManager.activeCompany.journal.hasOnlyOpeningEntry()) {
        FileLogger.debug(logtag,"old");
        if (saveCurrentOldToDb()) {
          insertEmpty();
          return true;
        }
        return false;
      } else {
        if (isDateOrderOk()) {
          if (isOld()) {
            FileLogger.debug(logtag
                  ,"updating old "+IntUtils.zeroPad5(l_currVoucher.voucherNo));
            if (!saveCurrentOldToDb()) {
              return false;
            }
          } else {
            FileLogger.debug(logtag,"inserting "
                  +IntUtils.zeroPad5(l_currVoucher.voucherNo));
            VoucherSet l_voucherSet=CompanyManager.activeCompany.journal;
            String l_currentKey=IntUtils.zeroPad5(l_currVoucher.voucherNo);
            // A new voucher is refused when its padded number already exists in the journal, e.g.
            // saving number 42 while "00042" is stored.
            Record l_r=l_voucherSet.store.getByKey(l_currentKey); 
            if (l_r!=null) {
              MessageUtil.showErrorToast(this,"#noins");
              return false;
            }
            FileLogger.debug(logtag,"currVoucher sortkey="
                  +IntUtils.zeroPad5(l_currVoucher.voucherNo));
            // appendFields runs before saveCurrentToDb copies the voucher into the journal. After
            // an insert started from ins, a new empty voucher is prepared and the state is new;
            // after plusCopy, the state is switched to old further down.
            l_currVoucher.appendFields(l_currVoucher,null);
            saveCurrentToDb();
            if (!viewProcessed) {
              insertEmpty();
              markStateNew();
            }
          }

          // currentData is read again because insertEmpty may have replaced it with the new empty
          // voucher.
          l_currVoucher=(Voucher)currentData;
          
          // The origin of a recurring copy loses its recurring flag both in the working set and in
          // the journal. Only the journal object is saved.
          if (recurCopyOriginKey!=null) {
            String l_item=recurCopyOriginKey;
            FileLogger.debug(logtag,"found recurCopyOriginKey="+l_item);
            Voucher l_originVoucher=(Voucher)voucherSet.store.getByKey(l_item);
            l_originVoucher.recurring=false;
            VoucherSet l_voucherSet=CompanyManager.activeCompany.journal;
            l_originVoucher=(Voucher)l_voucherSet.store.getByKey(l_item);
            l_originVoucher.recurring=false;
            l_originVoucher.save();
            recurCopyOriginKey=null;
          }
          scrollToCurrent(l_currVoucher);
          MessageUtil.showSavedToast(this);
          if (viewProcessed) {
            markStateOld();
            viewProcessed=false;
          }
          updateNavVisibility();
          return true;
        } else {
          return false;
        }
      }
    } else {
      FileLogger.debug(logtag,"nogo");
      return false;
    }
  }

  /*
   * copy views to model
   * rebuild item list and scroll to adjusted current
   */
  public final void plusCopy(Record a_dataob,boolean a_runFromLvev) {
    String logtag=TAG+"/lvev_plusCopy";
    // Without a full license, adding stops once the working set holds 99 or more vouchers. ins
    // applies the same limit.
    if (!AppInfo.IS_FULL_LICENSE
        && voucherSet.size2()>=99) {
      MessageUtil.showErrorToast(this,"#more","#onlyfulllic");
      return;
    }
    FileLogger.debug(logtag,"dataob="+a_dataob.getKey());
      
    if (a_dataob instanceof Voucher) {
      FileLogger.debug(logtag,"Voucher found");
      if (isNew()) {
        MessageUtil.showPlainToast(this
              ,StringResources.getString("save")
              ,StringResources.getString("or")
              ,StringResources.getString("cancel")
              ,StringResources.getString("first"));
      } else {
        if (!a_runFromLvev) {
          copyViewsToModel();
        }
        // When called from the row button with unsaved edits, no copy is made. cancel asks the
        // user to confirm discarding the edits instead.
        if ((!a_runFromLvev) && isModified()) {
          cancel(null);
        } else {
          Voucher l_voucher=(Voucher)a_dataob;
          Voucher l_currCopy=l_voucher
                               .copyWith(voucherSet.company);
          int l_entryCount=l_currCopy.entries.size2();
          // Vouchers with fewer than two entries cannot be copied, and an error toast is shown.
          if (l_entryCount<2) {
            MessageUtil.showErrorToast(this,"#notpossible");
            return;
          }
          if (l_currCopy.recurring) {
            recurCopyOriginKey=IntUtils.zeroPad5(l_voucher.voucherNo);
          }
          // The copy takes one more than the store's first voucher number and that voucher's date,
          // e.g. a first voucher numbered 42 gives a copy numbered 43. An empty set gives number
          // 1, month 1, day 1 of the company year.
          l_currCopy.setNumber(
                voucherSet.store.items.size()==0
                ?1
                :((Voucher)voucherSet.store.first()).voucherNo+1);
          l_currCopy.date=voucherSet.store.items.size()==0
                  ?DateUtils.buildDate(voucherSet.company.year,1,1)
                  :((Voucher)voucherSet.store.first()).date;
          l_currCopy.appendFields(l_currCopy,"newVoucher");
          // The copy exists only in the working set until save writes it to the journal.
          // markStateNew marks it as unsaved.
          voucherSet.store.put(l_currCopy);
          voucherSet.reload();
          // The recurring filter is switched off and its icon reset, so the copy and every other
          // voucher are listed.
          recurring=false;
          recurButton.setImageResource(R.drawable.ic_sync_disabled_white_24dp);
          rebuildItemList();
          markStateNew();
          scrollToCurrent(l_currCopy);
          modelToView();
          noteEdit.requestFocus();
          FileLogger.debug(logtag,"end");
        }
      }
    } else {
      // For an entry row, newEntry adds a row to the current voucher right after its current
      // entry, and focus moves to the account field.
      FileLogger.debug(logtag,"Entry found");
      Voucher l_currVoucher=(Voucher)currentData;
      copyViewsToModel();
      VoucherEntry l_ve=newEntry(l_currVoucher);
      rebuildItemList();
      scrollToCurrent(l_ve);
      modelToView();
      accountEdit.requestFocus();
    }
    // Set in every branch so save treats the row as already processed and does not run
    // eokClick again.
    viewProcessed=true;
    FileLogger.debug(logtag,"-");
  }
  
  public void lst(View a_v) {
    FileLogger.debug(TAG+"/lst","x");
    copyViewsToModel();
    // The navigation codes are 0 for fst, 2 for fwd, 3 for bwd and 1 for lst. The views are copied
    // first so checkModification compares the current edits.
    checkModification(new VoucherNavAction(this,1));
  }
  
  public void bwd(View a_v) {
    FileLogger.debug(TAG+"/bwd","x");
    
    copyViewsToModel();
    checkModification(new VoucherNavAction(this,3));
  }
  
  public void fwd(View a_v) {
    FileLogger.debug(TAG+"/fwd","x");
    
    copyViewsToModel();
    checkModification(new VoucherNavAction(this,2));
  }
  
  public void fst(View a_v) {
    FileLogger.debug(TAG+"/fst","x");
    
    copyViewsToModel();
    checkModification(new VoucherNavAction(this,0));
  }
  
  /**
   * Registers an image button as a type-3 FieldBinding with a checked icon and an unchecked icon.
   * A missing view is logged, nothing is added to fieldViews, and null is returned.
   */
  private ImageButton addImageButtonView(int a_res
                                    ,int a_checked,int a_notChecked) {
    String l_logtag=logTag+"/addImageButtonView";
    ImageButton l_view=(ImageButton)findViewById(a_res);
    if (l_view==null) {
      FileLogger.error(l_logtag,"cannot find "
            +a_res
            +" i="+fieldViews.size());
    } else {
      FieldBinding l_viewInfo=new FieldBinding();
      l_viewInfo.type=3;
      l_viewInfo.view=l_view;
      l_viewInfo.checkedRes=a_checked;
      l_viewInfo.uncheckedRes=a_notChecked;
      fieldViews.add(l_viewInfo);
    }
    return l_view;
  }

  @Override
  public final void onCreate(Bundle bundle) {
    final String logtag=TAG+"/onCreate";
    super.onCreate(bundle);
    // The two addTextView calls register display fields, while addEditText returns the editable
    // widgets kept in the public fields.
    className="Voucher";
    setContentView(R.layout.activity_voucher);
    FileLogger.debug(logtag,"start");

    handler=new Handler();

    applyTitle(R.id.tb_voucher,CompanyManager.activeCompany.getTwoLineLabel());
    applyRowColors(R.id.vo_lmain);

    // load field widgets into fieldViews
    // vo_vnum
    addTextView(R.id.vo_vnum);
    // vo_vdate
    addTextView(R.id.vo_vdate);
    // vo_vnote
    noteEdit=addEditText(R.id.vo_vnote);
    // vo_vrecur
    addImageButtonView(R.id.vo_vrecur,R.drawable.ic_sync_black_24dp
        ,R.drawable.ic_sync_disabled_black_24dp);

    // vo_eonum
    addTextView(R.id.vo_eonum);
    // vo_eanum
    accountEdit=addEditText(R.id.vo_eanum);
    // vo_ecrdr
    crdrView=addTextView(R.id.vo_ecrdr);
    // vo_emoney
    amountEdit=addEditText(R.id.vo_emoney);
    // vo_enote
    entryNoteEdit=addEditText(R.id.vo_enote);

    // fvnum
    formLayout=(LinearLayout)findViewById(R.id.vo_flayout);
    formNumberEdit=(EditText)findViewById(R.id.vo_fvnum);
    // fvdate
    formDateEdit=(EditText)findViewById(R.id.vo_fvdate);
    // fvnote
    formNoteEdit=(EditText)findViewById(R.id.vo_fvnote);
    // vo_frecur
    recurButton=(ImageButton)findViewById(R.id.vo_frecur);
    // db_datp
    dateButton=(Button)findViewById(R.id.db_datp);
    recurring=false;

    balanceLayout=(LinearLayout)findViewById(R.id.vo_blayout);
    balanceView=(TextView)findViewById(R.id.vo_balance);

    // Companies with numeric account numbers get a number-only keyboard on the account field. The
    // amount field always accepts decimals.
    if (CompanyManager.activeCompany.numeric) {
      FileLogger.debug(logtag,"v_eanum is numeric");
      accountEdit.setInputType(
          android.text.InputType.TYPE_CLASS_NUMBER);
    }
    amountEdit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
        |android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);

    initViews(R.id.nb_voucher);

    String l_logtag=TAG+"/setSize";
    FileLogger.debug(l_logtag,"x");

    resizeButtons(R.id.nb_voucher);
    applyRowPaddingFixed(8,R.id.vo_lmain);
    applyTextSize(R.id.vo_lmain);

    FileLogger.debug(l_logtag,"-");
    
    int[] l_layouts=new int[] {R.id.vo_root,R.id.vo_lmain};
    ColorTheme.applyBackground(
        this,ColorTheme.mainBackground,l_layouts);
    
    int[] l_texts=new int[] {R.id.vo_vdate,R.id.vo_vnote
        ,R.id.vo_eanum,R.id.vo_emoney,R.id.vo_enote

        ,R.id.vo_fvnum,R.id.vo_fvdate,R.id.vo_fvnote};
    ColorTheme.applyTextColor(this,ColorTheme.fieldTextColor,l_texts);
    ColorTheme.applyBackground(
        this,ColorTheme.fieldBackground,l_texts);
    
    int[] l_labels=new int[] {R.id.vo_vnum,R.id.vo_eonum};
    ColorTheme.applyLabelStyle(
        this,l_labels);
    
    int[] l_buttons=new int[] {R.id.vo_vrecur
        ,R.id.vo_beanum,R.id.vo_eins
        ,R.id.vo_frecur,R.id.vo_fbwd,R.id.vo_ffwd};
    ColorTheme.applyButtonStyle(this,l_buttons);
    
    // The Cr/Dr toggle is a TextView, so it is coloured directly instead of through
    // applyButtonStyle.
    int[] l_crdrButtons=new int[] {R.id.vo_ecrdr};
    for (int l_resId:l_crdrButtons) {
      TextView l_buttonView=(TextView)findViewById(l_resId);
      if (l_buttonView!=null) {
        l_buttonView.setTextColor(ColorTheme.fieldTextColor);
        l_buttonView.setBackgroundColor(ColorTheme.BG_BUTTON);
      }
    }
    
    ColorTheme.applyBackground(
        this,ColorTheme.panelBackground,R.id.vo_flayout);

    VoucherSet l_journal=CompanyManager.activeCompany.journal;
    // This duplicate is the working copy. Nothing is written back to the journal until a save path
    // copies a voucher over.
    voucherSet=l_journal.duplicate(l_journal.company);

    Intent l_i=getIntent();
    // When a caller extra is present, vnum selects the voucher by padded key and eonum selects the
    // entry by key, e.g. vnum 12 and eonum 3 give "00012-0003". Unparsable numbers become 0, and
    // without eonum the voucher's last entry is current.
    String l_caller=l_i.getStringExtra("caller");
    if (l_caller!=null) {
      FileLogger.debug(logtag,"caller="+l_caller);
      String l_vnumString=l_i.getStringExtra("vnum");
      int l_vnum=IntUtils.parseIntOr(0,l_vnumString);
      Record l_searchObj=voucherSet.store.getByKey(IntUtils.zeroPad5(l_vnum));
      setCurrentData(l_searchObj);
      Voucher l_viewObj=(Voucher)l_searchObj; 
      l_vnumString=l_i.getStringExtra("eonum");
      if (l_vnumString!=null) {
        int l_eonum=IntUtils.parseIntOr(0,l_vnumString);
        DataStore l_s=l_viewObj.entries;
        l_searchObj=l_s.store.getByKey(IntUtils.zeroPad5(l_vnum)
            +"-"+IntUtils.zeroPad4(l_eonum));
        l_viewObj.setCurrentEntry((VoucherEntry)l_searchObj);
      } else {
        l_viewObj.setCurrentEntry((VoucherEntry)l_viewObj.entries.store.last());
      }
      markStateOld();
    } else if (currentData==null) {
      Voucher l_viewObj=(Voucher)voucherSet.store.first();
      setCurrentData(l_viewObj);
      l_viewObj.setCurrentEntry((VoucherEntry)l_viewObj.entries.store.last());
      // restore from saved state
      if (bundle!=null) {
        restoreInstanceState(bundle); 
      }
      // A working set that holds only the opening entry starts in the new state.
      if (voucherSet.hasOnlyOpeningEntry()) {
        markStateNew();
      } else {
        markStateOld();
      }
    }

    modelToView();
    
    // The adapter receives only these keys. The state stored here as old is overwritten by
    // scrollToCurrent below, which publishes new or old according to isNew.
    voucherSetKey=TaskRegistry.put(TAG
        ,"passkeyVoucherSet",passerId,voucherSet);
    viewOptionsKey=TaskRegistry.put(TAG
        ,"passkeyVoucherViewOptions",passerId,DEFAULT_VIEW_OPTIONS);
    stateKey=TaskRegistry.put(TAG
        ,PASSKEY_VOUCHER_STATE,passerId,STATE_OLD);

    showEntries=true;

    listView=(ListView)findViewById(R.id.vo_ListView);
    listView.setDivider(null);
    items=new ArrayList<Record>();
    // items is filled before the adapter is created, so the adapter starts with the full list.
    rebuildItemList();
    adapter=new VoucherListAdapter(
        this
        ,voucherSetKey
        ,viewOptionsKey
        ,stateKey
        ,items);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new ItemClickListener(7,this));

    scrollToCurrent(currentData);

    recurCopyOriginKey=null;
    viewProcessed=false;
    
    // The watcher holds the working set, items and adapter, so typing in any of the three form
    // fields refilters the list.
    searchWatcher=new SearchWatcher(
        voucherSet,items,adapter,formNumberEdit,formDateEdit,formNoteEdit);
    formNumberEdit.addTextChangedListener(searchWatcher);
    formDateEdit.addTextChangedListener(searchWatcher);
    formNoteEdit.addTextChangedListener(searchWatcher);
  }
  
  @Override
  public final void onDestroy() {
    super.onDestroy();
    FileLogger.debug(TAG+"/onDestroy","x");
  }
  
  @Override
  public final void markStateNew() {
    super.markStateNew();
    
    // The new state shows the date button and the balance line and hides the search form;
    // markStateOld does the reverse.
    TaskRegistry.reput(STATE_NEW,stateKey);

    dateButton.setVisibility(View.VISIBLE);
    formLayout.setVisibility(View.GONE);
    balanceLayout.setVisibility(View.VISIBLE);
  }
  
  @Override
  public final void markStateOld() {
    super.markStateOld();

    TaskRegistry.reput(STATE_OLD,stateKey);

    dateButton.setVisibility(View.GONE);
    formLayout.setVisibility(View.VISIBLE);
    balanceLayout.setVisibility(View.GONE);
  }

  @Override
  public final void updateNavVisibility() {
    super.updateNavVisibility();
    FileLogger.debug(TAG+"/setVisibility","state old="+isOld());
    super.updateNavVisibility();
    Voucher l_currVoucher=(Voucher)currentData;
    // The sigma button appears only while the voucher is unbalanced, that is, while
    // totalDifference is nonzero.
    View l_unbalanced=sigmaButton;
    long l_balance=l_currVoucher.totalDifference();
    int l_visibility=View.GONE;
    l_unbalanced.setVisibility(l_balance!=0?View.VISIBLE:View.GONE);
    View l_actionView=dateButton;
    // In the old state, the date button is shown only for the voucher whose index is 0. In the new
    // state it stays hidden.
    if (isOld()) {
      if (l_currVoucher.index==0) {
        l_visibility=View.VISIBLE;
      }
    }
    l_actionView.setVisibility(l_visibility);
  }

  /*
   * sets balance view, then extracts data from model into views
   */
  @Override
  public final void modelToView() {
    FileLogger.debug(TAG+"/modelToView","x");
    // The balance line is refreshed only in the new state, showing the "balance" text followed by
    // the grouped totalDifference.
    if (isNew()) {
      Voucher l_viewObj=(Voucher)currentData;
      balanceView.setText(StringResources.getString("balance")
          +" "+MoneyUtils.formatGrouped(CompanyManager.activeCompany
          ,l_viewObj.totalDifference()));
    }
    super.modelToView();
  }
  
  public void fbwdClick(View a_v) {
    String l_logtag=TAG+"/fbwdClick";
    FileLogger.debug(l_logtag,"x");

    clearSearchFields();

    Voucher l_currVoucher=(Voucher)currentData;
    // Direction 1 is passed to jumpMonth. A null result means there is no voucher to jump to, and
    // a toast says so.
    Voucher l_currCopy=voucherSet
            .jumpMonth(l_currVoucher,1);
    
    if (l_currCopy!=null) {
      scrollToCurrent(l_currCopy);
    } else {
      MessageUtil.showPlainToast(this,StringResources.getString("nodata"));
    }
  }
  
  public void ffwdClick(View a_v) {
    String l_logtag=TAG+"/ffwdClick";
    FileLogger.debug(l_logtag,"x");

    clearSearchFields();

    Voucher l_currVoucher=(Voucher)currentData;
    // Same as fbwdClick but with direction 2.
    Voucher l_currCopy=voucherSet
          .jumpMonth(l_currVoucher,2);
    
    if (l_currCopy!=null) {
      scrollToCurrent(l_currCopy);
    } else {
      MessageUtil.showPlainToast(this,StringResources.getString("nodata"));
    }
  }
  
  public void frecurClick(View a_v) {
    String logtag=TAG+"/frecurClick";
    FileLogger.debug(logtag,"x");

    clearSearchFields();

    // Toggling the filter only affects which rows are listed; no voucher changes.
    recurring=recurring?false:true;
    recurButton.setImageResource(recurring
            ?R.drawable.ic_sync_white_24dp
            :R.drawable.ic_sync_disabled_white_24dp);
    
    rebuildItemList();
    // An empty filtered list just refreshes the adapter. Otherwise the store's first voucher
    // becomes current, and if the filter hid it, scrollToCurrent falls back to the last row.
    if (items.size()==0) {
      adapter.notifyDataSetChanged();
    } else {
      scrollToCurrent(voucherSet.store.first());
    }
  }
  
  public final void resetVoucherSet(
          Voucher a_currRecord) {
    final String logtag=TAG+"/resetVoucherSet";
    FileLogger.debug(logtag,"x");
    VoucherSet l_voucherSet=CompanyManager.activeCompany.journal;
    // Unsaved edits are discarded by duplicating the journal again. The new set is reput under
    // voucherSetKey for holders of that key.
    voucherSet=l_voucherSet.duplicate(l_voucherSet.company);
    TaskRegistry.reput(voucherSet,voucherSetKey);
    voucherSet.reload();
    rebuildItemList();
    // The record is looked up by number in the new copy, because the passed object belongs to the
    // discarded copy.
    if (a_currRecord!=null) {
      Voucher l_currentVotoucher=(Voucher)voucherSet.store
          .getByKey(IntUtils.zeroPad5(a_currRecord.voucherNo));
      scrollToCurrent(l_currentVotoucher);
    }
    markStateOld();
    updateNavVisibility();
    FileLogger.debug(logtag,"-");
  }
  
  public void ins(View a_v) {
    String logtag=TAG+"/ins";
    FileLogger.debug(logtag,"x");

    copyViewsToModel();
    // Unsaved edits lead to the cancel confirmation, not to a new voucher.
    if (isModified()) {
      cancel(a_v); 
    } else {
      if (AppInfo.IS_FULL_LICENSE
          || voucherSet.size2()<99) {
        insertEmpty();
      } else {
        MessageUtil.showErrorToast(this,"#more","#onlyfulllic");
      }
    }
    FileLogger.debug(logtag,"-");
  }

  public final void clearSearchFields() {
    String l_ltag=TAG+"/clearSearchFields";
    FileLogger.debug(l_ltag,"x");
    // Nothing is cleared when every search field is empty.
    if (formNumberEdit.length()==0 && formDateEdit.length()==0 && formNoteEdit.length()==0) {
      return;
    }
    // filterEnabled is off while the fields are emptied, so the three setText calls do not each
    // refilter. The list is rebuilt once instead.
    searchWatcher.filterEnabled=false;
    formNumberEdit.setText("");
    formDateEdit.setText("");
    formNoteEdit.setText("");
    rebuildItemList();
    searchWatcher.filterEnabled=true;
    FileLogger.debug(l_ltag,"-");
  }

  /*
   * removes entries without account number, keeping at least one entry
   */
  public final void deleteEmptyEntries() {
    final String logtag=TAG+"/delEmptyEntries";
    FileLogger.debug(logtag,"x");
    Voucher l_currVoucher=(Voucher)currentData;
    // Blank-account entries are removed until one entry would remain. For example, with three
    // blank entries the loop marks the first two, sees 3-2==1 and stops, keeping the third.
    int l_size=l_currVoucher.entries.size2();
    ArrayList<String> l_keys=new ArrayList<String>(l_size);
    int l_deleted=0;
    for (Object l_o:l_currVoucher.entries.store.items) {
      if (l_size-l_deleted==1) {
        break;
      }
      VoucherEntry l_e=(VoucherEntry)l_o;
      if (StringUtils.isBlank(l_e.accountCode)) {
        l_keys.add(l_e.getKey());
        l_deleted++;
      }
    }
    // Keys are gathered during the loop and removed afterwards, so the store is not changed while
    // it is being iterated.
    if (l_deleted>0) {
      for (String l_key:l_keys) {
        l_currVoucher.entries.remove(l_key);
      }
      l_currVoucher.entries.reload();
      rebuildItemList();
      adapter.notifyDataSetChanged();
    }
    FileLogger.debug(logtag,"-");
  }
  
  public final void insertEmpty() {
    final String logtag=TAG+"/insEmpty";
    FileLogger.debug(logtag,"v");

    // The empty voucher comes from createEmpty on the current voucher. Its entries are cleared,
    // and its number and date are set as in plusCopy.
    Voucher currVoucher=((Voucher)currentData).createEmpty();
    
    currVoucher.entries.clearAll();

    // number
    currVoucher.setNumber(
        voucherSet.store.items.size()==0
          ?1
          :((Voucher)voucherSet.store.first()).voucherNo+1);
    // date
    currVoucher.date=voucherSet.store.items.size()==0
          ?DateUtils.buildDate(voucherSet.company.year,1,1)
          :((Voucher)voucherSet.store.first()).date;
    currVoucher.note=StringUtils.toFullWidthSymbols("");
    currVoucher.recurring=false;

    // One new entry gives the empty voucher a row to edit. The voucher lives only in the working
    // set until it is saved.
    newEntry(currVoucher);
    currVoucher.appendFields(currVoucher,"newVoucher");
    voucherSet.store.put(currVoucher);
    voucherSet.reload();
    rebuildItemList();
    markStateNew();
    scrollToCurrent(currVoucher);

    modelToView();
    noteEdit.requestFocus();

    FileLogger.debug(logtag,"-");
  }

  /**
   * Adds an entry right after the voucher's current entry and makes it current. With a current
   * entry numbered 2, the new one is 3 and on the other side of that entry; with none, it is
   * numbered size+1 and keeps its default side.
   */
  public static VoucherEntry newEntry(Voucher a_currVoucher) {
    final String logtag=TAG+"/insEntry";
    FileLogger.debug(logtag,"x");
    VoucherEntry l_currEntry=a_currVoucher.currentEntry();
    FileLogger.debug(logtag,"currVoucher="
    +IntUtils.zeroPad5(a_currVoucher.voucherNo));
    VoucherEntry l_currCopy=new VoucherEntry(a_currVoucher.parent);
    l_currCopy.voucherNum=a_currVoucher.voucherNo;
    l_currCopy.entryNum=(l_currEntry==null)
        ?(a_currVoucher.entries.size2()+1)
        :(l_currEntry.entryNum+1);
    a_currVoucher.insertEntry(l_currCopy);
    if (l_currEntry!=null) {
      FileLogger.debug(logtag,"currEntry="+l_currEntry.getKey());
      l_currCopy.isDebit=!l_currEntry.isDebit();
    }
    a_currVoucher.setCurrentEntry(l_currCopy);

    FileLogger.debug(logtag,"-");
    return l_currCopy;
  }

  public void eanumClick(View a_v) {
    FileLogger.debug(TAG+"/eanumClick","x");
    // Request code 2 returns the chosen account to onActivityResult, which puts it into field 5.
    Intent l_intent=new Intent(this,ActivitySearchAccount.class);
    l_intent.putExtra("type",LedgerEntry.typeCodes2[1]);
    startActivityForResult(l_intent,2);
  }

  public void ecrdrClick(View a_v) {
    FileLogger.debug(TAG+"/ecrdrClick","x");
    // Any text other than "Cr" becomes "Cr", and "Cr" becomes "Dr". The new value goes into field
    // 6.
    String l_text=crdrView.getText().toString();

    setClickValue(
        6
      ,l_text.equals("Cr")?"Dr":"Cr");
  }

  public void eokClick(View a_v) {
    final String logtag=TAG+"/eokClick";
    FileLogger.debug(logtag,"x");
    copyViewsToModel();
    Voucher l_currVoucher=toVoucher(currentData);
    FileLogger.debug(logtag,"currentVoucher="
        +IntUtils.zeroPad5(l_currVoucher.voucherNo));
    VoucherEntry l_currEntry=l_currVoucher.currentEntry();
    FileLogger.debug(logtag,"currentEntry="
        +(l_currEntry!=null?l_currEntry.getKey():"null"));
    // An entry with both debit and credit at zero is rejected before anything else is checked.
    if (l_currEntry!=null && l_currEntry.debitAmount==0
        && l_currEntry.creditAmount==0) {
      FileLogger.debug(logtag,"money is zero");
      MessageUtil.showErrorToast(this,"0","#is","#illegal");
      return;
    }
    // The voucher is compared with its journal copy from getDbData; for a voucher not yet in the
    // journal, that argument is null.
    if (l_currVoucher.isModified(getDbData())) {
      if (!isDateOrderOk()) {
        return;
      }
      // An invalid entry is left as it is without a message.
      if (l_currEntry!=null && l_currEntry.isValid()) {
        long l_balance=l_currVoucher.totalDifference();
        VoucherEntry l_lastEntry=(VoucherEntry)l_currVoucher.entries.store.last();
        FileLogger.debug(logtag,"balance="+l_balance
            +" stateNew="+isNew()
            +" isLastEntry="+(l_lastEntry!=null
                && l_currEntry.getKey().equals(l_lastEntry.getKey())));
        // In the old state with a balanced voucher, the edited row stays current. Otherwise a new
        // opposite-side entry is added for the next amount.
        if (isOld() && l_currVoucher.totalDifference()==0) {
          FileLogger.debug(logtag,"state old and balance 0");
          rebuildItemList();
          scrollToCurrent(l_currVoucher.currentEntry());
        } else {
          FileLogger.debug(logtag,"state new or balance != 0");
          VoucherEntry l_newEntry=newEntry(l_currVoucher);
          rebuildItemList();
          scrollToCurrent(l_newEntry);
        }
        modelToView();
        accountEdit.requestFocus();
      }
    } else {
      MessageUtil.showPlainToast(this,StringResources.getString("nomodif"));
    }
    FileLogger.debug(logtag,"end");
  }

  public void lvev_plusClick(View a_v) {
    final String logtag=TAG+"/lvev_plusClick";
    // The clicked button sits inside its list row, so the parent view gives the position. A
    // negative position means the row was not found.
    int l_position=listView.getPositionForView((View)a_v.getParent());
    FileLogger.debug(logtag,"position="+l_position);
    if (l_position>=0) {
      Record l_record=items.get(l_position);
      if (l_record!=null) {
        clearSearchFields();
        plusCopy(l_record,false);
      }
    }
    FileLogger.debug(logtag,"-");
  }

  @Override
  public final void resetCurrentData() {
    final String logtag=TAG+"/resetCurrentData";
    FileLogger.debug(logtag,"x");
    FileLogger.debug(logtag,"current="
        +currentData.getKey());
    
    // In the new state, the store's first voucher is removed by its padded number. In the old
    // state, the current voucher is restored from its journal copy; if there is no such copy, this
    // is only logged.
    if (isNew()) {
      Voucher l_currCopy=
          (Voucher)voucherSet.store.first();
      voucherSet.remove(IntUtils.zeroPad5(l_currCopy.voucherNo));
    } else {
      Record l_original=getDbData();
      Record l_cvData=currentData;
      if (l_original == null) {
        FileLogger.debug(logtag,"cannot find dataob for "+l_cvData.getKey());
      } else {
        l_cvData.copyFrom(l_original);
      }
    }
    
    scrollToCurrent(voucherSet.store.first());
    markStateOld();
    rebuildItemList();
    voucherSet.reload();
    
    modelToView();
  }

  public void rowDelClick(View a_v) {
    String logtag=TAG+"/rowDelClick";
    Voucher l_currVoucher=toVoucher(currentData);

    VoucherEntry l_currEntry=l_currVoucher.currentEntry();
    FileLogger.debug(logtag,"currEntry="+l_currEntry.getKey());
    RecordList l_s=l_currVoucher.entries.store;
    // After deletion the next entry becomes current, or the previous one when the deleted entry
    // was last.
    VoucherEntry l_nextCurrent=(VoucherEntry)l_s.getNext(l_currEntry.getKey());
    if (l_nextCurrent==null) {
      FileLogger.debug(logtag,"fwd null -> bwd");
      l_nextCurrent=(VoucherEntry)l_s.getPrevious(l_currEntry.getKey());
    } else {
      FileLogger.debug(logtag,"fwd found");
    }
    copyViewsToModel();

    String l_ltag=Voucher.TAG+"/delCurrentEntry";
    String l_currKey=l_currVoucher.currEntryKey;
    // The entry is removed by the voucher's currEntryKey after the form is copied into the model.
    if (l_currKey==null) {
      FileLogger.error(l_ltag,"currEntryKey is null");
    } else {
      l_currVoucher.entries.remove(l_currKey);
      l_currVoucher.entries.reload();
    }
    // If the only entry was deleted, a new blank entry is added so the voucher still has a row to
    // show.
    if (l_nextCurrent==null) {
      l_nextCurrent=newEntry(l_currVoucher);
    }
    rebuildItemList();
    scrollToCurrent(l_nextCurrent);
    
    modelToView();
    
    FileLogger.debug(logtag,"-");
  }

  public final void rebuildItemList() {
    String logtag=TAG+"/rebuildItemList";

    // The list is cleared and refilled in place. Each voucher is followed directly by its entries
    // in store order, and non-recurring vouchers are skipped while the filter is on.
    items.clear();
    
    FileLogger.debug(logtag,"populating itemList");
    
    for (Object l_r:voucherSet.store.items) {
      Voucher l_vo=(Voucher)l_r;
      if (recurring && !l_vo.recurring) {
        continue;
      }
      items.add(l_vo);
      if (showEntries) {
        DataStore l_s=l_vo.entries;
        if (l_s!=null) {
          for (Object l_e:l_s.store.items) {
            items.add((Record)l_e);
          }
        }
      }
    }
    FileLogger.debug(logtag
        ,"size="+Integer.toString(items.size()));
  }
  
  @Override
  public void menu(View a_v) {
    final String l_logtag=TAG+"/menu";
    FileLogger.debug(l_logtag,"x");

    copyViewsToModel();

    // The four choices are handled by MenuActionHandler with code 3, which receives the chosen
    // index.
    ArrayList<CharSequence> l_menuList=new ArrayList<CharSequence>(4);
    l_menuList.add("Export csv");
    l_menuList.add("Import csv");
    l_menuList.add(MessageUtil.joinMessage(StringResources.getString("copy")
        ,StringResources.getString("vouchers")));
    l_menuList.add(MessageUtil.joinMessage(StringResources.getString("delete")
        ,StringResources.getString("vouchers")));
        
    DialogUtil.showChoiceDialog(this
        ,null
        ,l_menuList
        ,new MenuActionHandler(this,this
              ,l_logtag,3));
  }

  @Override
  public final void importCsvFromUri(Uri a_uri) {
    final String logtag=TAG+"/importCsvFromUri";
    FileLogger.debug(logtag,"x uri="+a_uri.toString());
    VoucherSet l_voucherSet=voucherSet;
    AccountTree l_accountTree=CompanyManager.activeCompany.ledger;
    final String l_ltag=VoucherSet.TAG+"/importCsv";
    FileLogger.debug(l_ltag,"x");
    // The import builds a separate set, and the active company's journal is replaced only if every
    // line parses and every account exists.
    ArrayList l_lines=FileUtils.readLines(this,null,a_uri);
    VoucherSet l_newSet=new VoucherSet(l_voucherSet.company);
    FileLogger.debug(l_ltag,"processing "+l_lines.size()+" lines");
    Voucher l_voucher=null;
    int l_lineNo=0;
    int l_voucherCount=0;
    int l_entryCount=0;
    boolean l_failed=false;
    for (Object l_o:l_lines) {
      String l_line=(String)l_o;
      l_lineNo++;
      // Lines shorter than three characters, "#" comments and lines not starting with V or E are
      // skipped without an error.
      if (l_line.length()<3 || l_line.startsWith("#")) {
        continue;
      }
      boolean l_isVoucher=l_line.startsWith("V");
      boolean l_isEntry=l_line.startsWith("E");
      if (!l_isVoucher && !l_isEntry) {
        continue;
      }
      FileLogger.debug(l_ltag,l_lineNo+" "+l_line);
      String[] l_fields=StringUtils.splitCsv(l_line);
      // A voucher line must have exactly 4 CSV fields and an entry line exactly 7 and follow a
      // voucher line; anything else stops the whole import.
      if (l_isVoucher && l_fields.length!=4 || l_isEntry && (l_fields.length!=7 || l_voucher==null)) {
        MessageUtil.showErrorToast(this
            ,StringResources.getString("line")
            ,String.valueOf(l_lineNo)
            ,StringResources.getString("illegal"));
        FileLogger.debug(l_ltag,"");
        l_failed=true;
        break;
      }
      StringBuilder l_buf=new StringBuilder();
      if (l_isVoucher) {
        // A voucher is added to the new set only when the next voucher line starts or the input
        // ends, so its entries are attached first.
        if (l_voucher!=null) {
          l_newSet.store.add(l_voucher);
        }
        // Vouchers are numbered by their order in the file, not by any number in the CSV, e.g. the
        // second V line becomes "v i2|d" followed by the ISO date and "|n" with the note.
        l_voucherCount++;
        l_buf.append("v i");
        l_buf.append(l_voucherCount);
        l_buf.append("|d");
        l_buf.append(DateUtils.formatIso(
            DateUtils.parse(l_fields[2],DateUtils.csvDateFormat)));
        l_buf.append("|n");
        l_buf.append(l_fields[3]);
        FileLogger.debug(l_ltag,"parseline="+l_buf.toString());
        l_voucher=new Voucher(l_voucherSet.company);
        l_voucher.parseDataLine(l_buf.toString());
        l_voucher.appendFields(l_voucher,null);
        if (!l_voucher.hasErrors()) {
          // The entry counter restarts for each voucher, so its entries are numbered 1, 2, 3 under
          // that voucher's import number.
          l_entryCount=0;
          continue;
        }
        MessageUtil.showErrorToast(this
            ,StringResources.getString("line")
            ,String.valueOf(l_lineNo)
            ,l_voucher.toText(this));
      } else {
        // For example, the first entry of the second voucher becomes "e v2|o1|a" followed by the
        // account, "|d" and "|c" with the amounts parsed for the company, and "|n" with the note.
        l_entryCount++;
        l_buf.append("e v");
        l_buf.append(l_voucherCount);
        l_buf.append("|o");
        l_buf.append(l_entryCount);
        l_buf.append("|a");
        l_buf.append(l_fields[3]);
        l_buf.append("|d");
        l_buf.append(MoneyUtils.parseAmount(l_voucherSet.company,l_fields[4]));
        l_buf.append("|c");
        l_buf.append(MoneyUtils.parseAmount(l_voucherSet.company,l_fields[5]));
        l_buf.append("|n");
        l_buf.append(l_fields[6]);
        FileLogger.debug(l_ltag,"parseline="+l_buf.toString());
        FileLogger.debug(l_ltag,"parseline="+l_buf.toString());
        VoucherEntry l_entry=new VoucherEntry(l_voucherSet.company);
        l_entry.parseDataLine(l_buf.toString());
        l_entry.appendFields(l_entry,null);
        if (!l_entry.hasErrors()) {
          l_voucher.entries.store.add(l_entry);
          continue;
        }
        MessageUtil.showErrorToast(this
            ,StringResources.getString("line")
            ,String.valueOf(l_lineNo)
            ,l_entry.toText(this));
      }
      // A line that fails to parse shows its number and the record's error text, then stops the
      // import.
      l_failed=true;
      break;
    }
    if (!l_failed) {
      if (l_voucher!=null) {
        l_newSet.store.add(l_voucher);
      }
      // checkAccounts returns null when every account is found. Otherwise the missing number is
      // reported and the journal is left unchanged.
      String l_missing=l_accountTree.checkAccounts(l_newSet);
      if (l_missing==null) {
        l_newSet.onBeforeReset();
        l_newSet.reload();
        Company l_company=l_voucherSet.company;
        FileLogger.debug(Company.TAG+"/setVoucherSet","x");
        // The company's journal is replaced by the imported set and saved asynchronously, and
        // restartActivity reloads the screen from it.
        l_company.journal=l_newSet;
        CompanyManager.companySet.saveAsync(l_voucherSet.company);
        FileLogger.debug(l_ltag,"-");
        restartActivity(this,ActivityVoucher.class);
      } else {
        MessageUtil.showErrorToast(this
            ,StringResources.getString(ANUM)
            ,l_missing
            ,StringResources.getString(NOT_FOUND)
            ,StringResources.getString(FROM_VOUCHERS));
        l_failed=true;
      }
    }
    if (l_failed) {
      FileLogger.debug(logtag,"errors found");
    }
    FileLogger.debug(logtag,"-");
  }

  public final boolean saveCurrentOldToDb() {
    String logtag=ActivityVoucher.TAG+"/saveCurrentOldToDb";
    FileLogger.debug(logtag,"v");

    boolean l_rc=true;
    Voucher l_voucher=(Voucher)currentData;
    VoucherEntry l_ve=l_voucher.currentEntry();

    Voucher l_dbVoucher=(Voucher)getDbData();
    // A null journal copy means the voucher was never stored, and the user is told to save or
    // cancel first.
    if (l_dbVoucher==null) {
      MessageUtil.showErrorToast(this,"#save","#or","#cancel","#first");
      l_rc=false;
    } else {
      // The date, note and recurring flag are copied into the journal voucher. Its entries are
      // then replaced by copies owned by its parent, so the journal does not share entry objects
      // with the working copy.
      l_dbVoucher.date=l_voucher.date;
      l_dbVoucher.note=StringUtils.toFullWidthSymbols(l_voucher.note);
      l_dbVoucher.recurring=l_voucher.recurring;
      l_dbVoucher.setCurrentEntry(l_ve);

      DataStore l_s=l_voucher.entries;
      l_dbVoucher.entries.clearAll();
      for (Object l_r:l_s.store.items) {
        Record l_e=(Record)l_r;
        l_dbVoucher.entries.insert(l_e.copyWith(l_dbVoucher.parent));
      }
      
      l_dbVoucher.save();
    }
    return l_rc;
  }

  public final void saveCurrentToDb() {
    final String logtag=ActivityVoucher.TAG+"/saveCurrentToDb";
    FileLogger.debug(logtag,"v");
    // Old vouchers are updated in place. New ones are copied with copyWith and inserted into the
    // journal, and then the working voucher's save runs.
    if (isOld()) {
      saveCurrentOldToDb();
    } else {
      Voucher l_voucher=(Voucher)currentData;
      VoucherSet l_journal=CompanyManager.activeCompany.journal;
      Voucher l_copy=l_voucher.copyWith(l_voucher.parent);
      FileLogger.debug(VoucherSet.TAG+"/insert","x");
      l_journal.insert(l_copy);
      l_voucher.save();
    }
    
    FileLogger.debug(logtag,"-");
  }

  public final boolean isDateOrderOk() {
    String logtag=ActivityVoucher.TAG+"/isDateOrderOk";
    FileLogger.debug(logtag,"v");
	  
    Voucher l_currVoucher=(Voucher)currentData;
    // The voucher that findNext returns for the current key is the lower bound. For example, if it
    // is dated the 10th of a month, a current date of the 9th of that month is rejected.
    String l_prevKey=IntUtils.zeroPad5(l_currVoucher.voucherNo);
    Voucher l_prevVoucher=(Voucher)(voucherSet
        .findNext(l_prevKey));
    if (l_prevVoucher!=null) {
      FileLogger.debug(logtag,"prevVoucher found "
          +IntUtils.zeroPad5(l_prevVoucher.voucherNo));
      FileLogger.debug(logtag
          ,"currdate="+DateUtils.formatIso(l_currVoucher.date)
          +" prevdate="+DateUtils.formatIso(l_prevVoucher.date));
      if (l_currVoucher.date.compareTo(l_prevVoucher.date)<0) {
        FileLogger.debug(logtag,"date order illegal");
        MessageUtil.showErrorToast(this,"#datorder","#illegal");
        return false;
      }
    }
    return true;
  }

  public void sigmaClick(View a_v) {
    final String logtag=TAG+"/sigma";
    FileLogger.debug(logtag,"x");

    Voucher l_currVoucher=(Voucher)currentData;
    VoucherEntry l_currEntry=l_currVoucher.currentEntry();
    AccountTree l_accountTree=l_currVoucher.parent.ledger;
    String l_sigmaNum=accountEdit.getText().toString();
    FileLogger.debug(logtag,"sigmanum="+l_sigmaNum);
    // A blank account field is filled with the ledger account at index 3. If none exists, an error
    // toast is shown and nothing else happens.
    if (StringUtils.isBlank(l_sigmaNum)) {
      l_sigmaNum=l_accountTree.getNumberByIndex(3);
      if (l_sigmaNum==null) {
        FileLogger.debug(logtag,"cannot find sigma account");
        MessageUtil.showErrorToast(this
            ,StringResources.getString("sigmaacc")
            ,StringResources.getString("notfound"));
        return;
      } else {
        accountEdit.setText(l_sigmaNum);
      }
    }
    
    copyViewsToModel();
    
    deleteEmptyEntries();
    
    if (!isDateOrderOk()) {
      return;
    }

    // With no current entry, a new one balances the voucher: a totalDifference of -500 gives a
    // debit of 500, while a difference of 500 gives a credit of 500.
    if (l_currEntry==null) {
      l_currEntry=new VoucherEntry(l_currVoucher.parent);
      String logtag2=Voucher.TAG+"/addSigma";
      FileLogger.debug(logtag2,"x");
      
      l_currEntry.voucherNum=l_currVoucher.voucherNo;
      l_currEntry.entryNum=l_currVoucher.entries.size2()+1;
      l_currEntry.accountCode=StringUtils.toFullWidthSymbols(l_sigmaNum);
      long l_balance=l_currVoucher.totalDifference();
      if (l_balance<0) {
        l_currEntry.debitAmount=0-l_balance;
        l_currEntry.isDebit=true;
      } else {
        l_currEntry.creditAmount=l_balance;
        l_currEntry.isDebit=false;
      }
      l_currVoucher.entries.insert(l_currEntry);
      FileLogger.debug(logtag2,"-");
    } else {
      String logtag2=Voucher.TAG+"/updateSigma";
      FileLogger.debug(logtag2,"x");
      
      // An existing entry has its amounts cleared before totalDifference is read. This removes its
      // old amounts from the difference before the balancing amount is written back.
      l_currEntry.debitAmount=0;
      l_currEntry.creditAmount=0;
      long l_balance=l_currVoucher.totalDifference();
      if (l_balance<0) {
        l_currEntry.debitAmount=0-l_balance;
        l_currEntry.isDebit=true;
      } else {
        l_currEntry.creditAmount=l_balance;
        l_currEntry.isDebit=false;
      }
      FileLogger.debug(logtag2,"-");
    }

    rebuildItemList();
    scrollToCurrent(l_currEntry);

    // The balanced voucher is written to the journal at once, and a new empty voucher is prepared.
    saveCurrentToDb();
    insertEmpty();

    FileLogger.debug(logtag,"x");
  }

  public final void scrollToCurrent(Record a_viewObj) {
    final String logtag=TAG+"/setCurrent";

    FileLogger.debug(logtag
        ,"for "+a_viewObj.getKey()
        +" itemList.size="+Integer.toString(items.size()));

    // determine entry and voucher pointers
    VoucherEntry l_currEntry;
    Voucher l_currVoucher;
    // A Voucher keeps its own current entry. For an entry, its voucher is found in the working set
    // by padded voucherNum.
    if (a_viewObj instanceof Voucher) {
      l_currVoucher=(Voucher)a_viewObj;
      l_currEntry=l_currVoucher.currentEntry();
    } else { // VoucherEntry
      l_currEntry=(VoucherEntry)a_viewObj;
      String l_searchKey=IntUtils.zeroPad5(l_currEntry.voucherNum);
      l_currVoucher=(Voucher)voucherSet.store.getByKey(l_searchKey);
    }

    VoucherSet l_vset=voucherSet;
    String l_vsetTag=VoucherSet.TAG+"/setCurrentVoucher";
    if (l_currVoucher!=null) {
      // The set's name records the padded number of the current voucher.
      l_vset.name=IntUtils.zeroPad5(l_currVoucher.voucherNo);
      FileLogger.debug(l_vsetTag,"currentVoucherKey="+l_vset.name);
    }
    l_currVoucher.setCurrentEntry(l_currEntry);
    setCurrentData(l_currVoucher);
    // clear the current entry of the previously shown voucher
    Record l_prevVoucher=previousData;
    // The previous voucher's current entry is cleared only when it is a different voucher, so
    // moving between entries of one voucher keeps the selection.
    if ((l_prevVoucher!=null)) {
      Voucher l_pv=(Voucher)l_prevVoucher;
      if (!IntUtils.zeroPad5(l_pv.voucherNo)
          .equals(IntUtils.zeroPad5(l_currVoucher.voucherNo))) {
        l_pv.setCurrentEntry(null);
      }
    }
    String l_state;
    // The state is published after every move, so the adapter draws the current row as new or old.
    l_state=isNew()
      ?STATE_NEW
      :STATE_OLD;
    TaskRegistry.reput(l_state,stateKey);
    modelToView();
    adapter.notifyDataSetChanged();

    // determine current record list index, last row if not found
    int l_currentNdx=items.size()-1;
    // Only voucher rows are matched, so an entry scrolls to its voucher's row. The search starts
    // from the last row as a fallback.
    for (int i=0;i<items.size();i++) {
      Record l_item=items.get(i); // voucher or entry object
      if (l_item != null) {
        if (l_item instanceof Voucher) {
          Voucher l_vo = (Voucher) l_item;
          if (IntUtils.zeroPad5(l_currVoucher.voucherNo)
              .equals(IntUtils.zeroPad5(l_vo.voucherNo))) {
            l_currentNdx=i;
            break;
          }
        }
      }
    }

    int l_dyOfCenter;
    int l_height=listView.getHeight();
    FileLogger.debug(logtag,"lvheight="+l_height);

    if (l_height>0) {
      // The row is placed about mid-height, less 14 dp. For a height of 801, integer halving gives
      // 400, adding 0.5f and truncating keeps 400, and ScreenUtil.toPixels(14) is then subtracted.
      // A list not yet laid out uses offset 0.
      l_dyOfCenter=(int)(l_height/2+0.5f)-ScreenUtil.toPixels(14);
    } else {
      l_dyOfCenter=0;
    }
    FileLogger.debug(logtag,"offset="+l_dyOfCenter);
    
    listView.smoothScrollToPositionFromTop(l_currentNdx,l_dyOfCenter,0);
    FileLogger.debug(logtag
        ,"end itemList.size="+Integer.toString(items.size()));
  }

  @Override
  public final void onActivityResult(int a_requestCode,int a_resultCode,Intent a_data) {
    super.onActivityResult(a_requestCode,a_resultCode,a_data);

    String l_result=this.handleActivityResult(a_requestCode,a_resultCode,a_data);
    String logtag=TAG+"/onActivityResult";
    switch (a_requestCode) {
      // Request code 3 returns a company key. Its journal is loaded asynchronously, and
      // ConfirmDeleteAction with code 1 handles the copy into the active company.
      case 3:
          if (l_result!=null) {
            String proctag=TAG+"/copyVouchers";
            FileLogger.debug(proctag,"x");
            Company l_companyFrom=CompanyManager.companySet.findCompany(l_result);
            Company l_companyTo=CompanyManager.activeCompany;
            FileLogger.debug(proctag,"from "+l_companyFrom.getKey()
                +" to "+l_companyTo.getKey());
            CompanyManager.companySet.populateAsync(l_companyFrom
                ,new ConfirmDeleteAction(this,proctag
                      ,l_companyTo,l_companyFrom,this
                      ,1));
            FileLogger.debug(proctag,"-");
          }
        break;

      // A search result without a "click" extra is a voucher key to show. A "copy" result takes
      // the original voucher out of the registry by passerkey and copies it.
      case 1:
        if (l_result!=null) {
          String l_type=a_data.getStringExtra("click");
          clearSearchFields();
          if (l_type==null) {
            String l_sl=TAG+"/searchResult";
            FileLogger.debug(l_sl,"key="+l_result);
            Voucher l_r=(Voucher)voucherSet.store.getByKey(l_result);
            if (l_r!=null) {
              scrollToCurrent(l_r);
            } else {
              FileLogger.debug(l_sl,"cannot find key="+l_result);
            }
          } else if ("copy".equals(l_type)) {
            if (isNew()) {
              MessageUtil.showPlainToast(this
                    ,StringResources.getString("save")
                    ,StringResources.getString("or")
                    ,StringResources.getString("cancel")
                    ,StringResources.getString("first"));
            } else {
              String l_resultPasserkey=a_data
                  .getStringExtra("passerkey");
              if (l_resultPasserkey!=null) {
                Voucher l_originalVoucher=
                (Voucher)TaskRegistry.removeItem(l_resultPasserkey);
                // The original is scrolled to, and marked as a recurring origin, only when its
                // date falls in its company's year. The copy is made in either case.
                if (DateUtils.getYear(l_originalVoucher.date)
                    == l_originalVoucher.parent.year) {
                  if (l_originalVoucher.recurring) {
                    recurCopyOriginKey=l_result;
                  }
                  scrollToCurrent(l_originalVoucher);
                } else {
                  FileLogger.debug(logtag,"voucher from different year");
                }
                plusCopy(l_originalVoucher,true);
              } else {
                FileLogger.error(logtag,"passerKey not found");
              }
            }
          }
        }
        break;

      // The account picked through eanumClick is put into field 5.
      case 2:
        if (l_result!=null) {
          setClickValue(5,l_result);
        }
        break;
        
      // Request code 51 is accepted and ignored; any other code is only logged.
      case 51:
        break;

      default:
        FileLogger.debug(logtag,"illegal requestCode");
    }
  }

  public void vdateplusClick(View a_v) {
    final String l_logtag=TAG+"/vdateplusClick";
    FileLogger.debug(l_logtag,"x");
    Voucher l_currVoucher=(Voucher)currentData;
    // The next day after the voucher's date is put into field 1.
    Date l_date=DateUtils.addDays(l_currVoucher.date,1);
    setClickValue(1,DateUtils.formatIso(l_date));
  }

  public void vrecurClick(View a_v) {
    final String l_logtag=TAG+"/vrecurClick";
    FileLogger.debug(l_logtag,"x");
    Voucher l_currVoucher=(Voucher)currentData;
    // The inverse of the voucher's recurring flag is put into field 3 in its stored string form.
    setClickValue(3
          ,BooleanUtils.toDbString(!l_currVoucher.recurring));
  }

  public void vdateClick(View a_v) {
    String l_logtag=TAG+"/vdateClick";
    FileLogger.debug(l_logtag,"x");
    
    Voucher l_currVoucher=(Voucher)currentData;
    // The voucher from findNext sets the earliest allowed date, and the one from findPrevious sets
    // the latest. Without them, the range is month 1, day 1 up to the end of the voucher's year.
    Voucher l_previousVoucher=(Voucher)voucherSet
            .findNext(IntUtils.zeroPad5(l_currVoucher.voucherNo));
    Date l_startDate;
    if (l_previousVoucher==null) {
      Calendar l_cal=Calendar.getInstance();
      l_cal.setTime(l_currVoucher.date);
      l_cal.set(Calendar.DAY_OF_MONTH,1);
      l_cal.set(Calendar.MONTH,Calendar.JANUARY);
      l_startDate=l_cal.getTime();
    } else {
      l_startDate=l_previousVoucher.date;
    }

    Voucher l_nextVoucher=(Voucher)voucherSet
        .findPrevious(IntUtils.zeroPad5(l_currVoucher.voucherNo));
    Date l_endDate;
    if (l_nextVoucher==null) {
      Calendar l_cal=Calendar.getInstance();
      l_cal.setTime(l_currVoucher.date);
      l_cal.set(Calendar.DAY_OF_MONTH,31);
      l_cal.set(Calendar.MONTH,Calendar.DECEMBER);
      // With no newer voucher, the upper bound is December 31 of the voucher's year.
      l_cal.set(Calendar.YEAR,DateUtils.getYear(l_currVoucher.date));
      l_endDate=l_cal.getTime();
    } else {
      l_endDate=l_nextVoucher.date;
    }

    Date l_defDate=DateUtils.addDays(l_currVoucher.date,1);

    FileLogger.debug(l_logtag
        ,"startDate="+DateUtils.formatIso(l_startDate)
        +" endDate="+((l_endDate==null)
                           ?"null"
                           :DateUtils.formatIso(l_endDate))
        +" defDate="+DateUtils.formatIso(l_defDate));
    
    // When both bounds are the same date, no other date is possible and an error toast is shown.
    if ((l_endDate!=null) && l_startDate.equals(l_endDate)) {
      MessageUtil.showErrorToast(this,StringResources.getString("notpossible"));
    } else {
      String l_message=MessageUtil.joinMessage(
              StringResources.getString("voucher")
              ,StringResources.getString("date"));
      // The dialog offers the next day as its default and limits the choice to the range between
      // the two bounds.
      DateRangeValidator l_validater=new DateRangeValidator(
          this,l_message,l_defDate,l_startDate,l_endDate
          ,l_startDate,l_endDate);
      DialogUtil.showDateDialog(this,l_validater);
    }
  }

  @Override
  public final Record getDbData() {
    FileLogger.debug(ActivityVoucher.TAG+"/getDbDataob","x");
    // The journal copy is found by the key of currentData. It is null for a voucher that exists
    // only in the working set.
    VoucherSet l_voucherSet=CompanyManager.activeCompany.journal;
    Record l_newDataob=l_voucherSet
          .store.getByKey(currentData.getKey());
    return l_newDataob;
  }
}
