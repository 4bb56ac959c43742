/*
 * Shows and edits one company's settings: id, year, name, account-number levels, length and
 * numeric flag, decimal and group separators, divider, date separator, year length and month-day
 * order. The screen edits a deep copy held in currentData, while getDbData returns the stored
 * record with the same key from CompanyManager.companySet. Choice and number dialogs report back
 * through CompanyMenuListener and CompanyValueCallback, each told apart by a small index. save()
 * copies the edited values into the stored record and starts background tasks. Creating, deleting
 * and navigating go through dialogs, listeners and worker threads, so their results arrive later
 * through callbacks.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lantazo.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.ledger.AccountTree;
import app.ledger.ActivityInsertTask;
import app.ledger.AppInfo;
import app.ledger.CompanyManager;
import app.ledger.ChangeYearTask;
import app.ledger.Company;
import app.ledger.EmergencyBackupTask;
import app.ledger.VoucherSet;
import app.ledger.Record;
import app.ledger.SaveCompanyTask;

import app.ui.ActionTask;
import app.ui.ColorTheme;
import app.ui.CompanyActionListener;
import app.ui.CompanyMenuListener;
import app.ui.CompanyDataMenuListener;
import app.ui.CompanyResultCallback;
import app.ui.CompanyTaskCallback;
import app.ui.CompanyValueCallback;
import app.ui.ConfigTask;
import app.ui.DialogUtil;
import app.ui.MessageUtil;
import app.ui.MonthNavigator;
import app.ui.TaskRegistry;
import app.ui.StringResources;

import app.util.BooleanUtils;
import app.util.CallbackRunnable;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;

/**
 * Company (会社 = 帳簿) details
 */
public class ActivityCompany extends BaseDataActivity
{
    /**
     * Abbreviated class name; each method appends "/name" to it to build the tag it logs under.
     */
    public static final String TAG =
        FileLogger.abbrClassName(ActivityCompany.class.getName());

    /**
     * Created in onCreate with the no-argument constructor, so it is tied to the looper of the
     * thread running onCreate.
     */
    public Handler handler;

    /**
     * Prepares target as a fresh year. The journal is emptied and gets one blank voucher before
     * opening balances are taken from from, then the company is saved in the background. The
     * result goes to a CompanyTaskCallback.
     */
    public static void initCompany(final ActivityCompany company,
        final Company from, final Company target)
    {
        final String TAG2 = TAG + "/initCompany";
        FileLogger.debug(TAG2, "x");
        // The journal is cleared and then given one blank voucher, so target keeps no vouchers
        // from before.
        target.journal.clearAll();
        target.journal.insertEmpty();
        // carry the balances over from the previous year, or zero them
        target.ledger.setOpeningBalances(from);
        // The save runs only after the journal and opening balances are set, so the stored company
        // holds the prepared year.
        CompanyManager.startCompanyAction(target,
            new CompanyTaskCallback(company, target, TAG2));
    }   // initCompany

    /**
     * Builds a company keyed Company.keyOf(id, year). A key already in companySet shows the
     * "noins" toast and nothing else happens. With from given, a ChangeYearTask derives the new
     * year from from. Without it, an ActivityInsertTask builds a fresh company from id and year.
     * Both run on a new thread, and the result reaches the screen only through
     * CompanyTaskCallback. The last int given to the callback is 0 in the year-change branch and 1
     * in the new-id branch.
     */
    public static void createCompany(final ActivityCompany company,
        final Company from, final int id, final int year)
    {
        final String TAG2 = TAG + "/insCompany";
        FileLogger.debug(TAG2, "id=" + id + " year=" + year);
        if (from != null)
            FileLogger.debug(TAG2, "from ".concat(from.getKey()));

        final String key = Company.keyOf(id, year);
        // The duplicate check runs on the calling thread before any task starts, so a duplicate
        // key never reaches a worker thread.
        if (CompanyManager.companySet.findCompany(key) != null)
        {
            MessageUtil.showErrorToast(company, StringResources.getString("noins"));
            return;
        }

        if (from != null)
        {
            FileLogger.debug(TAG2, "new year from " + from.getKey() + " to " + key);
            final CompanyManager prefs = CompanyManager.companySet;
            final CompanyTaskCallback callback =
                new CompanyTaskCallback(company, key, from, 0);
            final ChangeYearTask task = new ChangeYearTask(prefs, from, year, callback);
            // The thread is not joined, so createCompany returns before the new year exists.
            new Thread(new CallbackRunnable(task)).start();
            return;
        }

        // Here from is null, so the callback below receives null as its source company.
        FileLogger.debug(TAG2, "new id " + id + "-" + year + " to " + key);
        final CompanyManager prefs = CompanyManager.companySet;
        final CompanyTaskCallback callback =
            new CompanyTaskCallback(company, key, from, 1);
        final ActivityInsertTask task =
            new ActivityInsertTask(prefs, company, id, year, callback);
        new Thread(new CallbackRunnable(task)).start();
    }   // insCompany

