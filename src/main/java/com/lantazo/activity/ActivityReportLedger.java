/*
 * Shows a ledger statement report in a RecyclerView. onCreate reads a key from the intent extra
 * named by REPORT_TYPES[1] and looks the StatementReport up in TaskRegistry. It assigns the report
 * as model before the base class's onCreate and binds its rows to a LedgerReportAdapter. Unlike
 * the journal and trial balance screens, it checks that the extra is present before using it, and
 * logs the extra name and the key at debug level.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.R;

import app.ui.NaviBarActivity;
import app.ui.ViewUtils;
import app.ui.LedgerReportAdapter;
import app.ui.TaskRegistry;

import app.ledger.ReportSettings;

import app.report.StatementReport;
import app.report.ReportBase;

import app.util.FileLogger;

public class ActivityReportLedger
		extends NaviBarActivity {

	public RecyclerView recyclerView;
	public LedgerReportAdapter adapter;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		FileLogger.debug("com.lantazo.activity.ActivityReportLedger/onCreate", "x");
		setContentView(R.layout.activity_report_view);

		final Intent intent = getIntent();
		final String extraKey = ReportSettings.REPORT_TYPES[1];
		FileLogger.debug("com.lantazo.activity.ActivityReportLedger/onCreate", "extrakey=" + extraKey);
		final String passkey = intent.getStringExtra(extraKey);
		// When the extra is missing, the method returns before super.onCreate, before updateTitle
		// and before any list setup. The layout set above is then the only setup done.
		if (passkey == null) {
			FileLogger.error("com.lantazo.activity.ActivityReportLedger/onCreate", "passkey is null");
			return;
		}
		FileLogger.debug("com.lantazo.activity.ActivityReportLedger/onCreate", "passkey=" + passkey);

		// A non-null item that is not a StatementReport makes this cast throw ClassCastException;
		// a key with no entry leaves ledger null, which is logged below.
		final Object item = TaskRegistry.getItem(passkey, true);
		ReportBase ledger = (StatementReport) item;
		if (ledger == null) {
			FileLogger.error("com.lantazo.activity.ActivityReportLedger/onCreate", "ledger not found");
		}
		// model is set before super.onCreate, the same order as in the other two report screens.
		model = ledger;
		super.onCreate(savedInstanceState);

		helpPage = "Report";
		updateTitle();

		recyclerView = findViewById(R.id.rep_view);
		recyclerView.setBackgroundColor(ViewUtils.backgroundColor);
		final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The adapter receives the report's rows, and its activity field is set before it is
		// attached, so refreshData and goToPosition act on the same adapter and list.
		adapter = new LedgerReportAdapter(this, ledger.rows);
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
