/*
 * Handles a yes answer from a choice prompt: kind 0 resets the activity's current data, and any
 * other kind closes the activity; both log the answer under the given tag.
 */
package app.ui;

import com.lantazo.activity.BaseDataActivity;

import app.callback.ChoiceCallback;
import app.util.FileLogger;

public final class ConfirmAction extends ChoiceCallback {
	public final int kind;
	public final BaseDataActivity activity;
	public final String tag;
	
	public ConfirmAction(int kind, BaseDataActivity activity, String tag) {
		super(0);
		this.kind = kind;
		this.activity = activity;
		this.tag = tag;
	}
	
	@Override
	public void run() {
		switch (kind) {
		case 0:
			FileLogger.debug(tag, "got yes");
			activity.resetCurrentData();
			break;
		default:
			FileLogger.debug(tag, "got yes");
			activity.finish();
			break;
		}
	}
}
