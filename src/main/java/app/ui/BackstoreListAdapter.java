/*
 * Binds backup entries to list rows that show a name and a size in kilobytes, each with restore
 * and delete buttons. An entry named "-" is a summary row: it shows a fixed symbol in place of the
 * name and hides both buttons.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.R;

import java.util.List;

import app.ledger.Backstore;
import app.util.FileLogger;

public final class BackstoreListAdapter extends ArrayAdapter {

  public static final String TAG = FileLogger
      .createTag(BackstoreListAdapter.class.getName());

  public BackstoreListAdapter(Context context, int resources, List objects) {
    super(context, resources, objects);
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    String tag = TAG + "/getView" + "x";
    Object obj = getItem(position);
    Backstore bstore = (Backstore)obj;
    if (bstore == null) {
      FileLogger.error(tag, "item is null");
      return view;
    }
    if (view == null) {
      LayoutInflater vi = LayoutInflater.from(getContext());
      view = vi.inflate(R.layout.listitem_backstore, parent, false);
      ViewUtils.styleItemContainer(view, R.id.lvb_itemcontainer);
      // Button tint and background are set only on inflation; a button missing from the layout is
      // skipped rather than failing.
      int[] bids = new int[] {
        R.id.lvb_restore, R.id.lvb_del
      };
      ImageButton ib1;
      for (int i = 0; i < bids.length; i++) {
        ib1 = (ImageButton)view.findViewById(bids[i]);
        if (ib1 != null) {
          ib1.setColorFilter(ViewUtils.iconColor);
          ib1.setBackground(ViewUtils.buttonBackground);
        }
      }
      ViewUtils.styleDivider(view, R.id.lvb_hline);
    }
    // Wide screens get 8 units of vertical padding, converted to pixels, on every bind.
    if (ScreenUtil.isWide()) {
      int padPx1 = ScreenUtil.toPixels(8);
      FileLogger.debug(tag, "px=" + padPx1);
      ((LinearLayout)view.findViewById(
          R.id.lvb_itemcontainer)).setPadding(0, padPx1, 2, padPx1);
    }
    TextView tv1 = (TextView)view.findViewById(R.id.lvb_id);
    TextView tv2 = (TextView)view.findViewById(R.id.lvb_size);
    ViewUtils.styleTextViews(tv1, tv2);
    ImageButton imbRestore = (ImageButton)view.findViewById(R.id.lvb_restore);
    ImageButton imbDelete = (ImageButton)view.findViewById(R.id.lvb_del);
    // A summary entry shows a symbol in place of its name "-".
    tv1.setText("-".equals(bstore.backupName) ? "\u03a3" : bstore.backupName);
    // The size in bytes is rounded up to whole kilobytes: 1500 bytes gives 1500/1024 ≈ 1.46, so "2
    // kB", and 0 bytes gives "0 kB".
    tv2.setText((long)Math.ceil(bstore.size / 1024.0) + " kB");
    // Visibility is set in both branches, because a recycled row may still have its buttons hidden
    // or shown from the entry before.
    if ("-".equals(bstore.backupName)) {
      imbRestore.setVisibility(View.GONE);
      imbDelete.setVisibility(View.GONE);
    }
    else {
      imbRestore.setVisibility(View.VISIBLE);
      imbDelete.setVisibility(View.VISIBLE);
    }
    return view;
  }
}
