/*
 * Runs the chart-of-accounts screen of the active company, with a scrolling list of every ledger
 * entry and a form for the entry held in currentData. onCreate builds a working tree, accountSet,
 * from CompanyManager.activeCompany.ledger, copies its entries into items for the list adapter,
 * and registers the tree and the current entry in TaskRegistry under two passkeys. Updating,
 * inserting, moving and importing act on the company ledger itself, so afterwards resetAccountSet
 * or resetAndSave rebuild accountSet and the list from it. An insert runs in stages: ins works out
 * which entry types may follow the current row and hands them to AccountSwitchCallback, the static
 * insertAccount places the new entry in accountSet as a new record, and save writes it into the
 * ledger.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantazo.R;

import listeners.ItemClickListener;

import java.util.ArrayList;

import app.ledger.AccountTree;
import app.ledger.CompanyManager;
import app.ledger.Company;
import app.ledger.DataLine;
import app.ledger.DataStore;
import app.ledger.LedgerEntry;
import app.ledger.Record;
import app.ledger.RecordList;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.ledger.VoucherSet;

import tasks.RunnableDispatcher;

import app.ui.AccountChartAdapter;
import app.ui.AccountLoadCallback;
import app.ui.AccountSwitchCallback;
import app.ui.ColorTheme;
import app.ui.ConfigTask;
import app.ui.ConfirmDeleteAction;
import app.ui.DialogUtil;
import app.ui.MenuActionHandler;
import app.ui.MessageUtil;
import app.ui.OptionSelectListener;
import app.ui.ScreenUtil;
import app.ui.StringResources;
import app.ui.TaskRegistry;

import app.util.BooleanUtils;
import app.util.FileLogger;
import app.util.FileUtils;
import app.util.IntUtils;
import app.util.MoneyUtils;
import app.util.StringUtils;


/**
 * Edits one ledger entry at a time while showing the whole chart; currentData from the base class
 * is cast to LedgerEntry throughout.
 */
public class ActivityAccount extends BaseDataActivity
{
  /**
   * Prefix for every log code in this class, such as TAG + "/save".
   */
  public  static final String TAG = FileLogger.simpleName(ActivityAccount.class.getName());
  
  
  public EditText nameEdit;
  public TextView numberView;
  
  public TextView specView;
  public TextView specLabelView;
  public TextView moreView; 
  
  /**
   * Flipped by moreClick and reset to false in onCreate; updateNavVisibility uses it to show or
   * hide the print and special-code rows and, for accounts only, the debit/credit row.
   */
  public boolean expanded;
  public LinearLayout debitCreditLayout;
  public LinearLayout printLayout;
  
  
  /**
   * Working tree built by createSubtree from the company ledger; resetAccountSet replaces it, and
   * rebuildItemList copies its store into items.
   */
  public AccountTree accountSet;
  /**
   * Key returned by TaskRegistry.put in onCreate; resetAccountSet re-registers each new tree under
   * the same key, which the adapter and the search screen were given.
   */
  public String passkeyAccountSet;

  /**
   * Key for the current entry; setCurrentAccount re-registers each newly selected entry under it,
   * and the adapter compares against it.
   */
  public String passkeyAccount;
  public Handler handler;
  
  public ListView accountList;
  /**
   * Backing list handed to the adapter in onCreate; rebuildItemList clears and refills this same
   * instance so the adapter keeps the list it was given.
   */
  public ArrayList items;
  public AccountChartAdapter adapter;