    /**
     * Row colours are applied again after the base class changes navigation visibility, so
     * co_lmain keeps its theme.
     */
    @Override public final void updateNavVisibility()
    {
        super.updateNavVisibility();
        applyRowColors(R.id.co_lmain);
    }   // updateNavVisibility

    /**
     * Opens an edit dialog titled with the "year" string. Its message names the new id padded to
     * three digits, and its field is prefilled with the year padded to four digits; for id 7 and
     * year 2024 that gives "007" and "2024". CompanyResultCallback receives the entered text
     * together with id.
     */
    public final void editYear(final int id, final int year)
    {
        final String TAG2 = TAG + "/insEditYear";
        final String title = StringResources.getString("year");
        final String message = MessageUtil.joinMessage(
            StringResources.getString("newx"),
            StringResources.getString("id"),
            IntUtils.zeroPad3(id));
        DialogUtil.showEditDialog(this, new CompanyResultCallback(this, title,
            message, IntUtils.zeroPad4(year), TAG2, id));
    }   // editYear

    /**
     * Writes the fourteen unit labels from StringResources. Calling it again refreshes them, which
     * is why both onCreate and onResume use it.
     */
    public final void setUnitLabels()
    {
        String TAG2 = TAG + "/setUlabels";
        FileLogger.debug(TAG2, "x");

        String label2 = null;

        label2 = StringResources.getString("id");
        setTextValue(R.id.co_uid, label2);

        label2 = StringResources.getString("year");
        setTextValue(R.id.co_uyear, label2);

        label2 = StringResources.getString("name");
        setTextValue(R.id.co_uname, label2);

        label2 = StringResources.getString("numlevels");
        setTextValue(R.id.co_ulnum, label2);

        label2 = StringResources.getString("anumlen");
        setTextValue(R.id.co_uanumlen, label2);

        label2 = StringResources.getString("anumnumeric");
        setTextValue(R.id.co_uanumeric, label2);

        label2 = StringResources.getString("decnum");
        setTextValue(R.id.co_udecnum, label2);

        label2 = StringResources.getString("decsep");
        setTextValue(R.id.co_udecsep, label2);

        label2 = StringResources.getString("grpsep");
        setTextValue(R.id.co_ugrpsep, label2);

        label2 = StringResources.getString("grplen");
        setTextValue(R.id.co_ugrplen, label2);

        label2 = StringResources.getString("fdivider");
        setTextValue(R.id.co_udivider, label2);

        label2 = StringResources.getString("datsep");
        setTextValue(R.id.co_udatsep, label2);

        label2 = StringResources.getString("datylen");
        setTextValue(R.id.co_udatylen, label2);

        label2 = StringResources.getString("datorder");
        setTextValue(R.id.co_udatorder, label2);

        FileLogger.debug(TAG2, "-");
    }   // setUnitLabels

    /**
     * Edits in the views are committed first. The menu is then built from the stored record, not
     * the edited copy, and it appears only when that record's id is 0.
     */
    @Override public void menu(final View view)
    {
        final String TAG2 = TAG + "/menu";
        FileLogger.debug(TAG2, "x");
        copyViewsToModel();

        final Company data = (Company)getDbData();
        // For any other id the method returns without showing a menu.
        if (data.id != 0) return;

        final ArrayList<String> items = new ArrayList<>(2);
        items.add("Csv");
        String label2 = null;
        label2 = MessageUtil.joinMessage(StringResources.getString("reset")
            , StringResources.getString("thisx")
            , StringResources.getString("company"));
        // The two items are "Csv" and a joined "reset this company" text; CompanyDataMenuListener
        // gets the stored record to act on the tapped position.
        items.add(label2);

        final CompanyDataMenuListener itemListener =
            new CompanyDataMenuListener(this, this, TAG2, data);
        DialogUtil.showChoiceDialog(this, null, items, itemListener);
        FileLogger.debug(TAG2, "-");
    }   // menu

