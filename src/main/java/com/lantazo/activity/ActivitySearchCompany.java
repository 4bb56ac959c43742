/*
 * Lists companies from CompanyManager.companySet for the user to choose. It can hide one company
 * whose key matches the "exclude" extra and can show a heading passed in "actiontext". Row taps go
 * to ItemClickListener with code 5. The back, first and last buttons leave the screen or scroll to
 * either end of the list.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantazo.R;

import listeners.ItemClickListener;

import java.util.ArrayList;

import app.ui.CompanyListAdapter;
import app.ui.MessageUtil;
import app.ui.StringResources;
import app.ui.ViewUtils;

import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.Record;

import app.util.FileLogger;

/**
 * Search for Company
 */
public class ActivitySearchCompany extends BaseHelpActivity
{
	public static final String TAG = FileLogger.simpleClassName(ActivitySearchCompany.class.getName());

	public ListView listView;
	public ArrayList items;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helpPage = "Companies";
		final String METHOD_TAG = TAG + "/onCreate";

		setContentView(R.layout.activity_search_company);
		final Intent intent = getIntent();

		listView = (ListView) findViewById(R.id.seac_ListView);

		// Without actiontext, the header keeps the text set by the layout.
		final String actionText = intent.getStringExtra("actiontext");
		if (actionText != null) {
			final TextView sntext = (TextView) findViewById(R.id.seac_sntext);
			sntext.setText(actionText);
			FileLogger.debug(METHOD_TAG, "actiontext=" + actionText);
		}
		ViewUtils.setupListNavBar(this, listView, R.id.seac_snlayout, R.id.seac_sntext);
		ViewUtils.setupNavButtons(this, R.id.seac_snback, R.id.seac_snfirst, R.id.seac_snlast);

		final String excludeKey = intent.getStringExtra("exclude");
		if (excludeKey != null) {
			FileLogger.debug(METHOD_TAG, "excludekey=" + excludeKey);
		}

		items = new ArrayList();
		for (final Object r : CompanyManager.companySet.store.items) {
			final Company x = (Company) r;
			// Companies are excluded by getKey(), whereas backups are excluded by getLookupKey().
			if (excludeKey != null && x.getKey().equals(excludeKey)) {
				continue;
			}
			items.add(x);
		}
		// finish() does not end onCreate, so the adapter and the click listener are still attached
		// to the empty list.
		if (items.size() == 0) {
			MessageUtil.showErrorToast(this, StringResources.getString("nodata"));
			finish();
		}
		final CompanyListAdapter adapter = new CompanyListAdapter(this, 0, items);
		FileLogger.debug(CompanyListAdapter.TAG + "/ArrayAdapterCompany", "x");

		listView.setAdapter(adapter);

		// Code 5 is the value passed to ItemClickListener for company search, next to 4 for
		// accounts and 6 for vouchers.
		listView.setOnItemClickListener(new ItemClickListener(5, this));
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
		// Scrolls to the last index: with 3 companies listed, size() - 1 gives position 2.
		listView.smoothScrollToPosition(items.size() - 1);
	}

}