  /**
   * Places newAccount straight after currentAccount in accountSet, choosing its subIndex, rank,
   * level and number from its type, then selects it; any rejected combination shows a toast,
   * resets the current data and returns before anything is inserted.
   */
  public static void insertAccount(ActivityAccount account, LedgerEntry currentAccount, LedgerEntry newAccount, LedgerEntry nextAccount)
  {
    String code = TAG + "/insTypeset";

    currentAccount.appendFields(currentAccount, "currentAccount");
    newAccount.appendFields(newAccount, "newAccount");
    if (nextAccount != null)
    {
      nextAccount.appendFields(nextAccount, "nextAccount");
    }

    // The new entry takes the sort position one past the current one; for example, current
    // subIndex 40 gives 41, and if the next entry already has 41 there is no gap.
    int subIndex = currentAccount.subIndex + 1;
    
    // no room before the next account: renumber first
    if (nextAccount != null && subIndex >= nextAccount.subIndex)
    {
      FileLogger.debug(code, "renum...");
      // resetAndSave reloads the ledger and rebuilds accountSet, so the old currentAccount and
      // nextAccount objects are no longer in the tree; both are fetched again from the entry
      // resetAndSave selected.
      account.resetAndSave();
      currentAccount = (LedgerEntry) account.currentData;
      if (account.accountSet.isLast(currentAccount))
      {
        nextAccount = null;
      }
      else
      {
        DataStore set = account.accountSet;
        nextAccount = (LedgerEntry) set.store.getNext(currentAccount.getLookupKey());
      }
      subIndex = currentAccount.subIndex + 1;
      FileLogger.debug(code, "renum ok");
    }

    newAccount.subIndex = subIndex;

    // Accounts take rank and level from the nearest preceding entry found by findBackward with
    // 'G'.
    if (newAccount.isAccount())
    {
      LedgerEntry parent = account.accountSet.findBackward(currentAccount, 'G');
      newAccount.rank = parent.subIndex;
      newAccount.level = parent.level;

      AccountTree set = account.accountSet;
      String acode = AccountTree.TAG + "/getNextFreeAnum";
      String anum;
      // A number is generated only when the parent company's numeric flag is set; otherwise the
      // value stays empty and save later reads whatever the user typed into the number field,
      // which updateNavVisibility leaves editable for new entries.
      if (currentAccount.parent.numeric)
      {
        FileLogger.debug(acode, "currentAccount=" + currentAccount.getLookupKey());
        if (currentAccount.isAccount())
        {
          // After an account, the current number parsed with fallback 0 goes to generateFreeKey;
          // text 1000 passes 1000.
          anum = set.generateFreeKey(IntUtils.parseIntOr(0, currentAccount.text));
        }
        else
        {
          // After a non-account, the next 'A' entry is tried first with its number minus 10 (next
          // account 1200 passes 1190); if that entry is not an account, the previous account's
          // number is used, and with neither the number stays empty.
          LedgerEntry forward = set.findForward(currentAccount, 'A');
          if (forward != null)
          {
            if (forward.isAccount())
            {
              anum = set.generateFreeKey(IntUtils.parseIntOr(0, forward.text) - 10);
            }
            else
            {
              LedgerEntry backward = set.findBackward(currentAccount, 'A');
              if (backward.isAccount())
              {
                anum = set.generateFreeKey(IntUtils.parseIntOr(0, backward.text));
              }
              else
              {
                anum = "";
              }
            }
          }
          else
          {
            anum = "";
          }
        }
      }
      else
      {
        anum = "";
      }
      newAccount.setValue(anum);
    }
    else
    {
      newAccount.setValue("");
      // Groups take their rank from the parent one level up; subtotals and totals from the parent
      // at their own level.
      if (newAccount.isGroup())
      {
        newAccount.rank = account.accountSet.findParent(currentAccount, newAccount.level - 1).subIndex;
      }
      else
      {
        // A subtotal or total may not sit next to an entry of the same type2 and level, whether
        // that is the entry before it or the one after.
        if (nextAccount != null && nextAccount.type2 == newAccount.type2 && nextAccount.level == newAccount.level
          || currentAccount.type2 == newAccount.type2 && currentAccount.level == newAccount.level)
        {
          MessageUtil.showErrorToast(account, StringResources.getString("noins"),
            StringResources.getString("minussign"), StringResources.getString("canceled"));
          account.resetCurrentData();
          return;
        }
        // A subtotal directly after a total of the same level is also refused.
        if (newAccount.isSubtotal() && currentAccount.isTotal() && newAccount.level == currentAccount.level)
        {
          MessageUtil.showErrorToast(account, StringResources.getString("illegal"));
          account.resetCurrentData();
          return;
        }
        newAccount.rank = account.accountSet.findParent(currentAccount, newAccount.level).subIndex;
      }
    }

    newAccount.label = StringUtils.clean("x");
    // Defaults for the new entry: zero debit and credit, and a print count of 1.
    newAccount.debit = MoneyUtils.parse("0");
    newAccount.credit = MoneyUtils.parse("0");
    newAccount.printCount = IntUtils.parseIntOr(1, "1");
    newAccount.appendFields(newAccount, "newAccount");
    account.accountSet.insertAccount(newAccount);
    newAccount.label = StringUtils.clean("");

    // The list is rebuilt before selecting the entry, because setCurrentAccount scrolls to the
    // entry's index in that list.
    account.rebuildItemList();
    account.setCurrentAccount(newAccount);
    // The entry is marked new only after it is made current, so later saving takes the insert path
    // in save.
    account.markStateNew();
    account.modelToView();

    FileLogger.debug(code, "-");
  }
  
  
  /**
   * The number field can be edited only for new entries; for existing ones, insert is hidden when
   * group is 1 and delete is shown only when group is 0.
   */
  @Override
  public final void updateNavVisibility()
  {
    String code = TAG + "/setVisibility";
    
    // The base class sets up its navigation buttons first; the state checks below then override
    // individual views.
    super.updateNavVisibility();

    String state = "state old=" + isOld();
    FileLogger.debug(code, state);
    
    super.updateNavVisibility();

    LedgerEntry currentAccount = (LedgerEntry) currentData;
    
    // An existing entry's number loses its background and focus and takes the disabled colour;
    // save's update branch copies only label, amounts and counts, never the number.
    if (isOld())
    {
      View number = numberView;
      String dcode = BaseDataActivity.logTag + "/disable";
      FileLogger.debug(dcode, currentData.getFields()[0]);
      if (number != null)
      {
        FileLogger.debug(dcode, "TextView found");
        number.setBackground(null);
        number.setFocusable(false);
      }
      ColorTheme.applyDisabledColor(this, R.id.ac_xnum);
    }
    else
    {
      enableView(numberView, 0);
      int[] ids = {R.id.ac_xnum};
      ColorTheme.applyTextColor(this, ColorTheme.fieldText, ids);
      ColorTheme.applyBackground(this, ColorTheme.fieldBackground, ids);
    }
    
    enableView(nameEdit,      1);
    
        
    // Debit and credit appear only for accounts and only when expanded; the print and spec rows
    // follow expanded for every type.
    if (currentAccount.isAccount())
    {
      int vis = expanded ? View.VISIBLE : View.GONE;
      debitCreditLayout.setVisibility(vis);
      printLayout.setVisibility(vis);
      specLabelView.setVisibility(vis);
      specView.setVisibility(vis);
    }
    else
    {
      debitCreditLayout.setVisibility(View.GONE);
      int vis = expanded ? View.VISIBLE : View.GONE;
      printLayout.setVisibility(vis);
      specLabelView.setVisibility(vis);
      specView.setVisibility(vis);
    }
    
    // For a new entry the insert and delete buttons keep whatever the base class set.
    if (isOld())
    {
      insertButton.setVisibility
        (currentAccount.group==1 ? View.GONE : View.VISIBLE);
      deleteButton.setVisibility
        (currentAccount.group==0 ? View.VISIBLE : View.GONE);
    }
    
    applyRowColors(R.id.ac_lmain);    
  }


  /**
   * Copies accountSet's store into items in store order; it does not notify the adapter, which
   * setCurrentAccount does afterwards.
   */
  public final void rebuildItemList()
  {
    String code = TAG + "/rebuildItemList";
    String state = "x";
    FileLogger.debug(code, state);
    
    items.clear();
    
    ArrayList entries = accountSet.store.items;
    for(Object object: entries)
    {
      LedgerEntry entry = (LedgerEntry)object;
      items.add(entry);
    }
  }

  
  /**
   * Replaces accountSet with a fresh subtree of the active ledger, re-registers it under the
   * existing passkey and refills the list.
   */
  public final void resetAccountSet(LedgerEntry aCurrentData)
  {
    String code = TAG + "/resetAccountSet";
    String state = "x";
    FileLogger.debug(code, state);
    
    AccountTree set = CompanyManager.activeCompany.ledger;
    AccountTree newset = set.createSubtree(set.company);
    
    accountSet = newset;
    
    TaskRegistry.reput(accountSet, passkeyAccountSet);

    rebuildItemList();

    // The entry passed in belongs to the old tree, so the matching entry is looked up by key in
    // the new one; with null, the current data is left for the caller to set, as resetAndSave
    // does.
    if (aCurrentData != null)
    {
      LedgerEntry la = accountSet.findAccount(aCurrentData.getLookupKey());
      setCurrentAccount(la);
    }
    
    // After a rebuild the shown entry is treated as stored, so a later save takes the update
    // branch.
    markStateOld();
    
    updateNavVisibility();
        
    FileLogger.debug(code, "-");
  }