    /**
     * Views are copied to the model first so isModified sees the latest edits. Unsaved changes
     * lead to a confirmation. Otherwise the stored company is passed to startCompanyAction with no
     * callback, and the screen closes.
     */
    @Override public void back(final View view)
    {
        copyViewsToModel();
        if (isModified()) confirmBack();
        else
        {
            CompanyManager.startCompanyAction((Company)getDbData(), null);
            finish();
        }
    }   // back

    /**
     * All four navigation buttons share CompanyActionListener, with 0 for first, 1 for last, 2
     * forward and 3 backward. checkModification decides whether the move may go ahead while edits
     * are unsaved.
     */
    public void bwd(final View view)
    {
        FileLogger.debug(TAG + "/bwd", "x");
        checkModification(new CompanyActionListener(this, 3));
    }   // bwd

    @Override public void cancel(final View view)
    {
        super.cancel(view);
    }   // cancel

    /**
     * Reads the numeric flag of the edited copy, negates it and writes it back as a database
     * string through setClickValue with field index 5. For example, a false flag becomes the
     * database string for true.
     */
    public void canumericClick(final View view)
    {
        final boolean flag = !((Company)this.currentData).numeric;
        final String string = BooleanUtils.toDbString(flag);
        setClickValue(5, string);
    }   // canumericClick

    /**
     * Number dialog with the arguments 2, 8 and 4. The value callbacks are told apart by their
     * index: 0 from clnumClick, 1 here, and 2 from cdecnumClick.
     */
    public void canumlenClick(final View view)
    {
        final String TAG2 = TAG + "/canumlenClick";
        FileLogger.debug(TAG2, "x");

        DialogUtil.showNumberDialog(
            this, 2, 8, 4
            , new CompanyValueCallback(this, 1));
    }   // canumlenClick

    /**
     * Menu listener index 0 marks the month-day order. The tapped position arrives as an index
     * into MONTH_DAY_ORDER_LABELS.
     */
    public void cdatorderClick(final View view)
    {
        final String TAG2 = TAG + "/cdatorderClick";
        FileLogger.debug(TAG2, "x");

        // The items keep the array order, so each position matches its index in MONTH_DAY_ORDER_LABELS.
        final ArrayList<String> items = new ArrayList<>(Company.MONTH_DAY_ORDER_LABELS.length);
        items.addAll(Arrays.asList(Company.MONTH_DAY_ORDER_LABELS));

        final CompanyMenuListener itemListener =
            new CompanyMenuListener(this, 0);
        DialogUtil.showChoiceDialog(this, null, items, itemListener);
    }   // cdatorderClick

    /**
     * Lists six entries. Each one is a localized name joined with ": " and DATE_SEPARATORS[i], so
     * list position i equals array index i, and that index reaches the listener with index 5.
     * Changing the array's order or size needs this list changed to match.
     */
    public void cdatsepClick(final View view)
    {
        final String TAG2 = TAG + "/cdatsepClick";
        FileLogger.debug(TAG2, "x");

        final ArrayList<String> items = new ArrayList<>(6);

        String item;
        String label2;

        label2 = StringResources.getString("hyphen");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.DATE_SEPARATORS[0]);
        items.add(item);

