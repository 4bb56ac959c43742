/*
 * Shows the rows of an account chart report that another screen left in TaskRegistry, in a
 * RecyclerView. The registry key comes from the intent extra named REPORT_TYPES[5]. The report is
 * set as the NaviBarActivity model before super.onCreate and updateTitle run, and its rows are
 * then bound to a ReportAdapter. refreshData and goToPosition are the callbacks of the navigation
 * bar.
 */
package com.lantazo.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.R;

import app.report.AccountChartReport;

import app.ledger.ReportSettings;

import app.ui.ColorTheme;
import app.ui.NaviBarActivity;
import app.ui.ReportAdapter;
import app.ui.TaskRegistry;

import app.util.FileLogger;

public class ActivityReportAchart extends NaviBarActivity
{
    public RecyclerView recyclerView;
    public ReportAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // ### 1:read model
        String TAG2 = "com.lantazo.activity.ActivityReportAchart" + "/onCreate";
        FileLogger.v(TAG2, "x");

        setContentView(R.layout.activity_report_view);
        String rmt = getIntent().getStringExtra(ReportSettings.REPORT_TYPES[5]);
        AccountChartReport list = (AccountChartReport) TaskRegistry.getItem(rmt, true);
        if(list == null)
        {
            FileLogger.e(TAG2, "achart not found");        	
        }
        // The model is set before super.onCreate so that the base class has it from the start.
        super.model = list;
        super.onCreate(savedInstanceState);
        super.helpPage = "Report";
        updateTitle();

        // ### B:create recyclerview and adapter
        recyclerView = (RecyclerView) findViewById(R.id.rep_view);
        recyclerView.setBackgroundColor(ColorTheme.listBackgroundColor);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReportAdapter(this, list.rows);
        // The adapter keeps a reference back to this activity.
        adapter.activity = this;
        recyclerView.setAdapter(adapter);
    } // onCreate
    
    // ################################### NaviBarActivity callback
    @Override
    public final void refreshData() // NaviBarActivity 
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void goToPosition(int newPos)
    {
        recyclerView.scrollToPosition(newPos);
    }
}
