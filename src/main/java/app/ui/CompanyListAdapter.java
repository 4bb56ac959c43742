/*
 * Binds companies to list rows that show each company's key and, on one ellipsized line, its name.
 * The active company's name is prefixed with a marker, found by comparing keys with
 * CompanyManager.activeCompany.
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

import app.ledger.Company;
import app.ledger.CompanyManager;
import app.util.FileLogger;

public final class CompanyListAdapter extends ArrayAdapter {
  public static final String TAG = FileLogger
      .createTag(CompanyListAdapter.class.getName());

  public CompanyListAdapter(Context context, int resources, List objects) {
    super(context, resources, objects);
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    String tag = TAG + "/getView" + "x";
    Object obj = getItem(position);
    Company item = (Company)obj;
    // A null item is logged and the incoming view comes back without any binding.
    if (item == null) {
      FileLogger.error(tag, "item is null");
      return view;
    }
    if (view == null) {
      LayoutInflater vi = LayoutInflater.from(getContext());
      view = vi.inflate(R.layout.listitem_company, parent, false);
      ViewUtils.styleItemContainer(view, R.id.lvc_itemcontainer);
    }
    // Wide screens get 16 units of vertical padding, converted to pixels, on every bind, recycled
    // rows included.
    if (ScreenUtil.isWide()) {
      int padPx1 = ScreenUtil.toPixels(16);
      FileLogger.debug(tag, "px=" + padPx1);
      ((LinearLayout)view.findViewById(
          R.id.lvc_itemcontainer)).setPadding(0, padPx1, 2, padPx1);
    }
    TextView tv1 = (TextView)view.findViewById(R.id.lvc_key);
    TextView tv2 = (TextView)view.findViewById(R.id.lvc_name);
    ViewUtils.styleTextViews(tv1, tv2);
    ViewUtils.styleDivider(view, R.id.lvc_hline);
    tv1.setText(item.getKey());
    // Starting from an empty string resets the marker for each bind, so a recycled row does not
    // keep the marker of the company it showed before.
    String activeInfo = "";
    // mark the active company
    if (CompanyManager.activeCompany.getKey().equals(item.getKey())) {
      activeInfo = "\u2713 ";
    }
    tv2.setText("" + activeInfo + item.name);
    // single line rows
    tv2.setLines(1);
    tv2.setHorizontallyScrolling(true);
    tv2.setEllipsize(TextUtils.TruncateAt.END);
    return view;
  }
}
