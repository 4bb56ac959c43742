/*
 * Lists local backup records from CompanyManager.dataSet and lets the user delete or restore one.
 * A backup whose lookup key matches the "exclude" extra can be left out. The row buttons call del
 * or restore, and both route to confirmAction. confirmAction finds the row from the button's
 * parent view, builds a confirmation message, and gives the confirm dialog an ActionTask that
 * carries the record and the operation name. The delete or restore is not run in this class.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantazo.R;

import java.util.ArrayList;

import app.ui.BackstoreListAdapter;
import app.ui.DialogUtil;
import app.ui.MessageUtil;
import app.ui.StringResources;
import app.ui.ActionTask;
import app.ui.ViewUtils;

import app.ledger.Backstore;
import app.ledger.CompanyManager;
import app.ledger.Record;

import app.util.FileLogger;

/**
 * Manages local backup files.
 *
 * Allows restoring data from backup file or delete backup file.
 */
public class ActivitySearchBackstore
		extends BaseHelpActivity
{
	public static final String TAG = FileLogger.simpleClassName(ActivitySearchBackstore.class.getName());

	public ListView listView;
	/**
	 * Backups in store order, minus any excluded one. confirmAction and snlast use list positions
	 * as indexes into this list.
	 */
	public ArrayList items;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helpPage = "Backup";
		final String METHOD_TAG = TAG + "/onCreate";

		setContentView(R.layout.activity_search_backstore);
		final Intent intent = getIntent();

		listView = (ListView) findViewById(R.id.seab_ListView);
		final TextView listHeader = (TextView) findViewById(R.id.seab_sntext);
		listHeader.setText(StringResources.getString("managelocalbk"));

		ViewUtils.setupListNavBar(this, listView, R.id.seab_snlayout, R.id.seab_sntext);
		ViewUtils.setupNavButtons(this, R.id.seab_snback, R.id.seab_snfirst, R.id.seab_snlast);
		ViewUtils.setupHeaderText(this, ViewUtils.headerStyle, R.id.seab_sntext);

		final String excludeKey = intent.getStringExtra("exclude");
		if (excludeKey != null) {
			FileLogger.debug(METHOD_TAG, "excludekey=" + excludeKey);
		}

		items = new ArrayList();
		for (final Object r : CompanyManager.dataSet.store.items) {
			final Backstore x = (Backstore) r;
			// Backups are matched by getLookupKey(), the same key shown in the confirm message.
			if (excludeKey != null && x.getLookupKey().equals(excludeKey)) {
				continue;
			}
			items.add(x);
		}
		// finish() lets onCreate carry on, so the adapter is still attached to the empty list
		// before the screen closes.
		if (items.size() == 0) {
			MessageUtil.showErrorToast(this, StringResources.getString("nodata"));
			finish();
		}
		final BackstoreListAdapter adapter = new BackstoreListAdapter(this, 0, items);
		FileLogger.debug(BackstoreListAdapter.TAG + "/ArrayAdapterBackstore", "x");

		listView.setAdapter(adapter);
	}

	public void del(final View view) {
		confirmAction(view, "del");
	}

	public void restore(final View view) {
		confirmAction(view, "restore");
	}

	/**
	 * view is the tapped button, and its parent is the row view that getPositionForView maps back
	 * to a list position.
	 */
	public final void confirmAction(final View view, final String opName) {
		final String METHOD_TAG = TAG + "/click";
		final int position = listView.getPositionForView((View) view.getParent());
		FileLogger.debug(METHOD_TAG, "position=" + position);
		// A negative position means the view was not found in the list, and the method then does
		// nothing.
		if (position >= 0) {
			final Record x = (Record) items.get(position);
			if (x != null) {
				FileLogger.debug(METHOD_TAG, "key=" + x.getLookupKey());
				final String optext;
				// Only "del" gets the delete label; any other opName, including "restore", gets
				// the restore label.
				if ("del".equals(opName)) {
					optext = StringResources.getString("delete");
				} else {
					optext = StringResources.getString("restore");
				}
				// The message joins the confirm text, the operation label and the backup's lookup
				// key.
				final String confirmMessage = MessageUtil.joinMessage(StringResources.getString("confirm"),
						optext, x.getLookupKey());
				// The task carries opName, so one confirm path serves both delete and restore.
				final ActionTask actionTask = new ActionTask(this, METHOD_TAG, x, opName);
				DialogUtil.showConfirmDialog(this, confirmMessage, null, actionTask);
				FileLogger.debug(METHOD_TAG, "x");
				return;
			}
		}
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
		listView.smoothScrollToPosition(items.size() - 1);
	}

}
