/*
 * Renders a list of strings as rows of the number item layout, reusing a recycled row when one is
 * given. When checkable is set, each row also shows an empty check box icon at its right end.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;


import com.lantazo.R;

import app.util.FileLogger;

import java.util.List;

/**
 * The adapter is raw, and getView casts each item to String, so the list must hold strings.
 */
public final class NumberListAdapter extends ArrayAdapter {
    public static final String TAG = FileLogger.simpleClassName(NumberListAdapter.class.getName());
    /** Shows a check box beside each entry. */
    public boolean checkable;

    public NumberListAdapter(Context context, int somethingOrOther, List list) {
        super(context, somethingOrOther, list);
    }

    @Override
    public final View getView(int position, View listView, ViewGroup parent) {
        String str = TAG + "/getView";
        FileLogger.debug(str, "x");
        String s = (String) getItem(position);
        // A null item returns the recycled view unchanged, which is null when no row was recycled.
        if (s == null) {
            FileLogger.error(str, "item is null");
            return listView;
        }
        View v;
        if (listView == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_number, parent, false);
            ViewUtils.setupContainer(v, R.id.dn_item);
        } else {
            v = listView;
        }
        TextView lv_cell_date = (TextView) v.findViewById(R.id.dn_row);
        ViewUtils.applyTextStyle(lv_cell_date);
        ViewUtils.setupSeparators(v, R.id.dn_hline1, R.id.dn_hline2);
        // Only the first row shows the top line.
        v.findViewById(R.id.dn_hline1).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        lv_cell_date.setText(s);
        // The right-hand drawable is set on every call, either the platform's unchecked box or
        // none (resource 0), so a recycled row never keeps an old icon.
        lv_cell_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkable ? android.R.drawable.checkbox_off_background : 0, 0);
        lv_cell_date.setHorizontallyScrolling(true);
        // Horizontal scrolling with an END ellipsis keeps each entry on one line and cuts long
        // text at the end.
        lv_cell_date.setEllipsize(TextUtils.TruncateAt.END);
        return v;
    }
}
