/*
 * Binds ledger entries to list rows, one LedgerEntry per position, and inflates the row layout
 * only when no recycled view is passed in. Each row shows the entry's sub-index, then its key and
 * label on a single ellipsized line, and the text background tells account entries apart from the
 * rest.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.R;

import java.util.List;

import app.ledger.LedgerEntry;
import app.util.FileLogger;

public final class AccountListAdapter extends ArrayAdapter {
  public static final String TAG = FileLogger
      .createTag(AccountListAdapter.class.getName());

  public AccountListAdapter(Context context, int resources, List objects) {
    super(context, resources, objects);
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    String tag = TAG + "/getView" + "start";
    Object obj = getItem(position);
    LedgerEntry ac = (LedgerEntry)obj;
    // A null item is logged and the incoming view comes back without any binding.
    if (ac == null) {
      FileLogger.error(tag, "item is null");
      return view;
    }
    // Container styling runs only on a fresh inflation, because a recycled row already carries it.
    if (view == null) {
      LayoutInflater vi = LayoutInflater.from(getContext());
      view = vi.inflate(R.layout.listitem_account_list, parent, false);
      ViewUtils.styleItemContainer(view, R.id.lval_itemcontainer);
    }
    // On wide screens the container gets 4 units of vertical padding, converted by
    // ScreenUtil.toPixels. This runs on every bind, recycled rows included.
    if (ScreenUtil.isWide()) {
      int padPx1 = ScreenUtil.toPixels(4);
      FileLogger.debug(tag, "px=" + padPx1);
      ((LinearLayout)view.findViewById(
          R.id.lval_itemcontainer)).setPadding(0, padPx1, 2, padPx1);
    }
    TextView tv1 = (TextView)view.findViewById(R.id.lval_key);
    TextView tv2 = (TextView)view.findViewById(R.id.lval_text);
    ViewUtils.styleTextViews(tv1, tv2);
    ViewUtils.styleDivider(view, R.id.lval_hline);
    tv1.setText(String.valueOf(ac.subIndex));
    tv2.setText(ac.getKey() + " " + ac.label);
    // single line rows
    tv2.setLines(1);
    tv2.setHorizontallyScrolling(true);
    tv2.setEllipsize(TextUtils.TruncateAt.END);
    // Both branches set a colour so that a recycled row never keeps the background of the entry it
    // showed before.
    if (ac.isAccount()) {
      tv2.setBackgroundColor(ViewUtils.highlightColor);
    }
    else {
      tv2.setBackgroundColor(ViewUtils.rowColor);
    }
    return view;
  }
}