  /**
   * Reloads the company ledger, starts an asynchronous company save, rebuilds accountSet and
   * selects the entry at the same list index as before.
   */
  public final void resetAndSave()
  {
    String code = TAG + "/resetAndSave";
    String state = "x";
    FileLogger.debug(code, state);
        
    int index = ((DataLine) currentData).index;    
    AccountTree set = CompanyManager.activeCompany.ledger;
    set.reload();
    CompanyManager.companySet.saveAsync(CompanyManager.activeCompany);
    
    resetAccountSet(null);
    
    // If the list has shrunk past the old index, the last entry is chosen; for example, index 12
    // with 10 entries left selects the last one.
    int size = accountSet.store.items.size();
    LedgerEntry currentAccount = (LedgerEntry)
    (
      index >= size ? 
      accountSet.store.last() :
      (Record) accountSet.store.items.get(index)        
    );  
    
    setCurrentAccount(currentAccount);
    
    FileLogger.debug(code, "-");
  }
  

  /**
   * Makes the entry current, copies it into the views, re-registers it under passkeyAccount,
   * redraws the list and scrolls its row towards the middle.
   */
  public final void setCurrentAccount(LedgerEntry aCurrentAccount)
  {
    String code = TAG + "/setCurrent";
    FileLogger.debug(code, "for " + aCurrentAccount.getLookupKey());

    setCurrentData(aCurrentAccount);
    
    modelToView();

    TaskRegistry.reput(aCurrentAccount, passkeyAccount);
    adapter.notifyDataSetChanged();

    int position = aCurrentAccount.index;
    
    FileLogger.debug(code, "listView.getHeight=" + accountList.getHeight());
    // center the row
    int offset = (int)(accountList.getHeight()/2 + 0.5f) - ScreenUtil.toPixels(14);
    accountList.smoothScrollToPositionFromTop(position, offset, 0);
  }

  // list update helpers
  
  
  public final boolean moveUp(String anum)
  {
    // Moves one entry up one place in the company ledger by removing it and inserting it again
    // just below the previous entry; returns false with a toast when the previous entry's group is
    // not 0.
    AccountTree set = CompanyManager.activeCompany.ledger;
    
    LedgerEntry le = set.findAccount(anum);
    
    RecordList store = set.store;

    LedgerEntry prevdia = (LedgerEntry) store.getPrevious(anum);

    if (prevdia.group != 0)
    {
      MessageUtil.showErrorToast(this, StringResources.getString("illegal"));
      return false;
    }

    LedgerEntry preprevdia = (LedgerEntry) store.getPrevious(prevdia.getLookupKey());
    int diff = prevdia.subIndex - preprevdia.subIndex;

    // When the two entries above share the same subIndex, there is no free value between them, so
    // onBeforeReset is called and both entries are fetched again before the move.
    if (diff == 0)
    {
      set.onBeforeReset();

      le = set.findAccount(anum);
      prevdia = (LedgerEntry) store.getPrevious(anum);
    }

    // modify list

    set.remove(anum);
    // Previous subIndex 50 gives the moved entry 49 and the previous entry's rank.
    int subInd = prevdia.subIndex-1;
    
    le.subIndex = subInd;
    le.rank = prevdia.rank;

    set.insertAccount(le);

    return true;
  }
  
  
  
  public final boolean moveDown(String anum)
  {
    // Mirror of moveUp: the entry is reinserted just after the next one, and the move is refused
    // with a toast when the next entry's group is not 0.
    AccountTree set = CompanyManager.activeCompany.ledger;
    
    LedgerEntry le = set.findAccount(anum);
    
    RecordList store = set.store;
    
    LedgerEntry nextdia = (LedgerEntry) store.getNext(anum);

    if (nextdia.group != 0)
    {
      MessageUtil.showErrorToast(this, StringResources.getString("illegal"));

      return false;
    }

    LedgerEntry nextnextdia = (LedgerEntry) store.getNext(nextdia.getLookupKey());

    int diff = nextnextdia.subIndex - nextdia.subIndex;

    // Equal sort positions after the next entry trigger the same onBeforeReset and re-fetch as in
    // moveUp.
    if (diff == 0)
    {
      set.onBeforeReset();

      le = set.findAccount(anum);
      nextdia = (LedgerEntry) store.getNext(anum);
    }

    // modify list

    set.remove(anum);
    int subInd = nextdia.subIndex;

    // Next subIndex 60 gives 61; the rank is the next entry's own subIndex if it is a group,
    // otherwise its rank.
    le.subIndex = subInd + 1;

    le.rank = nextdia.isGroup() ? nextdia.subIndex : nextdia.rank;

    set.insertAccount(le);
    
    return true;
  }

  public void moreClick(View view) 
  {
    String code = TAG + "/moreClick";
    FileLogger.debug(code, "start");
  
    // The arrow text switches between up and down triangles to match the new state.
    expanded = ! expanded;
    moreView.setText(expanded ? "\u25b2" : "\u25bc");
    updateNavVisibility();
  }
  
  public void aspecClick(View v)
  {
    // One choice for each entry in levelCodes, labelled from levelLabels, which updateLabels
    // fills; OptionSelectListener(1, this) receives the chosen position.
    ArrayList items = new ArrayList(LedgerEntry.levelCodes.length);
    for (int i = 0; i < LedgerEntry.levelCodes.length; i++)
    {
      String si = MessageUtil.joinMessage(LedgerEntry.levelLabels[i]);
      items.add(si);
    }
    
    DialogUtil.showChoiceDialog(this, null, items, new OptionSelectListener(1, this));
  }

