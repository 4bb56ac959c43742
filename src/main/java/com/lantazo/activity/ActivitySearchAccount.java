/*
 * Lists ledger accounts for the user to pick, with an optional filter on account class and two
 * text fields that narrow the list as the user types. The account tree comes from TaskRegistry
 * under a key passed in the intent, or from the active company's ledger when no key is given. Row
 * taps go to an ItemClickListener. The three navigation handlers go back or scroll to either end
 * of the list.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lantazo.R;

import listeners.ItemClickListener;

import java.util.ArrayList;

import app.ui.AccountListAdapter;
import app.ui.SearchTextWatcher;
import app.ui.StringResources;
import app.ui.MessageUtil;
import app.ui.TaskRegistry;
import app.ui.ViewUtils;

import app.ledger.AccountTree;
import app.ledger.CompanyManager;
import app.ledger.LedgerEntry;
import app.ledger.Record;

import app.util.CharUtils;
import app.util.FileLogger;
import app.util.StringUtils;

/**
 * Search for Account
 */
public class ActivitySearchAccount extends BaseHelpActivity
{
	public static final String TAG = FileLogger.simpleClassName(ActivitySearchAccount.class.getName());

	public ListView listView;
	public AccountListAdapter adapter;

	public AccountTree accountSet;
	public EditText searchEdit, nameEdit;

	/**
	 * These are the rows the adapter shows: every non-subtotal entry, or only those whose type2
	 * matches the requested class. snlast reads its size to find the last row.
	 */
	public ArrayList results;


	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		helpPage = "Account";
		final String METHOD_TAG = TAG + "/onCreate";

		setContentView(R.layout.activity_search_account);
		final Intent intent = getIntent();
		final String action = intent.getStringExtra("action");
		FileLogger.debug(METHOD_TAG, "action=" + action);

		// With no key, the active company's ledger is searched, so callers pass a key only to
		// search some other tree.
		final String passkey = intent.getStringExtra("passkeyaccountset");
		if (passkey == null) {
			accountSet = CompanyManager.activeCompany.ledger;
		} else {
			accountSet = (AccountTree) TaskRegistry.getItem(passkey, false);
		}

		searchEdit = (EditText) findViewById(R.id.seaa_saaccount);
		listView = (ListView) findViewById(R.id.seaa_ListView);

		final String actionText = intent.getStringExtra("actiontext");
		FileLogger.debug(METHOD_TAG, "actiontext=" + actionText);
		ViewUtils.setupListNavBar(this, listView, R.id.seaa_snlayout, 0);
		ViewUtils.setupNavButtons(this, R.id.seaa_back, R.id.seaa_fst, R.id.seaa_lst);
		ViewUtils.applyStyle(this, ViewUtils.fieldStyle, R.id.seaa_saaccount, R.id.seaa_saname);

		results = new ArrayList();

		// The account field accepts digits only, while the name field keeps the input type set by
		// the layout.
		searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		final String type = intent.getStringExtra("type");
		// A blank type keeps all non-subtotal entries. Otherwise only entries whose type2 equals
		// the parsed character are kept, and subtotals are dropped in both branches.
		if (StringUtils.isBlank(type)) {
			FileLogger.debug(METHOD_TAG, "no type");
			for (final Object r : accountSet.store.items) {
				final LedgerEntry entry = (LedgerEntry) r;
				if (!entry.isSubtotal()) {
					results.add(r);
				}
			}
		} else {
			final char acclass = CharUtils.parseChar(type,'A');
			FileLogger.debug(METHOD_TAG, "type=" + acclass);
			for (final Object r : accountSet.store.items) {
				final LedgerEntry entry = (LedgerEntry) r;
				if (entry.type2 == acclass) {
					if (!entry.isSubtotal()) {
						results.add(r);
					}
				}
			}
		}
		// finish() does not return from onCreate. The adapter, the listeners and the watchers
		// below are still set up on the empty list before the screen closes.
		if (results.size() == 0) {
			MessageUtil.showErrorToast(this, StringResources.getString("nodata"));
			finish();
		}

		adapter = new AccountListAdapter(this, 0, results);
		FileLogger.debug(AccountListAdapter.TAG + "/AdapterListView", "x");


		if (passkey == null) {
			final AccountTree x = CompanyManager.activeCompany.ledger;
		} else {
			final AccountTree x = (AccountTree) TaskRegistry.getItem(passkey, false);
		}

		listView.setAdapter(adapter);

		// Code 4 is passed to ItemClickListener here; company search passes 5 and voucher search
		// passes 6.
		listView.setOnItemClickListener(new ItemClickListener(4, this));

		// One watcher instance listens to both fields, so an edit in either one reaches the same
		// handler.
		final SearchTextWatcher searchWatcher = new SearchTextWatcher(this);
		searchEdit.addTextChangedListener(searchWatcher);

		nameEdit = (EditText) findViewById(R.id.seaa_saname);
		nameEdit.addTextChangedListener(searchWatcher);
	}

	public void snback(final View view) {
		FileLogger.debug(TAG + "/snback", "x");
		onBackPressed();
	}

	public void snfirst(final View view) {
		FileLogger.debug(TAG + "/snfirst", "x");
		listView.smoothScrollToPosition(0);
	}

	public void snlast(final View view) {
		FileLogger.debug(TAG + "/snlast", "x");
		// The target is the last row index: with 12 accounts, size() - 1 gives row 11.
		listView.smoothScrollToPosition(results.size() - 1);
	}

}
