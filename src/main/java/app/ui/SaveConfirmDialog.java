/*
 * Asks whether to save the current data of a BaseDataActivity. Cancel discards the edits through
 * resetCurrentData and then calls callback.onResult. Save calls the callback only when save()
 * returns true.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lantazo.R;
import com.lantazo.activity.BaseDataActivity;

import app.util.FileLogger;

public final class SaveConfirmDialog extends BaseDialog {
	public static final String TAG = FileLogger.simpleClassName(SaveConfirmDialog.class.getName());
	/**
	 * Must be set before a button is pressed, because both buttons call it.
	 */
	public KeyDispatchCallback callback;	

	@Override
	public void onButtonClick(View v) {
		String logStr = TAG + "/buttonClick";
		switch(v.getId()) {
		case R.id.dc_bno :
			FileLogger.debug(logStr, "cancel");
			
			((BaseDataActivity) activity).resetCurrentData();
			callback.onResult(null);
			break;
		case R.id.dc_byes :
			FileLogger.debug(logStr, "save");
			// A false return from save() skips the callback, leaving the caller waiting at this
			// step.
			if (((BaseDataActivity) activity).save()) {
				callback.onResult(null);
			}
			break;
		}
	}

	@Override
	public void onItemClick(int position) {}  // not implemented
	
	@Override
	public void onCreate(Bundle s) {
		super.onCreate(s);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		
		styleButton(R.id.dc_byes, StringResources.getString("save"));
		styleButton(R.id.dc_bno, StringResources.getString("cancel"));
		setBackgroundColors(new int[] {R.id.dc_main}, ViewUtils.dialogBg); 				
		
		styleFrame(R.id.dc_border);
		setTitleView(R.id.dc_title);
		setMessageView(R.id.dc_message2);
	}	
	
	public SaveConfirmDialog(Activity activity, String title, String message) {
		super(activity, title, message);
	}
}