  public void aprintClick(View v)
  {
    // The list order puts print code 1 first, then 0, then 2, so a list position differs from the
    // code shown in its label.
    ArrayList options = new ArrayList(3);

    String yesnostr = StringResources.getString("optional");
    String noname = StringResources.getString("never");
    String yesname = StringResources.getString("always");

    String printstr = StringResources.getString("print");

    String no = MessageUtil.joinMessage(printstr, noname, " 0");
    options.add(MessageUtil.joinMessage(printstr, yesnostr, " 1"));
    options.add(no);
    options.add(MessageUtil.joinMessage(printstr, yesname, " 2"));
    
    DialogUtil.showChoiceDialog(this, null, options, new OptionSelectListener(0, this));
  }

  
  /**
   * Fills the static typeLabels and levelLabels arrays from string resources for the first four
   * indexes; it runs from onCreate and again from onResume when the reset flag is found.
   */
  public final void updateLabels()
  {
    String code = TAG + "/setUlabels";
    String state = "x";
    FileLogger.debug(code, state);
        
    setTextValue(R.id.ac_uprint, StringResources.getString("printtoreport"));
    setTextValue(R.id.ac_ulaspec, StringResources.getString("moreinfo"));

    // The type and special-code pickers show these labels.
    String[] typeKeys = {"group", "account", "sum", "total"};
    for (int i = 0; i < typeKeys.length; i++)
    {
      LedgerEntry.typeLabels[i] = StringResources.getString(typeKeys[i]);
      LedgerEntry.levelLabels[i] = LedgerEntry.levelCodes[i];
    }
    // The fourth level label is replaced by a joined message rather than its level code.
    LedgerEntry.levelLabels[3] = MessageUtil.joinMessage("3", "#sigmaacc");
    
    FileLogger.debug(code, "-");
  }

  
  @Override
  public void cancel(View view)
  {
    String code = TAG + "/cancel";
    String state = "x";
    FileLogger.debug(code, state);
    
    // A new entry has so far been inserted only into accountSet, so cancelling rebuilds accountSet
    // from the company ledger and selects the entry before it, found by key.
    if (isNew())
    {
      String mes = StringResources.getString("canceled");
      MessageUtil.showPlainToast(this, mes);
      
      LedgerEntry prevdata = 
      (LedgerEntry) accountSet.store.getPrevious(currentData.getLookupKey());    
  
      resetAccountSet(prevdata);
    }
    else
    {
      super.cancel(view);
    }

    FileLogger.debug(code, "-");
  }

  /**
   * Deletes the current entry after confirmation; an account whose number appears as accountCode
   * in any entry of any voucher is refused, and non-accounts skip this scan.
   */
  public void del(View view)
  {
    String code = TAG + "/del";
    FileLogger.debug(code, "x");

    copyViewsToModel();

    LedgerEntry currentAccount = (LedgerEntry) currentData;

    // an account still used by a voucher entry cannot be deleted
    if (currentAccount.isAccount())
    {
      DataStore vouchers = currentAccount.parent.journal;
      String number = currentAccount.text;
      ArrayList voucherList = vouchers.store.items;
      for (int i = 0; i < voucherList.size(); i++)
      {
        // The scan visits every entry of every voucher and returns at the first match.
        ArrayList entries = ((Voucher) voucherList.get(i)).entries.store.items;
        for (int j = 0; j < entries.size(); j++)
        {
          if (number.equals(((VoucherEntry) entries.get(j)).accountCode))
          {
            MessageUtil.showErrorToast(this, StringResources.getString("nodel"));
            return;
          }
        }
      }
    }

    // The deletion itself is carried out by ConfigTask once the dialog is confirmed.
    DialogUtil.showConfirmDialog(this, StringResources.getString("confirmdel"), null,
      new ConfigTask(this, code, currentAccount, 0));
  }

  /**
   * Each navigation button passes AccountLoadCallback through checkModification with its own code:
   * 0 first, 1 last, 2 forward, 3 backward.
   */
  public void fst(View view)
  {
    FileLogger.debug(TAG + "/fst", "start");
    checkModification(new AccountLoadCallback(this, 0));
  }
  
  public void bwd(View view)
  {
    FileLogger.debug(TAG + "/bwd", "x");
    checkModification(new AccountLoadCallback(this, 3));
  }
  
  public void fwd(View view)
  {
    FileLogger.debug(TAG + "/fwd", "x");
    checkModification(new AccountLoadCallback(this, 2));
  }
  
