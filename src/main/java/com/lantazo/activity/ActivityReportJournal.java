/*
 * Shows a journal report as a scrolling list. onCreate reads a key from the intent extra named by
 * the first entry of ReportSettings.REPORT_TYPES and fetches the report from TaskRegistry under
 * that key. It sets the report as the model before the base class's onCreate runs, then binds the
 * report's rows to a JournalReportAdapter in a RecyclerView. refreshData and goToPosition let
 * other code redraw the rows or scroll to a row index.
 */
package com.lantazo.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.R;

import app.ui.NaviBarActivity;
import app.ui.ViewUtils;
import app.ui.JournalReportAdapter;
import app.ui.TaskRegistry;

import app.ledger.ReportSettings;

import app.report.JournalReport;
import app.report.ReportBase;

import app.util.FileLogger;

/**
 * Menu - Report - Journal
 */
public class ActivityReportJournal extends NaviBarActivity {

	public RecyclerView recyclerView;
	public JournalReportAdapter adapter;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		FileLogger.debug("com.lantazo.activity.ActivityReportJournal/onCreate", "x");
		setContentView(R.layout.activity_report_view);

		// The ledger and trial balance screens read their keys from entries 1 and 2 of the same
		// array, so each report type uses its own extra name.
		final String passkey = getIntent().getStringExtra(ReportSettings.REPORT_TYPES[0]);

		// Any item not a JournalReport makes the cast throw ClassCastException; a null passkey or
		// missing entry leaves journal null.
		final Object item = TaskRegistry.getItem(passkey, true);
		ReportBase journal = (JournalReport) item;
		if (journal == null) {
			FileLogger.error("com.lantazo.activity.ActivityReportJournal/onCreate", "journal not found");
		}
		// model is assigned before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		model = journal;
		super.onCreate(savedInstanceState);

		helpPage = "Report";
		updateTitle();

		recyclerView = findViewById(R.id.rep_view);
		recyclerView.setBackgroundColor(ViewUtils.backgroundColor);
		final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The adapter is built over the report's rows, and adapter.activity is set right after
		// construction, before the adapter is attached to the list.
		adapter = new JournalReportAdapter(this, journal.rows);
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
