/*
 * Shows the grouped rows of a balance sheet or income statement report that another screen left in
 * TaskRegistry, in a RecyclerView. The registry key is read from the intent under either of two
 * report type names. The report is set as the NaviBarActivity model before super.onCreate and
 * updateTitle run, and its rows are bound to a ReportGroupAdapter. refreshData and goToPosition
 * are the navigation bar's callbacks.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.R;

import app.report.AccountReport;
import app.report.ReportBase;

import app.ledger.ReportSettings;

import app.ui.ColorTheme;
import app.ui.NaviBarActivity;
import app.ui.ReportGroupAdapter;
import app.ui.TaskRegistry;

import app.util.FileLogger;

public class ActivityReportGrpreport extends NaviBarActivity
{
    public RecyclerView recyclerView;
    public ReportGroupAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // ### 1:read model
        String TAG2 = "com.lantazo.activity.ActivityReportGrpreport" + "/onCreate";
        FileLogger.v(TAG2, "x");

        setContentView(R.layout.activity_report_view);
        
        Intent intent = getIntent();
        
        String rmt = intent.getStringExtra(ReportSettings.REPORT_TYPES[3]);
        // The key is read under REPORT_TYPES[3] first, and under REPORT_TYPES[4] only when that
        // extra is absent.
        if(rmt == null)
        {
        	rmt = intent.getStringExtra(ReportSettings.REPORT_TYPES[4]);
        }
        ReportBase list = (AccountReport) TaskRegistry.getItem(rmt, true);
        if(list == null)
        {
            FileLogger.e(TAG2, "tbalance not found");        	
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
        adapter = new ReportGroupAdapter(this, list.rows);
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