  public void lst(View view)
  {
    FileLogger.debug(TAG + "/lst", "start");
    checkModification(new AccountLoadCallback(this, 1));
  }
  
    
  @Override
  public final Record getDbData()
  {
    // Looks the current key up in the company ledger rather than in accountSet, so save changes
    // the stored object; the result is null if the key is not there.
    AccountTree set = CompanyManager.activeCompany.ledger;   
    LedgerEntry le = set.findAccount(currentData.getLookupKey());
    
    return le;
  }

    
  /**
   * Validates with saveCurrentData, then either updates the stored entry or inserts a new one into
   * the company ledger; returns false on failed validation or on a duplicate number.
   */
  @Override
  public final boolean save()
  {
    String code = TAG + "/save";

    boolean ok = saveCurrentData();
    
    if (ok)    
    {      
      FileLogger.debug(code, "x");

      boolean wasold = isOld();
      
      if (wasold)
      {
        LedgerEntry currAccount = (LedgerEntry) currentData;
        String anum = currAccount.getLookupKey();
        
        FileLogger.debug(code, "updating " + anum);        
  
        LedgerEntry dbm = (LedgerEntry) getDbData();

        // Debit and credit are copied only for accounts; label, print count and spec count are
        // copied for every type.
        boolean wasAaccount = currAccount.isAccount();
        String name = currAccount.label;
        if (wasAaccount)
        {
          dbm.label = StringUtils.clean(name);
          dbm.debit = currAccount.debit;
          dbm.credit = currAccount.credit;
          dbm.printCount = currAccount.printCount;
          dbm.specCount = currAccount.specCount;
        }
        else
        {
          dbm.label = StringUtils.clean(name);    
          dbm.printCount = currAccount.printCount;
          dbm.specCount = currAccount.specCount;
        }

        dbm.save();              

        // Copying back makes the form data match what was stored, for example the cleaned label.
        currAccount.copyFrom(dbm);

        adapter.notifyDataSetChanged();

        MessageUtil.showSavedToast(this);
        return true;
      }
      else
      {
        FileLogger.debug(code, "new");
        
        LedgerEntry currAccount = (LedgerEntry) currentData;
        
        boolean isAaccount = currAccount.isAccount();
        if (isAaccount)
        {
          // For a new account the number comes from the number field, which holds either the
          // number generated in insertAccount or what the user typed.
          String number = numberView.getText().toString();
          currAccount.setValue(number);
        }
        
        String currAnum = currAccount.getLookupKey();
        FileLogger.debug(code, "inserting " + currAnum);

        AccountTree set = CompanyManager.activeCompany.ledger;
        LedgerEntry exist = set.findAccount(currAnum);
  
        // A key already present in the ledger cancels the insert and leaves the entry unsaved.
        boolean exists = exist != null;
        if (exists)
        {
          String message = StringResources.getString("noins");
          MessageUtil.showErrorToast(this, message);
          return false;
        }
        
        int sind = currAccount.subIndex;
        FileLogger.debug(code, "currAccount sortkey=" + IntUtils.zeroPad6(sind));
        
        {
          currAccount.appendFields(currAccount, null);
          set.insertAccount(currAccount);        
          
          boolean isGroup = currAccount.isGroup();
          // Inserting a group calls onAfterReset and saves the whole company asynchronously; any
          // other type saves only itself.
          if (isGroup)
          {
            set.onAfterReset();
            CompanyManager.companySet.saveAsync(currAccount.parent);
          }
          else
          {
            currAccount.save();
          }
        }

        MessageUtil.showSavedToast(this);              
        // Rebuilds accountSet and reselects the new entry by key, which also switches the screen
        // to the stored state.
        resetAccountSet(currAccount);      
        return true;
      }
    }
    else
    {
      FileLogger.debug(code, "nogo");
      return false;
    }
  }

  
  /**
   * Offers the entry types that may be inserted after the current row; with unsaved changes it
   * cancels them instead and offers nothing.
   */
  public void ins(View view)
  {
    String code = TAG + "/ins";
    FileLogger.debug(code, "start");

    final int tidN = 0; 
    final int tidA = 1; 

    
    LedgerEntry currentAccount;     
    
    copyViewsToModel();
    boolean mod = isModified();
    
    if (mod)
    {
      cancel(view);
      return;
    }
    
    code += "Confirmed";
    FileLogger.debug(code, "x");
    
    ArrayList options = new ArrayList(LedgerEntry.typeCodes2.length);
    ArrayList names = new ArrayList(LedgerEntry.typeLabels.length);

    currentAccount = (LedgerEntry) currentData;
    LedgerEntry nextAccount = accountSet.isLast(currentAccount) ? 
      null : 
      (LedgerEntry) accountSet.store.getNext(currentAccount.getLookupKey());

    String acode = TAG + "/getInsOptions";      

    FileLogger.debug(acode, "currentAccount=" + currentAccount.getLookupKey());    
    
    final int LDE = 4;    
    // each option: enabled,min,max,level
    String[] executes = new String[LDE];
          
    // Option 0 is offered only after a group or an account, with all parameters zero.
    if (currentAccount.isGroup() || currentAccount.isAccount())
    {
      executes[tidN] = "1" +
      "," + "0" +
      "," + "0" +
      "," + "0"; 
  
      FileLogger.debug(acode, "A ok");
    }
    else
    {
      executes[tidN] = "0";
    }

    
    int maxlen;
    
    // Option 1 allows lengths from 2 up to the current level for a total, otherwise up to the
    // company's accountNumberLength; a length of 4 gives "1,2, 4," followed by the level of the
    // preceding group.
    maxlen = currentAccount.isTotal() ? 
      currentAccount.level : 
      currentAccount.parent.accountNumberLength;
    
    LedgerEntry parent = accountSet.findBackward(currentAccount, 'G');
    int pl = parent.level;
    
    int max = maxlen;
    int min = 2;

    if (min > max)
    {
      executes[tidA] = "0";
    }
    else
    {
      executes[tidA] = "1" +
      "," + min +
      ", " + max +
      "," + pl  ;
      
      FileLogger.debug(acode, "G ok");
    }
    
    // Options 2 and 3 are both refused after a group and when the next entry is an account.
    if (currentAccount.isGroup())
    {
      executes[2] = "0";
      executes[3] = "0";
    }
    else if (nextAccount != null && nextAccount.isAccount())
    {
      executes[2] = "0";
      executes[3] = "0";
    }
    else
    {
      // Option 2 ranges from 1 to the current level and passes the level minus one; level 3 gives
      // "1,1, 3,2".
      int slevel = currentAccount.level;
      pl = slevel - 1;        
          
      min = 1;
      max = slevel;
      
      if (min > max)
      {
        executes[2] = "0";
      }
      else
      {
        executes[2] = "1" +
        "," + min +
        ", " + max +
        "," + pl  ;
        
        FileLogger.debug(acode, "S ok");
      }

      // Option 3's minimum is the next group's level, or 1 if there is none, raised to one above a
      // directly following total's level; the maximum is one below the current level for a total.
      LedgerEntry gnext = accountSet.findForward(currentAccount, 'G');
      if (gnext == null)
      {
        min = 1;
      }
      else
      {
        min = gnext.level;
      }

      if (nextAccount != null && nextAccount.isTotal()) min = Math.max(min, nextAccount.level+1);
      
      // For example, a total at level 3 followed by a group at level 2 gives min 2 and max 2, so
      // it is offered; followed instead by a total at level 2, min becomes 3 and the option is
      // refused.
      max = currentAccount.isTotal() ? currentAccount.level - 1: currentAccount.level;
    
      FileLogger.debug(acode, "min=" + min + " max=" + max);              
      
      pl = currentAccount.level - 1;        
         
      if (min > max)
      {
        executes[3] = "0";
      }
      else
      {       
        executes[3] = "1" +
        "," + min +
        ", " + max +
        "," + pl  ;

        FileLogger.debug(acode, "T ok");
      }
    }

    FileLogger.debug(acode, "ret.length=" + executes.length);
  
    boolean[] ret = new boolean[LDE];
    int[] mins = new int[LDE];
    int[] maxs = new int[LDE];
    int[] pls = new int[LDE];      
    
    // A refused option has only the field "0", so only charges[0] is read and its min, max and
    // level stay 0.
    for (int i = 0; i<executes.length; i++)
    {
      String[] charges = executes[i].split(",");
      ret[i] = BooleanUtils.parseBoolean(charges[0]);
      if (ret[i]) 
      {
        mins[i] = IntUtils.parseIntOr(0, charges[1]);
        maxs[i] = IntUtils.parseIntOr(0, charges[2]);
        pls[i] = IntUtils.parseIntOr(0, charges[3]);
      }
    }

    // Option 0 adds type code and label index 1, and option 1 adds index 0; options and names grow
    // together, so one dialog position selects both.
    if (ret[tidN])
    {
      options.add(LedgerEntry.typeCodes2[1]); 
      names.add(LedgerEntry.typeLabels[1]);
    }
    
    if (ret[tidA])
    {
      options.add(LedgerEntry.typeCodes2[0]); 
      names.add(LedgerEntry.typeLabels[0]);
    }
    
    if (ret[2])
    {
      options.add(LedgerEntry.typeCodes2[2]); 
      names.add(LedgerEntry.typeLabels[2]);
    }

    if (ret[3])
    {
      options.add(LedgerEntry.typeCodes2[3]);
      names.add(LedgerEntry.typeLabels[3]);
    }
          
    
    // The callback receives the allowed type codes with the per-option min, max and level arrays,
    // which stay indexed by option number.
    AccountSwitchCallback callback =
    new AccountSwitchCallback(this,
    options, currentAccount, nextAccount, 
    mins, maxs, pls, code);

    DialogUtil.showChoiceDialog(this, null, names, callback);
  }

  

