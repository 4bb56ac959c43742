/*
 * Searches the vouchers of one company year and passes the user's choice back to the caller.
 * onCreate works on the result of duplicate() on a voucher set taken from TaskRegistry or from the
 * active company's journal. It flattens each voucher's records into one list and wires three text
 * fields to a SearchWatcher that filters that list. The month buttons move currentVoucher and
 * scroll to it, the year buttons switch to the previous or next company and reload in the
 * background, and the recurring toggle sets the watcher's excludeDone flag. lvev_plusClick ends
 * the screen with the picked record's keys in the result intent.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lantazo.R;

import listeners.ItemClickListener;

import java.util.ArrayList;

import app.ui.VoucherListAdapter;
import app.ui.MessageUtil;
import app.ui.StringResources;
import app.ui.ScreenUtil;
import app.ui.SearchWatcher;
import app.ui.TaskRegistry;
import app.ui.ViewUtils;
import app.ui.BackgroundTask;

import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.Record;
import app.ledger.Voucher;
import app.ledger.VoucherSet;

import app.util.FileLogger;
import app.util.IntUtils;
import app.util.KeyboardUtils;

/**
 * Search for Voucher
 */
public class ActivitySearchVoucher
		extends BaseHelpActivity
{
	public static final String TAG = FileLogger.simpleClassName(ActivitySearchVoucher.class.getName());

	/**
	 * Set from duplicate() on the source set and registered in TaskRegistry under passkeyMy, and
	 * that key is handed to the adapter.
	 */
	public VoucherSet voucherSet;
	public ListView listView;
	/**
	 * Flattened rows: each voucher adds its records through addRecordsTo, so not every row is a
	 * Voucher. scrollToCurrent and lvev_plusClick index into this list by list position.
	 */
	public ArrayList items;
	public TextView yearLabel;
	public ImageButton prevYearButton, nextYearButton;
	public EditText numberEdit, dateEdit, noteEdit;
	public SearchWatcher voucherWatcher;
	public Handler handler;
	/**
	 * The company whose year is shown. It starts as voucherSet.company and is replaced by setYear.
	 */
	public Company currentItem;
	/**
	 * The anchor for month jumps. It starts at the set's first voucher and changes only when a
	 * jump finds a voucher.
	 */
	public Voucher currentVoucher;
	/**
	 * Tracks the recurring toggle, and its value is copied into voucherWatcher.excludeDone.
	 */
	public boolean recurring;
	public VoucherListAdapter adapter;

	public void lvev_plusClick(final View view) {
		final String METHOD_TAG = TAG + "/lvev_plusClick";
		// The plus button's parent is the row view; a negative position means it was not found,
		// and the click is then ignored.
		final int position = listView.getPositionForView((View) view.getParent());
		FileLogger.debug(METHOD_TAG, "copy clicked position=" + position);
		if (position >= 0) {
			final Record item = (Record) items.get(position);
			if (item != null) {
				final String passerKey;
				// The record is placed in TaskRegistry under a lock tied to this screen's
				// passerId, and only the key string goes in the result intent.
				synchronized (TaskRegistry.class) {
					passerKey = TaskRegistry.putImpl(TAG, "passerKey", passerId, item, true);
				}
				FileLogger.debug(METHOD_TAG, "key=" + item.getLookupKey());
				final Intent intent = new Intent();
				intent.putExtra("key", item.getLookupKey());
				intent.putExtra("passerkey", passerKey);
				intent.putExtra("click", "copy");
				setResult(RESULT_OK, intent);
				// The keyboard is hidden while this activity still holds the focused field, just
				// before finish().
				KeyboardUtils.hideKeyboard(this);
				finish();
				FileLogger.debug(METHOD_TAG, "-");
				return;
			}
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helpPage = "Voucher";
		final String METHOD_TAG = TAG + "/onCreate";

		setContentView(R.layout.activity_search_voucher);
		handler = new Handler();

		final Intent intent = getIntent();

		final String action = intent.getStringExtra("action");
		FileLogger.debug(METHOD_TAG, "action=" + action);
		recurring = false;

		final String passkeyVS = intent.getStringExtra("passkeyvoucherset");
		// Both branches call duplicate(x.company) on the source set; the only difference is where
		// that source comes from.
		if (passkeyVS == null) {
			final VoucherSet x = CompanyManager.activeCompany.journal;
			voucherSet = x.duplicate(x.company);
		} else {
			final VoucherSet x = (VoucherSet) TaskRegistry.getItem(passkeyVS, false);
			voucherSet = x.duplicate(x.company);
		}

		// The set is registered under this screen's passerId, and the adapter receives only the
		// returned key.
		final String passkeyMy = TaskRegistry.put(TAG, "passkeyVoucherSetMy", passerId, voucherSet);
		currentItem = voucherSet.company;
		final String passkeyContext = intent.getStringExtra("passkeyvoucherstate");

		listView = (ListView) findViewById(R.id.seav_ListView);
		ViewUtils.setupListNavBar(this, listView, R.id.seav_snlayout1, 0);
		ViewUtils.applyStyle(this, ViewUtils.listStyle, R.id.seav_snlayout2);

		ViewUtils.setupNavButtons(this, R.id.sv_back);
		ViewUtils.setupHeaderText(this, ViewUtils.headerStyle, R.id.sv_year);
		ViewUtils.setupYearButtons(this, R.id.sv_ybwd, R.id.sv_yfwd, R.id.sv_vrecur, R.id.sv_vfst, R.id.sv_vlst);
		ViewUtils.applyStyle(this, ViewUtils.fieldStyle, R.id.sv_vnum, R.id.sv_vdate, R.id.sv_vnote);

		items = new ArrayList();
		for (final Object r : voucherSet.store.items) {
			final Voucher voucher = (Voucher) r;
			voucher.addRecordsTo(items);
		}
		// finish() does not stop onCreate, so the rest of the setup still runs on the empty list.
		if (items.size() == 0) {
			MessageUtil.showErrorToast(this, StringResources.getString("nodata"));
			finish();
		}
		// Month jumps start from the first voucher in the store's order, not from the first
		// visible row.
		currentVoucher = (Voucher) voucherSet.store.first();

		// The options string is stored in TaskRegistry as it is, and only its key reaches the
		// adapter.
		final String optionsKey = TaskRegistry.put(TAG, "passkeyVoucherViewOptions", passerId, "SE=Y;CALLER=2");
		adapter = new VoucherListAdapter(this, passkeyMy, optionsKey, passkeyContext, items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(6, this));

		prevYearButton = (ImageButton) findViewById(R.id.sv_ybwd);
		nextYearButton = (ImageButton) findViewById(R.id.sv_yfwd);

		// Each year arrow is hidden when companySet has no neighbour for this company's key, so at
		// the start svybwd and svyfwd can only be clicked when such a company exists.
		Company x = (Company) CompanyManager.companySet.findPrevious(currentItem.getKey());
		if (x == null) {
			prevYearButton.setVisibility(View.GONE);
		}
		x = (Company) CompanyManager.companySet.findNext(currentItem.getKey());
		if (x == null) {
			nextYearButton.setVisibility(View.GONE);
		}

		yearLabel = (TextView) findViewById(R.id.sv_year);
		yearLabel.setText(String.valueOf(voucherSet.company.year));

		numberEdit = (EditText) findViewById(R.id.sv_vnum);
		dateEdit = (EditText) findViewById(R.id.sv_vdate);
		noteEdit = (EditText) findViewById(R.id.sv_vnote);

		// The watcher gets the set, the same items list and adapter the screen uses, and all three
		// fields. One instance listens to every field.
		voucherWatcher = new SearchWatcher(voucherSet, items, adapter, numberEdit, dateEdit, noteEdit);
		numberEdit.addTextChangedListener(voucherWatcher);
		dateEdit.addTextChangedListener(voucherWatcher);
		noteEdit.addTextChangedListener(voucherWatcher);
	}

	/**
	 * Clears the three search fields before a month jump, unless all three are already empty.
	 */
	public final void clearSearchFields() {
		final String METHOD_TAG = TAG + "/clearSearchFields";
		FileLogger.debug(METHOD_TAG, "x");
		if (numberEdit.length() == 0 && dateEdit.length() == 0 && noteEdit.length() == 0) {
			return;
		}
		numberEdit.setText("");
		dateEdit.setText("");
		noteEdit.setText("");
		// The filter stays on after clearing: the setText("") calls above fire the watcher, and the
		// fields typed after a month jump must filter again.
		voucherWatcher.filterEnabled = true;
		FileLogger.debug(METHOD_TAG, "-");
	}

	public void svback(final View view) {
		FileLogger.debug(TAG + "/svback", "x");
		onBackPressed();
	}

	public void svjbwd(final View view) {
		final String METHOD_TAG = TAG + "/svjbwd";
		FileLogger.debug(METHOD_TAG, "x");
		clearSearchFields();
		// jumpMonth gets 1 here and 2 in svjfwd. The search fields are cleared even when the jump
		// finds nothing; a null result leaves currentVoucher unchanged and only shows a toast.
		final Voucher x = voucherSet.jumpMonth(currentVoucher, 1);
		if (x == null) {
			MessageUtil.showPlainToast(this, StringResources.getString("nodata"));
			return;
		}
		currentVoucher = x;
		scrollToCurrent();
	}

	public void svjfwd(final View view) {
		final String METHOD_TAG = TAG + "/svjfwd";
		FileLogger.debug(METHOD_TAG, "x");
		clearSearchFields();
		final Voucher x = voucherSet.jumpMonth(currentVoucher, 2);
		if (x == null) {
			MessageUtil.showPlainToast(this, StringResources.getString("nodata"));
			return;
		}
		currentVoucher = x;
		scrollToCurrent();
	}

	public void svrecur(final View view) {
		FileLogger.debug(TAG + "/svrecur", "x");
		final ImageButton button = (ImageButton) view;
		recurring = !recurring;
		if (recurring) {
			button.setImageResource(R.drawable.ic_sync_white_24dp);
		} else {
			button.setImageResource(R.drawable.ic_sync_disabled_white_24dp);
		}
		// excludeDone follows the toggle, and the filter runs again at once instead of waiting for
		// a keystroke.
		voucherWatcher.excludeDone = recurring;
		voucherWatcher.applyFilter();
	}

	// Previous Year
	public void svybwd(final View view) {
		FileLogger.debug(TAG + "/svybwd", "x");
		// The neighbour is looked up from voucherSet.company. setYear updates currentItem and the
		// arrows, but voucherSet is not reassigned there.
		final Company company =
				(Company) CompanyManager.companySet.findPrevious(voucherSet.company.getKey());
		if (company == null) {
			MessageUtil.showPlainToast(this, StringResources.getString("nodata"));
			return;
		}
		setYear(company);
	}

	// Next Year
	public void svyfwd(final View view) {
		FileLogger.debug(TAG + "/svyfwd", "x");
		final Company company =
				(Company) CompanyManager.companySet.findNext(voucherSet.company.getKey());
		if (company == null) {
			MessageUtil.showPlainToast(this, StringResources.getString("nodata"));
			return;
		}
		setYear(company);
	}

	public final void scrollToCurrent() {
		final String METHOD_TAG = TAG + "/scrollToCurrent";
		FileLogger.debug(METHOD_TAG, "x");
		// If no row matches, position stays 0 and the list scrolls to the top.
		int position = 0;
		int listCounter = 0;
		for (final Object o : items) {
			final Record r = (Record) o;
			if (r instanceof Voucher) {
				// Only Voucher rows are compared, with both numbers passed through the same
				// zeroPad5 call; every other record just moves listCounter on.
				final String currentNo = IntUtils.zeroPad5(currentVoucher.voucherNo);
				final String rowNo = IntUtils.zeroPad5(((Voucher) r).voucherNo);
				if (currentNo.equals(rowNo)) {
					position = listCounter;
					break;
				}
			}
			++listCounter;
		}
		// getHeight() is 0 before the list has been laid out, so offset then stays 0 and the row
		// lands at the top.
		final int lvheight = listView.getHeight();
		FileLogger.debug(METHOD_TAG, "lvheight=" + lvheight);
		int offset = 0;
		if (lvheight > 0) {
			// Puts the row near mid-height: with lvheight 801, 801/2f + .5f = 401.0, which
			// truncates to 401, and then ScreenUtil.toPixels(14) is subtracted.
			offset = (int) (lvheight/2f + .5f) - ScreenUtil.toPixels(14);
		}
		FileLogger.debug(METHOD_TAG, "offset=" + offset);
		// The third argument is the scroll duration in milliseconds, so 0 makes the move
		// immediate.
		listView.smoothScrollToPositionFromTop(position, offset, 0);
	}

	/**
	 * Switches to another year's company: the arrows are updated at once, and the list is loaded
	 * asynchronously, with BackgroundTask running when that is done.
	 */
	public final void setYear(final Company company) {
		final String METHOD_TAG = TAG + "/setYear";
		FileLogger.debug(METHOD_TAG, "x");

		currentItem = company;
		// findPrevious uses company.getKey() and findNext uses currentItem.getKey(); after the
		// assignment above, both are the same company.
		Company x = (Company) CompanyManager.companySet.findPrevious(company.getKey());
		prevYearButton.setVisibility(
				x == null ? View.GONE : View.VISIBLE);
		x = (Company) CompanyManager.companySet.findNext(currentItem.getKey());
		nextYearButton.setVisibility(
				x == null ? View.GONE : View.VISIBLE);
		FileLogger.debug(METHOD_TAG, "itemList for " + company.getKey());
		// The arrows are updated before loading starts, so they already match the new company
		// while the list still shows the previous year's rows.
		BackgroundTask nextTask = new BackgroundTask(this, company, METHOD_TAG, 4, false);
		CompanyManager.companySet.populateAsync(company, nextTask);
	}

}
