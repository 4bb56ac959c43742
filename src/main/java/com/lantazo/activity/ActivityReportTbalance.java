/*
 * Shows a trial balance report as a RecyclerView list. onCreate reads a key from the intent extra
 * named by REPORT_TYPES[2] and fetches the TrialBalanceReport from TaskRegistry. It sets that
 * report as model before the base class's onCreate and binds its rows to a ReportTbalanceAdapter.
 * refreshData redraws the rows, and goToPosition scrolls to a given row index.
 */
package com.lantazo.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.R;

import app.ui.NaviBarActivity;
import app.ui.ViewUtils;
import app.ui.ReportTbalanceAdapter;
import app.ui.TaskRegistry;

import app.ledger.ReportSettings;

import app.report.ReportBase;
import app.report.TrialBalanceReport;

import app.util.FileLogger;

/**
 * Menu - Report - Trial Balance
 */
public class ActivityReportTbalance extends NaviBarActivity {

	public RecyclerView recyclerView;
	public ReportTbalanceAdapter adapter;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		FileLogger.debug("com.lantazo.activity.ActivityReportTbalance/onCreate", "x");
		setContentView(R.layout.activity_report_view);

		// Entry 2 of REPORT_TYPES names this screen's extra; the journal and ledger screens use
		// entries 0 and 1.
		final String passkey = getIntent().getStringExtra(ReportSettings.REPORT_TYPES[2]);

		final Object item = TaskRegistry.getItem(passkey, true);
		// A non-null item of another class throws ClassCastException here; a null key or missing
		// entry leaves tbalance null and is logged.
		ReportBase tbalance = (TrialBalanceReport) item;
		if (tbalance == null) {
			FileLogger.error("com.lantazo.activity.ActivityReportTbalance/onCreate", "tbalance not found");
		}
		// model must be in place before super.onCreate runs, as in the other report screens.
		model = tbalance;
		super.onCreate(savedInstanceState);

		helpPage = "Report";
		updateTitle();

		recyclerView = findViewById(R.id.rep_view);
		recyclerView.setBackgroundColor(ViewUtils.backgroundColor);
		final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new ReportTbalanceAdapter(this, tbalance.rows);
		adapter.activity = this;
		recyclerView.setAdapter(adapter);
	}

	@Override
	public final void refreshData() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void goToPosition(final int i) {
		recyclerView.scrollToPosition(i);
	}

}