        label2 = StringResources.getString("slash");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.DATE_SEPARATORS[1]);
        items.add(item);

        label2 = StringResources.getString("point");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.DATE_SEPARATORS[2]);
        items.add(item);

        label2 = StringResources.getString("blank");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.DATE_SEPARATORS[3]);
        items.add(item);

        label2 = StringResources.getString("comma");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.DATE_SEPARATORS[4]);
        items.add(item);

        label2 = StringResources.getString("nothing");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.DATE_SEPARATORS[5]);
        items.add(item);

        final CompanyMenuListener itemListener =
            new CompanyMenuListener(this, 5);
        DialogUtil.showChoiceDialog(this, null, items, itemListener);
    }   // cdatsepClick

    /**
     * Offers only the first two NUMERIC_LENGTHS entries, shown without labels; listener index 6
     * gets the chosen position, 0 or 1.
     */
    public void cdatylenClick(final View view)
    {
        final String TAG2 = TAG + "/cdatylenClick";
        FileLogger.debug(TAG2, "x");

        final ArrayList<String> items = new ArrayList<>(2);
        items.add(Company.NUMERIC_LENGTHS[0]);
        items.add(Company.NUMERIC_LENGTHS[1]);

        final CompanyMenuListener itemListener =
            new CompanyMenuListener(this, 6);
        DialogUtil.showChoiceDialog(this, null, items, itemListener);
    }   // cdatylenClick

    /**
     * Number dialog with the arguments 0, 3 and 2; CompanyValueCallback index 2 receives the
     * number.
     */
    public void cdecnumClick(final View view)
    {
        final String TAG2 = TAG + "/cdecnumClick";
        FileLogger.debug(TAG2, "x");
        DialogUtil.showNumberDialog(
            this, 0, 3, 2
            , new CompanyValueCallback(this, 2));
    }   // cdecnumClick

    /**
     * Three entries built from DECIMAL_SEPARATORS in array order, so position i stands for
     * DECIMAL_SEPARATORS[i] at listener index 1.
     */
    public void cdecsepClick(final View view)
    {
        final String TAG2 = TAG + "/cdecsepClick";
        FileLogger.debug(TAG2, "x");

        final ArrayList<String> items = new ArrayList<>(3);

        String item;
        String label2;

        label2 = StringResources.getString("point");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.DECIMAL_SEPARATORS[0]);
        items.add(item);

        label2 = StringResources.getString("comma");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.DECIMAL_SEPARATORS[1]);
        items.add(item);

        label2 = StringResources.getString("apostrophe");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.DECIMAL_SEPARATORS[2]);
        items.add(item);

        final CompanyMenuListener itemListener =
            new CompanyMenuListener(this, 1);
        DialogUtil.showChoiceDialog(this, null, items, itemListener);
    }   // cdecsepClick

    /**
     * Seven entries in DIVIDERS order. Only DIVIDERS[0] carries the "nothing" label; the other six
     * are shown as raw values. Listener index 4 gets the position.
     */
    public void cdividerClick(final View view)
    {
        final String TAG2 = TAG + "/cdividerClick";
        FileLogger.debug(TAG2, "x");

        final ArrayList<String> items = new ArrayList<>(7);

        String item;
        String label2;

        label2 = StringResources.getString("nothing");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.DIVIDERS[0]);
        items.add(item);

        items.add(Company.DIVIDERS[1]);
        items.add(Company.DIVIDERS[2]);
        items.add(Company.DIVIDERS[3]);
        items.add(Company.DIVIDERS[4]);
        items.add(Company.DIVIDERS[5]);
        items.add(Company.DIVIDERS[6]);

        final CompanyMenuListener itemListener =
            new CompanyMenuListener(this, 4);
        DialogUtil.showChoiceDialog(this, null, items, itemListener);
    }   // cdividerClick

    /**
     * Offers two entries taken from ACCOUNT_NUMBER_LENGTHS; listener index 3 receives position 0
     * or 1.
     */
    public void cgrplenClick(final View view)
    {
        final String TAG2 = TAG + "/cgrplenClick";
        FileLogger.debug(TAG2, "x");
        final ArrayList<String> items = new ArrayList<>(2);
        items.add(Company.ACCOUNT_NUMBER_LENGTHS[0]);
        items.add(Company.ACCOUNT_NUMBER_LENGTHS[1]);
        final CompanyMenuListener itemListener =
            new CompanyMenuListener(this, 3);
        DialogUtil.showChoiceDialog(this, null, items, itemListener);
    }   // cgrplenClick

    /**
     * Five entries built from GROUP_SEPARATORS in array order; listener index 2 receives the
     * position.
     */
    public void cgrpsepClick(final View view)
    {
        final String TAG2 = TAG + "/cgrpsepClick";
        FileLogger.debug(TAG2, "x");

        final ArrayList<String> items = new ArrayList<>(5);

        String item;
        String label2;

        label2 = StringResources.getString("point");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.GROUP_SEPARATORS[0]);
        items.add(item);

        label2 = StringResources.getString("comma");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.GROUP_SEPARATORS[1]);
        items.add(item);

        label2 = StringResources.getString("blank");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.GROUP_SEPARATORS[2]);
        items.add(item);

        label2 = StringResources.getString("underscore");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.GROUP_SEPARATORS[3]);
        items.add(item);

        label2 = StringResources.getString("nothing");
        item = MessageUtil.joinMessage(
            label2, ": " + Company.GROUP_SEPARATORS[4]);
        items.add(item);

        final CompanyMenuListener itemListener =
            new CompanyMenuListener(this, 2);
        DialogUtil.showChoiceDialog(this, null, items, itemListener);
    }   // cgrpsepClick

    /**
     * Number dialog with the arguments 1, 8 and 3; CompanyValueCallback index 0 receives the
     * number.
     */
    public void clnumClick(final View view)
    {
        final String TAG2 = TAG + "/clnumClick";
        FileLogger.debug(TAG2, "start");
        DialogUtil.showNumberDialog(
            this, 1, 8, 3
            , new CompanyValueCallback(this, 0));
    }   // clnumClick

    /**
     * Deletion needs the user's confirmation. The confirm dialog runs ConfigTask, which wraps
     * ActionTask, so nothing is removed until the user accepts.
     */
    public void del(final View view)
    {
        final String TAG2 = TAG + "/del";
        FileLogger.debug(TAG2, "x");
        copyViewsToModel();

        // the last remaining company cannot be deleted
        if (CompanyManager.companySet.size2() == 1)
        {
            final String label2 = StringResources.getString("dellastno");
            MessageUtil.showErrorToast(this, label2);
            return;
        }

        final String currentId = currentData.getKey();
        // The next company is looked up now, while currentId is still in the store; ActionTask
        // receives it together with list position 0.
        final Company nextCompany = (Company)CompanyManager.companySet.store.getNext(currentId);

        String message = StringResources.getString("confirmdel");
        final String okMessage = StringResources.getString("delete") + " ok";

        final int listPosition = 0;
        final ActionTask task2 = new ActionTask(this, TAG2, currentId,
            nextCompany, listPosition);
        final ConfigTask task = new ConfigTask(this,
            okMessage, task2);
        DialogUtil.showConfirmDialog(this, message, null, task);
    }   // del

    public void fst(final View view)
    {
        FileLogger.debug(TAG + "/fst", "x");
        checkModification(new CompanyActionListener(this, 0));
    }   // fst

    public void fwd(final View view)
    {
        FileLogger.debug(TAG + "/fwd", "x");
        checkModification(new CompanyActionListener(this, 2));
    }   // fwd

    /**
     * Without a full license, a fourth company is refused with the "more" and "onlyfulllic" toast.
     * A current id of 0 goes straight to the year dialog for a new id with the current year. Any
     * other id gets a choice of three rows, which MonthNavigator handles using both ids and both
     * years.
     */
    public void ins(final View view)
    {
        final String TAG2 = TAG + "/ins";
        FileLogger.debug(TAG2, "x");

        if (!AppInfo.IS_FULL_LICENSE && (CompanyManager.companySet.size2() >= 3))
        {
            final String label2 = StringResources.getString("more");
            final String detail2 = StringResources.getString("onlyfulllic");
            MessageUtil.showErrorToast(this, label2, detail2);
            return;
        }

        final Company current = (Company)currentData;
        final int idPrm = current.id;

        // getNewCid supplies the id offered for a brand-new company in both branches.
        final int idNew = CompanyManager.companySet.getNewCid();
        if (idPrm == 0)
        {
            editYear(idNew, DateUtils.getCurrentYear());
            return;
        }

        // CompanyManager.getAvailableYear is asked for a year after (1) and a year before (-1) the
        // current company's year; both are turned into keys for the same id.
        int laterYear = CompanyManager.getAvailableYear(1, current);
        final String laterKey = Company.keyOf(idPrm, laterYear);
        int earlierYear = CompanyManager.getAvailableYear(-1, current);
        final String earlierKey = Company.keyOf(idPrm, earlierYear);

        // a new id, or another year of this id
        final ArrayList<String> items = new ArrayList<>(3);
        final String id = IntUtils.zeroPad3(idNew);
        // The first row shows the new id with "xxxx" in place of a year, for example "008-xxxx"
        // for id 8.
        String item = id.concat("-xxxx");
        items.add(item);
        items.add(laterKey);
        items.add(earlierKey);
        final MonthNavigator itemListener =
            new MonthNavigator(this, idNew, idPrm, laterYear, earlierYear);
        DialogUtil.showChoiceDialog(this, null, items, itemListener);
    }   // ins

    /**
     * Returns the stored record for the edited copy's key; save compares the two to find changed
     * settings.
     */
    @Override public final Record getDbData()
    {
        return CompanyManager.companySet.findCompany(currentData.getKey());
    }   // getDbData

    public void lst(final View view)
    {
        FileLogger.debug(TAG + "/lst", "x");
        checkModification(new CompanyActionListener(this, 1));
    }   // lst

    /**
     * handleActivityResult gives a company key, or null when there is nothing to act on. Only
     * request 1, started by search(), is handled.
     */
    @Override public final void onActivityResult(final int requestCode,
        final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        final String id =
            handleActivityResult(requestCode, resultCode, data);
        if (id != null)
        {
            final String TAG2 = TAG + "/onActivityResult";

            switch (requestCode)
            {
                case 1:
                final String TAG3 = TAG + "/searchResult";
                FileLogger.debug(TAG3, "companylist key=".concat(id));
                final String current_id = currentData.getKey();
                // Choosing the company already shown leaves the edited copy and its unsaved
                // changes in place.
                if (id.equals(current_id))
                {
                    return;
                }
                // A key that companySet cannot find is ignored. Otherwise a copy of the found
                // company replaces currentData, so stored data changes only through save.
                final Company chosen = CompanyManager.companySet.findCompany(id);
                if (chosen != null)
                {
                    // clone
                    setCurrentData(chosen.deepCopy());
                    modelToView();
                }
                break;
                default:
                FileLogger.debug(TAG2, "illegal requestCode");
            }
        }
    }   // onActivityResult

    /**
     * The steps run in this order: layout, handler, title and sizes, labels, view registration,
     * initViews, theme colours, and finally filling the views from currentData.
     */
    @Override public final void onCreate(final Bundle savedInstanceState)
    {
        final String TAG2 = TAG + "/onCreate";
        super.onCreate(savedInstanceState);
        className = "Company";
        setContentView(R.layout.activity_company);
        FileLogger.debug(TAG2, "x");
        handler = new Handler();

        String label2 = null;
        label2 = StringResources.getString("company");
        applyTitle(R.id.tb_company, label2);
        applyTailer(R.id.tt_company);
        applyRowColors(R.id.co_lmain);

        final String TAG3 = TAG + "/setSize";
        FileLogger.debug(TAG3, "x");
        resizeButtons(R.id.nb_company);
        applyRowPadding(14, R.id.co_lmain);
        applyTextSize(R.id.co_lmain);
        FileLogger.debug(TAG3, "-");

        setUnitLabels();

        // Only the name is an EditText. The other values are changed by click dialogs or, for the
        // numeric flag, a toggle.
        addTextView(R.id.co_cid);
        addTextView(R.id.co_cyear);
        addEditText(R.id.co_cname);

        addTextView(R.id.co_clnum);
        addTextView(R.id.co_canumlen);
        addToggleView(R.id.co_canumeric);
        addTextView(R.id.co_cdecnum);
        addTextView(R.id.co_cdecsep);
        addTextView(R.id.co_cgrpsep);
        addTextView(R.id.co_cgrplen);
        addTextView(R.id.co_cdivider);
        addTextView(R.id.co_cdatsep);
        addTextView(R.id.co_cdatylen);
        addTextView(R.id.co_cdatorder);
        initViews(R.id.nb_company);

        final int[] idBackground = {R.id.co_root, R.id.co_lmain};
        ColorTheme.applyColors(this,
            ColorTheme.BACKGROUND, idBackground);

        // co_cid and co_cyear are left out here; they get link styling further down instead.
        final int[] idBack2 = {
            R.id.co_cname,
            R.id.co_clnum, R.id.co_canumlen,
            R.id.co_canumeric, R.id.co_cdecnum, R.id.co_cdecsep,
            R.id.co_cgrpsep, R.id.co_cgrplen, R.id.co_cdivider,
            R.id.co_cdatsep, R.id.co_cdatylen, R.id.co_cdatorder};
        ColorTheme.applyPadding(this,
            ColorTheme.PADDING, idBack2);

        ColorTheme.applyColors(this,
            ColorTheme.TEXT, idBack2);

        ColorTheme.applyLinks(this, R.id.co_cid, R.id.co_cyear);

        ColorTheme.applyDivider(this, R.id.co_line1);

        // A fresh screen starts from a copy of the active company. Saved instance state, when
        // present, is then applied on top of it.
        if (currentData == null)
        {
            setCurrentData(CompanyManager.activeCompany.deepCopy());
            if (savedInstanceState != null)
                restoreInstanceState(savedInstanceState);
        }

        // Runs on every create, so the views always show currentData.
        modelToView();
    }   // onCreate

    @Override public final void onResume()
    {
        final String TAG2 = TAG + "/onResume";
        super.onResume();
        FileLogger.debug(TAG2, "x");
        // labels are rebuilt when another screen asked for it
        if (TaskRegistry.getItem("ActivityCompany-resetview", true) != null)
        {
            FileLogger.debug(TAG2, "got resetview");
            setUnitLabels();
        }
    }   // onResume

    /**
     * Button entry point; the boolean result of save() is dropped.
     */
    public void save(final View view)
    {
        save();
    }   // save

    @Override public void search(final View view)
    {
        final String TAG2 = TAG + "/search";
        FileLogger.debug(TAG2, "x");
        copyViewsToModel();
        Intent intent = new Intent(this, ActivitySearchCompany.class);
        startActivityForResult(intent, 1);
    }   // search

    /**
     * Stores the edited copy. It stops and returns false when saveCurrentData fails, or when
     * switching to numeric account numbers finds a non-numeric one. Otherwise it copies the edits
     * into the stored record, starts an emergency backup thread and shows the saved toast. It
     * returns true once the background work has been started, which may be before that work ends.
     */
    @Override public final boolean save()
    {
        final String TAG2 = TAG + "/save";
        if (!saveCurrentData()) return false;

        final Company old = (Company)getDbData();
        final Company current = (Company)currentData;
        // Called before the ledger is read in the check below.
        CompanyManager.ensurePopulated(current);

        // switching to numeric account numbers needs all existing ones numeric
        if (current.numeric && !old.numeric)
        {
            final AccountTree ledger = current.ledger;
            if (!ledger.isAllAnumsNumeric())
            {
                MessageUtil.showErrorToast(this,
                    StringResources.getString("anumnumeric"), ":"
                    , StringResources.getString("illegal")
                    , StringResources.getString("anum")
                    , StringResources.getString("found"));
                // The rejected switch is undone by resetting the flag parsed from "-"; false is
                // returned before anything is stored.
                current.numeric = BooleanUtils.parseBoolean("-");
                return false;
            }
        }

        // data below is looked up by the same key as old, so this comparison is made before
        // copyFrom writes the edited values into the stored record.
        final boolean anumFormatChanged =
            (old.numericLength != current.numericLength)
            || (old.numeric != current.numeric);

        final String TAG3 = Company.TAG + "/SaveCopyToDb";
        final Company data = CompanyManager.companySet.findCompany(current.getKey());
        data.copyFrom(current);
        // The backup starts after copyFrom, so it works on the updated companySet.
        final EmergencyBackupTask backupTask = new EmergencyBackupTask(CompanyManager.companySet);
        new Thread(new CallbackRunnable(backupTask)).start();
        FileLogger.debug(TAG3, "saved");
        MessageUtil.showSavedToast(this);

        // A changed account-number length or numeric flag reformats the ledger's account codes and
        // empties the journal down to one blank voucher. SaveCompanyTask with flag 1 then writes
        // the company on its own thread.
        if (anumFormatChanged)
        {
            FileLogger.debug(TAG2, "anum format changed");

            final CompanyManager prefs = CompanyManager.companySet;

            // reformat account codes
            current.ledger.reformatAnum();

            final VoucherSet journal = current.journal;
            // The journal is emptied and given one blank voucher before SaveCompanyTask writes the company.
            journal.clearAll();
            journal.insertEmpty();

            final SaveCompanyTask task = new SaveCompanyTask(prefs, current, 1);
            new Thread(new CallbackRunnable(task)).start();
        }
        return true;
    }   // save
}
