/*
 * Feeds chart-of-accounts report rows to a list. Each position is cast to an AccountChartRow and
 * bound into a ReportRowHolder. Only the row with index 0 shows a header, and each account name is
 * indented by its level.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.R;
import com.lantazo.activity.ActivityReportAchart;

import java.util.ArrayList;
import java.util.List;

import app.ledger.Company;
import app.ledger.LedgerEntry;
import app.list.RowAdapter;
import app.list.RowViewHolder;
import app.report.AccountChartRow;
import app.report.ReportBase;
import app.util.FileLogger;

public final class ReportAdapter extends RowAdapter {
		public final LayoutInflater inflater;
		public final List items;	//current items to display
		public ActivityReportAchart activity;
	
		static {
			FileLogger.simpleClassName(ReportAdapter.class.getName());
		}
		public Company company; // set when bindViewHolder is called
	
		public ReportAdapter(ActivityReportAchart activity, ArrayList mList) {
			inflater = LayoutInflater.from(activity);
			items = mList;
		}
	
		@Override
		public int getItemCount() {
			// The count comes straight from the list passed to the constructor, so changes to that
			// list show up here.
			return items.size();
		}
	
		@Override
		public  void onBindViewHolder(RowViewHolder holder, int position) {
			ReportRowHolder vh = (ReportRowHolder) holder;
			LinearLayout headerLayout = vh.header;
			AccountChartRow r = (AccountChartRow) items.get(position);
			// The company is taken once, from the first bound row's report settings, and kept for
			// later binds.
			if (company == null) {
				company = ((ReportBase) r.owner).settings.parent;
			}
			
			// Index 0 marks the row that carries the header and top separator. Every other row
			// hides both, and because views are recycled, visibility is set on every bind.
			if (r.index == 0) {
				vh.separator.setVisibility(View.VISIBLE);
				headerLayout.setVisibility(View.VISIBLE);
				headerLayout.setBackgroundColor(ViewUtils.headerColor);
			} else {
				vh.separator.setVisibility(View.GONE); 
				headerLayout.setVisibility(View.GONE);
			}
		
			LinearLayout accountLayout = vh.account;
			
			LedgerEntry a = r.account;
			TextView tv2 = vh.name;
			// Rows toggled when they were created get the selected background; all others get the
			// plain one.
			accountLayout.setBackgroundColor(r.toggledAtCreation ? ViewUtils.selectedColor : ViewUtils.plainColor);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Non-account entries sit one level shallower. For example, an account at level 2 gets
			// a left margin of toPixels(20), while a non-account entry at level 2 gets
			// toPixels(10).
			int level = a.isAccount() ? a.level : (a.level-1);
			lp.setMargins(ScreenUtil.toPixels(10*level), 0, 0, 0);
			tv2.setLayoutParams(lp);
			tv2.setText(a.getKey() + " " + a.label);
		}
	
		@Override
		public RowViewHolder onCreateViewHolder(ViewGroup parent) {
			View view;
			// attachToRoot is false because the list attaches the row itself.
			view = inflater.inflate(R.layout.item_report_achart, parent, false);
			ViewUtils.setupRoot(view);
			return new ReportRowHolder(ReportAdapter.this, view);
		}
	}
