/*
 * Holds the views of one chart-of-accounts row and handles taps on it. A click fetches the row at
 * this holder's position from the activity's adapter. It then opens ActivityAccount with the
 * caller report type, the account's display name and the position as extras.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.R;
import com.lantazo.activity.ActivityAccount;
import com.lantazo.activity.ActivityReportAchart;

import app.ledger.ReportSettings;
import app.list.RowViewHolder;
import app.report.AccountChartRow;
import app.util.FileLogger;

public final class ReportRowHolder extends RowViewHolder implements View.OnClickListener {
	public final LinearLayout header;		//account header layout
	public final LinearLayout account;		//account layout
	public final TextView name;		//account name
	public final View separator;
	public final ReportAdapter adapter;
	public ReportRowHolder(ReportAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
		header = itemView.findViewById(R.id.ra_header);
		account = itemView.findViewById(R.id.ra_account);
        name = itemView.findViewById(R.id.ra_aname);
        separator = itemView.findViewById(R.id.ra_sline);
        // The result is discarded; the bottom line is styled by its id in setupLines below.
        itemView.findViewById(R.id.ra_eline); // bottom separator
        itemView.setOnClickListener(this);
        ViewUtils.setupTextView(name);
        ViewUtils.setupView(itemView, R.id.ra_haccount);
        ViewUtils.setupLines(itemView, R.id.ra_sline, R.id.ra_hline, R.id.ra_eline);
	}

	@Override
	public void onClick(View view) {
		ActivityReportAchart activity = this.adapter.activity;
		// Taps are ignored until the adapter's activity is set.
		if (activity != null) {
			// This position both selects the row and is sent back as the pos extra.
			int pos = this.getPosition();
			String logStr = "com.lantazo.activity.ActivityReportAchart/onItemClick";
			FileLogger.debug(logStr, "pos=" + pos);
			
			// The row comes from the activity's adapter rather than this.adapter, so that adapter
			// must hold the list this row was bound from.
			AccountChartRow m = (AccountChartRow)activity.adapter.items.get(pos);
			FileLogger.debug(logStr, "to ActivityAccount");  
			
			Intent intent = new Intent(activity, ActivityAccount.class);
			String[] types = ReportSettings.REPORT_TYPES;
			// types[5] names the calling report type, so REPORT_TYPES must have at least six
			// entries.
			intent.putExtra("caller", types[5]);					
			intent.putExtra("key", m.account.getDisplayName());							
			// The position travels as a string, so the receiver has to parse it.
			intent.putExtra("pos", String.valueOf(pos)); // position
			FileLogger.debug(logStr, "caller=" + types[5] + " mapkey=" + m.account.getDisplayName() + " pos=" + pos);				
			
			activity.startActivity(intent);
		}
	}
}