  @Override
  public void back(View view)
  {
    super.back(view);
  }


  // list up/down

  public void lvea_upClick(View v)
  {
    String code = TAG + "/lvea_upClick";
    
    // The row index comes from the parent of the clicked button inside the list.
    int position = accountList.getPositionForView((View) v.getParent());
    FileLogger.debug(code, "position=" + position);
    AccountTree set = CompanyManager.activeCompany.ledger;
    
    // The list position is used as an index into the company ledger's store, while the list rows
    // come from accountSet's store.
    LedgerEntry aaccount = (LedgerEntry) set.store.items.get(position);
    String anum = aaccount.getLookupKey();
    
    int count = 0;
    
    LedgerEntry la;
    // Steps up repeatedly until the entry above is a group or an account; if a step fails after at
    // least one success, moveDown runs once before stopping.
    do 
    {
      boolean ok = moveUp(anum);
  
      if (! ok)
      {
        if (count > 0)
        {
          moveDown(anum);
        }
  
        break;
      }
  
      RecordList store = set.store;
      
      count++;
       
      la = (LedgerEntry) store.getPrevious(anum);
    }
    while 
    (
      ! la.isGroup() &&
      ! la.isAccount()
    );
    
    // Moves are made in memory on the ledger; resetAndSave persists them, and the moved entry is
    // then reselected by key because resetAndSave selects by the old index.
    resetAndSave();
    
    LedgerEntry currentAccount = accountSet.findAccount(anum);
    setCurrentAccount(currentAccount);
    
    FileLogger.debug(code, "-");
  }

  public void lvea_downClick(View v)
  {
    String code = TAG + "/lvea_downClick";

    int position = accountList.getPositionForView((View) v.getParent());
    FileLogger.debug(code, "position=" + position);
    AccountTree set = CompanyManager.activeCompany.ledger;
    
    LedgerEntry aaccount = (LedgerEntry) set.store.items.get(position);
    
    // The last entry cannot move down, so the method returns before any change.
    if (set.isLast(aaccount))
    {
      return;
    }
    
    String anum = aaccount.getLookupKey();
    int count = 0;
    
    LedgerEntry la;
    // Steps down with the same stop test as the upward loop, on the entry before anum, and on a
    // failure after at least one step calls moveUp once.
    do 
    {
      boolean ok = moveDown(anum);
  
      if (! ok)
      {
        if (count > 0)
        {
          moveUp(anum);
        }
  
        break;
      }
      
      RecordList store = set.store;
      count++;
       
      la = (LedgerEntry) store.getPrevious(anum);
    }
    while 
    (
      ! la.isGroup() &&
      ! la.isAccount()
    );
    
    // Persisting and reselecting by key follow the same order as in the upward case.
    resetAndSave();
    
    LedgerEntry currentAccount = accountSet.findAccount(anum);
    
    setCurrentAccount(currentAccount);
    
    FileLogger.debug(code, "-");
  }


  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // handleActivityResult runs for every request code and yields the returned key, or null.
    String key = handleActivityResult(requestCode, resultCode, data);
    String code = TAG + "/onActivityResult";

