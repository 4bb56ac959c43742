/*
 * Renders PhraseRecord items as rows with two texts: pevalue, and beside it either a check mark
 * with puvalue or povalue. The row whose pkey matches the record TaskRegistry holds under key is
 * highlighted.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.lantazo.R;

import app.ledger.PhraseRecord;
import app.util.FileLogger;
import app.util.StringUtils;

import java.util.List;

public final class PhraseListAdapter extends ArrayAdapter {
    public static final String TAG = FileLogger.simpleClassName(PhraseListAdapter.class.getName());
    public String key;

    public PhraseListAdapter(Context context, int somethingOrOther, List list) {
        super(context, somethingOrOther, list);
    }

    @Override
    public final View getView(int position, View listView, ViewGroup parent) {
        String str = TAG + "/getView";
        FileLogger.debug(str, "x");
        View v;
        PhraseRecord p = (PhraseRecord) getItem(position);
        if (p == null) {
            FileLogger.error(str, "item is null");
            return listView;
        }
        if (listView == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_phrase, parent, false);
            ViewUtils.setupContainer(v, R.id.lvp_itemcontainer);
        } else {
            v = listView;
        }
        // On wide screens the container gets top and bottom padding of ScreenUtil.toPixels(4) and
        // 2 pixels on the right; on other screens the layout's own padding stays.
        if (ScreenUtil.isWide()) {
            int margin = ScreenUtil.toPixels(4);
            FileLogger.debug(str, "px=" + margin);
            ((LinearLayout) v.findViewById(R.id.lvp_itemcontainer)).setPadding(0, margin, 2, margin);
        }
        // The current record is looked up again for every row, and its pkey is dereferenced below,
        // so it must not be null.
        PhraseRecord current = (PhraseRecord) TaskRegistry.getItem(this.key, false);
        TextView textView = (TextView) v.findViewById(R.id.lvp_pevalue);
        TextView uvalue_view = (TextView) v.findViewById(R.id.lvp_pxvalue);
        ViewUtils.applyTextStyle(textView, uvalue_view);
        ViewUtils.setupSeparators(v, R.id.lvp_hline);
        textView.setText(p.pevalue);
        // With a puvalue, the check mark line uses checkedColor and a match colours the main text.
        // Without one, povalue is shown, and a match colours that line while other rows get the
        // default style again.
        if (StringUtils.isNotBlank(p.puvalue)) {
            uvalue_view.setText("\u2713 " + p.puvalue);
            uvalue_view.setTextColor(ViewUtils.checkedColor);
            if (p.pkey.equals(current.pkey)) {
                textView.setTextColor(ViewUtils.selectedColor);
            }
        } else {
            uvalue_view.setText(p.povalue);
            if (p.pkey.equals(current.pkey)) {
                uvalue_view.setTextColor(ViewUtils.selectedColor);
            } else {
                ViewUtils.applyTextStyle(uvalue_view);
            }
        }
        return v;
    }
}
