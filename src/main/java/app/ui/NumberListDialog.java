/*
 * Shows a list dialog of numeric strings with an optional message and a cancel button. Tapping a
 * row parses its text with IntUtils.toInt and passes the number to listener.onValue. Callers set
 * message, items, listener and scrollPosition before the dialog is created, because onCreate reads
 * them to build the view.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.lantazo.R;

import java.util.ArrayList;

import app.util.FileLogger;
import app.util.IntUtils;

public final class NumberListDialog extends BaseDialog {
	public static final String TAG = FileLogger.simpleClassName(NumberListDialog.class.getName());
	
	public String message;
	public ArrayList items;
	public ListView listView;	
	public KeyDispatchCallback listener;
	public int scrollPosition;
	
	@Override
	public void onButtonClick(View v) {
		String logStr = TAG + "/buttonClick";
		switch(v.getId()) {
		// Cancel only logs here.
		case R.id.dc_bcancel :
			FileLogger.debug(logStr, "cancel");
			break;
		}
	}

	@Override
	public void onItemClick(int position) {
		ArrayList list = items;
		String logStr = TAG + "/itemClick";
		// Negative positions and null rows are ignored, so nothing is logged or passed on for
		// them.
		if (position >= 0 && list.get(position) != null) {
			String m = (String)list.get(position);
			int itemnum = IntUtils.toInt(0, m);

			FileLogger.debug(logStr, "x position=" + position + " itemnum=" + itemnum);
			
			// Without a listener, a tap only logs.
			if (listener != null) {
				listener.onValue(itemnum);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle s) {
		super.onCreate(s);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list);
		setBackgroundColors(new int[] {R.id.dc_main}, ViewUtils.dialogBg); 		
		
		TextView tv = findViewById(R.id.dc_message1);
		// A null message hides the top message view instead of leaving an empty strip.
		if (message == null) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(message);
			setBackgroundColors(new int[] {R.id.dc_message1}, ViewUtils.textColor);
			setTextColors(new int[] {R.id.dc_message1}, ViewUtils.titleColor);
		}
		
		setBackgroundColors(new int[] {R.id.dc_mlayout}, ViewUtils.textColor);
		
		styleButton(R.id.dc_bcancel, StringResources.getString("cancel"));
		styleFrame(R.id.dc_border);
		setTitleView(R.id.dc_title);
		setMessageView(R.id.dc_message2);
		
		listView = findViewById(R.id.dc_ListView);
		
		// The adapter wraps the items list, so the list must be assigned before onCreate runs.
		NumberListAdapter adapter = new NumberListAdapter(activity, 0, items);
		String logStr = NumberListAdapter.TAG + "/ArrayAdapterDialogNumber";
		FileLogger.debug(logStr, "x");
		listView.setAdapter(adapter);
		// The lambda forwards the tapped position to onItemClick, so the list and the dialog share
		// one handler.
		listView.setOnItemClickListener((parent, v, position, id) -> onItemClick(position));
		// Opens the list scrolled to scrollPosition, which lets a caller start at a chosen row.
		listView.smoothScrollToPosition(scrollPosition);
	}	
	
	public NumberListDialog(Activity activity, String title, String message) {
		super(activity, title, message);
	}
}