    // Request 1 is the search screen: a key found in accountSet becomes the current entry.
    if (requestCode == 1)
    {
      if (key != null)
      {
        String scode = TAG + "/searchResult";
        FileLogger.debug(scode, "key=" + key);

        LedgerEntry aaccount = accountSet.findAccount(key);

        if (aaccount != null)
        {
          setCurrentAccount(aaccount);
          return;
        }

        FileLogger.debug(scode, "cannot find key=" + key);
      }
    }
    else if (requestCode == 2)
    {
      if (key != null)
      {
        String ccode = TAG + "/copyAccounts";
        FileLogger.debug(ccode, "x");

        Company source = CompanyManager.companySet.findCompany(key);
        Company target = CompanyManager.activeCompany;
        FileLogger.debug(ccode, "from " + source.getLabel() + " to " + target.getLabel());

        CompanyManager.companySet.populateAsync(source, new ConfirmDeleteAction(this, ccode, source, target, this, 0));

        FileLogger.debug(ccode, "-");
      }
    }
    else if (requestCode != 51)
    {
      FileLogger.error(code, "illegal requestCode " + requestCode);
    }
  }


  @Override
  public final void onCreate(Bundle savedInstanceState)
  {   
    // Builds and styles the form, creates accountSet, picks the starting entry, then attaches the
    // list; the adapter is created after the passkeys because it receives both.
    final String code = TAG + "/onCreate";

    super.onCreate(savedInstanceState);
 
    className = "Account";

    setContentView(R.layout.activity_account);

    FileLogger.debug(code, "start");

    handler = new Handler();
    
    String value = CompanyManager.activeCompany.getTwoLineLabel();
    applyTitle(R.id.tb_account, value);
    
    applyRowColors(R.id.ac_lmain);

    numberView = addTextView(R.id.ac_xnum);
    
    nameEdit = addEditText(R.id.ac_aname);
    addEditText(R.id.ac_adebit);
    addEditText(R.id.ac_acredit);
    addTextView(R.id.ac_aprint);
    specView = addTextView(R.id.ac_aspec);
    
    
    debitCreditLayout = (LinearLayout) findViewById(R.id.ac_ldbcr);
    printLayout = (LinearLayout) findViewById(R.id.ac_lprint);
    
    specLabelView = (TextView) findViewById(R.id.ac_ulaspec);    
    moreView = (TextView) findViewById(R.id.ac_more);

    // Detail rows start hidden, matching expanded being false.
    debitCreditLayout.setVisibility(View.GONE);
    printLayout.setVisibility(View.GONE);
  
    
    initViews(R.id.nb_account);      

    final String acode = TAG + "/setSize";
    FileLogger.debug(acode, "x");
    
    resizeButtons(R.id.nb_account);
    applyRowPaddingFixed(8, R.id.ac_lmain);
    applyTextSize(R.id.ac_lmain);
    
    FileLogger.debug(acode, "-");
 
    updateLabels();

    
    int[] backgrounds = {R.id.ac_root, R.id.ac_lmain};
    ColorTheme.applyBackground(this, ColorTheme.rootBackground, backgrounds);

    int[] fields = {R.id.ac_xnum, R.id.ac_aname, R.id.ac_more, R.id.ac_adebit, R.id.ac_acredit, R.id.ac_aprint,
      R.id.ac_aspec};
    ColorTheme.applyTextColor(this, ColorTheme.fieldText, fields);
    ColorTheme.applyBackground(this, ColorTheme.fieldBackground, fields);

    int[] labels = {R.id.ac_udebit, R.id.ac_ucredit};
    ColorTheme.applyTextColor(this, ColorTheme.labelText, labels);

    ColorTheme.applyLineColor(this, R.id.ac_line1);
    
        
    AccountTree set = CompanyManager.activeCompany.ledger;
    accountSet = set.createSubtree(set.company);
        
    
    Intent previousIntent = getIntent();
    
    String caller = previousIntent.getStringExtra("caller");
    
    LedgerEntry aaccount = null;
    
    // When started with a caller and a key, that entry is selected if found; otherwise the first
    // stored entry is used and any saved instance state is restored over it.
    if (caller != null) 
    {
      FileLogger.debug(code, "caller=" + caller);
      
      String anum = previousIntent.getStringExtra("key");
      if (anum != null)
      {
        FileLogger.debug(code, "mapkey=" + anum);
  
        aaccount = accountSet.findAccount(anum);
      
        if (aaccount != null)
        {
          setCurrentData(aaccount);
        }
      }
    }
    else 
    {
      if (currentData == null) 
      { 
        Record first = accountSet.store.first();
        setCurrentData(first);

        if (savedInstanceState != null)
        {
          restoreInstanceState(savedInstanceState);
        }      
      }
    }

    expanded = false;
    
    modelToView();


    accountList = (ListView) findViewById(R.id.ac_ListView);
    accountList.setDivider(null);  
    
    items = new ArrayList();
    rebuildItemList();
    
    passkeyAccountSet = TaskRegistry.put(TAG, "passkeyAccountSet", passerId, accountSet);
    passkeyAccount = TaskRegistry.put(TAG, "passkeyAccount", passerId, currentData);
    
    AccountChartAdapter listAdapter = new AccountChartAdapter(this, 0, items);
    listAdapter.activity = this;
    listAdapter.selectedKey = passkeyAccountSet;
    listAdapter.compareKey = passkeyAccount;
    FileLogger.debug(AccountChartAdapter.logTag + "/AdapterListViewEa", "new");

    adapter = listAdapter;
    
    accountList.setAdapter(adapter);

    accountList.setOnItemClickListener
    (
      new ItemClickListener(2, this)
    );


    
    // An entry selected from the intent is also passed to a RunnableDispatcher posted with a 1000
    // ms delay.
    if (aaccount != null)
    {
      new Handler().postDelayed
      (
        new RunnableDispatcher(this, code, aaccount, 1), 
        1000
      );
    } 
  }

  
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    
    String code = TAG + "/onDestroy";
    String state = "x";
    FileLogger.debug(code, state); 
  }
  
  
  @Override
  public final void onResume()
  {
    final String code = TAG + "/onResume";
    super.onResume();
    FileLogger.debug(code, "x"); 
   
    // getItem is called with true for the reset flag, and labels are refreshed only when it
    // returns a value.
    Object passReset = TaskRegistry.getItem("ActivityAccount-resetview", true);
    if (passReset != null)
    {
      FileLogger.debug(code, "got resetview");

      updateLabels();
    }
  }

  
  @Override
  public void search(View view)
  {
    String code = TAG + "/search";
    FileLogger.debug(code, "start");

    // Form edits are copied into the model before leaving the screen.
    copyViewsToModel();

    // Opens the search screen with request code 1 and the passkey of accountSet; the chosen key is
    // handled in onActivityResult.
    Intent i = new Intent(this, ActivitySearchAccount.class);
    i.putExtra("all", "true");
    i.putExtra("passkeyaccountset", passkeyAccountSet);
    
    startActivityForResult(i, 1);      
  }
  
  @Override
  public void menu(View view)
  {
    String code = TAG + "/menu";

    FileLogger.debug(code, "x");

    copyViewsToModel();

    // Options in order: export CSV, import CSV, copy accounts, delete accounts; MenuActionHandler
    // receives the chosen position.
    ArrayList options = new ArrayList(4);
    
    final String TCSV = StringResources.getString("export") + " csv";
    final String ICSV = StringResources.getString("importx") + " csv";
    final String AC = MessageUtil.joinMessage(StringResources.getString("copy"), StringResources.getString("accounts"));
    final String DE = MessageUtil.joinMessage(StringResources.getString("delete"), StringResources.getString("accounts"));
    
    options.add(TCSV);
    options.add(ICSV);

    options.add(AC);
    options.add(DE);
      
    MenuActionHandler handler =
    new MenuActionHandler(this, this, code, 0);
    
    DialogUtil.showChoiceDialog(this, null, options, handler);              
  }

  
  public void save(View view)
  {
    save();
  }

  
  /**
   * Reads the CSV, turns each line into a ledger entry in a new tree, checks it, and only then
   * replaces the company ledger; on any error the ledger is left unchanged.
   */
  @Override
  public final void importCsvFromUri(Uri uri)
  {
    final String code = TAG + "/importCsvFromUri";
    FileLogger.debug(code, "x" + " uri=" + uri.toString());
    
    DataStore accountSet = this.accountSet;
    VoucherSet voucherSet = CompanyManager.activeCompany.journal;

    String icode = AccountTree.TAG + "/importCsv";
    FileLogger.debug(icode, "x");

    ArrayList lines = FileUtils.readLines(this, null, uri);
    AccountTree imported = new AccountTree(1, accountSet.company);

    FileLogger.debug(icode, "processing " + lines.size() + " lines");

    boolean failed = false;
    int lineNumber = 0;

    for (Object object : lines)
    {
      String line = (String) object;
      lineNumber++;

      // Lines shorter than 6 characters and lines starting with # are skipped but still counted,
      // so reported line numbers match the file.
      if (line.length() < 6 || line.startsWith("#"))
      {
        continue;
      }

      FileLogger.debug(icode, lineNumber + " " + line);

      String[] fields = StringUtils.splitCsv(line);
      // Each data line needs exactly 7 fields; the first bad line stops the whole import.
      if (fields.length != 7)
      {
        MessageUtil.showErrorToast(this, StringResources.getString("line"), String.valueOf(lineNumber),
          StringResources.getString("illegal"));
        FileLogger.debug(icode, "");
        failed = true;
        break;
      }

      // build the internal record format from the csv fields
      StringBuilder parseLine = new StringBuilder("a ");
      // Type "A" produces "tA|a" plus field 3, and any other type produces "l" plus field 0, then
      // "|t" plus field 1; for example, fields 1, G, 1, empty, Assets, 0, 0 start "a
      // l1|tG|g1|nAssets|d".
      if ("A".equals(fields[1]))
      {
        parseLine.append("tA|a");
        parseLine.append(fields[3]);
      }
      else
      {
        parseLine.append("l");
        parseLine.append(fields[0]);
        parseLine.append("|t");
        parseLine.append(fields[1]);
      }
      // The g part is written only when field 2 is not "0"; debit and credit are converted from
      // CSV form with the company's settings.
      if (!"0".equals(fields[2]))
      {
        parseLine.append("|g");
        parseLine.append(fields[2]);
      }
      parseLine.append("|n");
      parseLine.append(fields[4]);
      parseLine.append("|d");
      parseLine.append(MoneyUtils.fromCsv(accountSet.company, fields[5]));
      parseLine.append("|c");
      parseLine.append(MoneyUtils.fromCsv(accountSet.company, fields[6]));

      FileLogger.debug(icode, "parseline=" + parseLine.toString());

      LedgerEntry entry = new LedgerEntry(accountSet.company);
      entry.parseDataLine(parseLine.toString());
      entry.appendFields(entry, null);

      // The first entry with parse errors stops the import, and the toast shows its line number
      // and the entry's text.
      if (entry.hasErrors())
      {
        MessageUtil.showErrorToast(this, StringResources.getString("line"), String.valueOf(lineNumber),
          entry.toText(this));
        failed = true;
        break;
      }

      imported.store.put(entry);
    }

    if (!failed)
    {
      // all four header groups must be present
      String ccode = AccountTree.TAG + "/CheckAsgs";
      FileLogger.debug(ccode, "v");

      boolean has1 = false;
      boolean has2 = false;
      boolean has3 = false;
      boolean has4 = false;

      for (Object object : imported.store.items)
      {
        LedgerEntry entry = (LedgerEntry) object;
        if (entry.isGroup())
        {
          // Only the values 1 to 4 of group entries are tracked; any other value is ignored.
          int group = entry.group;
          if (group == 1)
          {
            has1 = true;
          }
          else if (group == 2)
          {
            has2 = true;
          }
          else if (group == 3)
          {
            has3 = true;
          }
          else if (group == 4)
          {
            has4 = true;
          }
        }
      }

      boolean complete = has1 && has2 && has3 && has4;
      FileLogger.debug(ccode, "ret=" + complete);

      if (complete)
      {
        // checkAccounts compares the imported tree with the company's vouchers and returns null
        // when nothing is missing, otherwise the text shown as the missing account number.
        String missing = imported.checkAccounts(voucherSet);
        if (missing == null)
        {
          // The new tree goes through onBeforeReset and onAfterReset before it replaces the
          // company ledger.
          imported.onBeforeReset();
          imported.onAfterReset();

          Company company = accountSet.company;
          FileLogger.debug(Company.TAG + "/setAccountSet", "x");
          company.ledger = imported;

          CompanyManager.companySet.saveAsync(accountSet.company);
          FileLogger.debug(icode, "-");

          // The activity is restarted so the form, list and passkeys are rebuilt from the new
          // ledger.
          restartActivity(this, ActivityAccount.class);
        }
        else
        {
          MessageUtil.showErrorToast(this, StringResources.getString("anum"), missing,
            StringResources.getString("notfound"), StringResources.getString("fromvouchers"));
          failed = true;
        }
      }
      else
      {
        MessageUtil.showErrorToast(this, StringResources.getString("mandatory"), StringResources.getString("header"),
          "1-2", StringResources.getString("notfound"));
        failed = true;
      }
    }

    if (failed)
    {
      FileLogger.debug(code, "errors found");
    }
    
    FileLogger.debug(code, "-");  
  }
}
