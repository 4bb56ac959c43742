/*
 * Binds one view to a string value, with type choosing how text is read and written: 1 is a
 * TextView, 2 an EditText, 4 a TextView showing a ballot box, and 3 an ImageButton switching
 * between checkedRes and uncheckedRes.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.BooleanUtils;

public final class FieldBinding {
	public int checkedRes;  // image resources for the image button state
	public int uncheckedRes;
	public int type;
	public View view;
	
	public FieldBinding(){}
	
	public FieldBinding(int type, TextView view) {
		this.type = type;
		this.view = view;
	}
	
	public String getText() {
		String text = null;
		switch (type) {
		
		case 1: // scalar
			text = ((TextView)view).getText().toString();
			break;
		case 2: // edittext
			text = ((EditText)view).getText().toString();
			break;
		// Checkbox, image and unknown types all yield null.
		default:
			break;
		}
		
		return text;
	}
	
	public void setText(String text) {
		switch (type) {
		default:
			break;
		case 1: // scalar
			((TextView)view).setText(text);
			break;
		case 4: // checkbox
			((TextView)view).setText(BooleanUtils.parseBoolean(text) ? "\u2612" : "\u2610");
			break;
		case 2: // edittext
			((EditText)view).setText(text);
			break;
		case 3: // image
			((ImageButton)view).setImageResource(BooleanUtils.parseBoolean(text) ? checkedRes : uncheckedRes);
			break;
		}
	}
}
