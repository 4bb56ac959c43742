/*
 * Renders each ledger entry of a chart of accounts as one list row. A row has a sub-index column,
 * an indented title column, and up and down arrow columns that appear only for the selected
 * account. getView looks up the account tree and the selected entry in TaskRegistry through
 * selectedKey and compareKey, so these fields and activity must be set before the list draws. A
 * recycled row view is kept only for an entry of the same level, which is stored as the view's
 * tag. Column widths are table-row weights that change when the arrows appear.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ledger.AccountTree;
import app.ledger.DataStore;
import app.ledger.LedgerEntry;
import app.util.FileLogger;

import com.lantazo.R;
import com.lantazo.activity.ActivityAccount;

import java.util.List;

public final class AccountChartAdapter extends ArrayAdapter {

    public static final String logTag = FileLogger.simpleClassName(AccountChartAdapter.class.getName());
    /**
     * TaskRegistry key of the AccountTree whose isLast check decides whether the down arrow is
     * shown.
     */
    public String selectedKey;
    /**
     * TaskRegistry key of the LedgerEntry treated as selected; a row whose key matches it gets the
     * selected text color.
     */
    public String compareKey;
    /**
     * Context passed to setTextAppearance for every text view bound in getView.
     */
    public ActivityAccount activity;

    public AccountChartAdapter(Context context, int n, List list) {
        super(context, n, list);
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {

        ActivityAccount listactivity = this.activity;

        String logTag2 = AccountChartAdapter.logTag + "/getView";

        LedgerEntry item = (LedgerEntry) this.getItem(pos);

        if (item == null) {
            FileLogger.error(logTag2, "item is null");
            // A null item returns the recycled view unchanged, which may itself be null.
            return convertView;
        }

        // a recycled view is only reused for the same level
        if (convertView != null) {
            String tag3 = (String) convertView.getTag();
            if (!tag3.equals(String.valueOf(item.level))) {
                convertView = null;
            }
        }
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            convertView = inflater.inflate(R.layout.listitem_account_chart, parent, false);
            ColorTheme.applyItemStyle(convertView, R.id.lvea_itemcontainer);
        }

        TextView txtWgt = (TextView) convertView.findViewById(R.id.lvea_key);
        TextView txtWgt2 = (TextView) convertView.findViewById(R.id.lvea_row1);
        TextView txtWgt4 = (TextView) convertView.findViewById(R.id.lvea_up);
        TextView txtWgt3 = (TextView) convertView.findViewById(R.id.lvea_down);

        DataStore datastore = (AccountTree) TaskRegistry.getItem(selectedKey, false);
        LinearLayout innerContainer = (LinearLayout) convertView.findViewById(R.id.lvea_listitem);

        if (ScreenUtil.isWide()) {
            int pad = ScreenUtil.toPixels(4);
            FileLogger.debug(logTag2, "px=" + pad);
            innerContainer.setPadding(0, pad, 2, pad);
        } else {
            innerContainer.setPadding(0, 0, 2, 0);
        }


        // The tag is written after the reuse check, so the next reuse of this view is compared
        // against this entry's level.
        convertView.setTag(String.valueOf(item.level));


        String title = item.getKey();
        txtWgt.setText(String.valueOf(item.subIndex));
        txtWgt2.setText(title + " " + item.label);
        txtWgt.setTextAppearance(listactivity, android.R.style.TextAppearance_Medium);
        txtWgt2.setTextAppearance(listactivity, android.R.style.TextAppearance_Medium);

        txtWgt2.setLines(1);
        txtWgt2.setHorizontallyScrolling(true);
        txtWgt2.setEllipsize(TextUtils.TruncateAt.END);

        if (item.isAccount()) {
            // Account entries get the active background and all other entries the inactive one.
            txtWgt2.setBackgroundColor(ColorTheme.activeBackground);
        } else {
            txtWgt2.setBackgroundColor(ColorTheme.inactiveBackground);
        }
        // standard colors and font like home, nav and print screen
        ColorTheme.applyTextStyle(txtWgt, txtWgt2);

        ColorTheme.applyLineStyle(convertView, R.id.lvea_hline);

        LedgerEntry currentitem = (LedgerEntry) TaskRegistry.getItem(compareKey, false);

        // arrows are shown only for the selected item when it is an account
        boolean showArrows;
        if (item.getKey().equals(currentitem.getKey())) {
            txtWgt2.setTextColor(ColorTheme.selectedTextColor);
            showArrows = item.isAccount();
        } else {
            // Applying the style again resets a selected color that a recycled view may still
            // carry from an earlier binding.
            ColorTheme.applyTextStyle(txtWgt2);
            showArrows = false;
        }


        float weight1 = 0.15F;
        float weight2 = 0.85F;
        float weight3;

        if (showArrows) {
            txtWgt4.setVisibility(View.VISIBLE);

            // no down arrow if selected item is already last
            if (datastore.isLast(currentitem)) {
                txtWgt3.setVisibility(View.GONE);
            } else {
                txtWgt3.setVisibility(View.VISIBLE);
            }


            String symbol = "\u25B2";
            txtWgt4.setText(symbol);
            txtWgt4.setTextAppearance(listactivity, android.R.style.TextAppearance_Medium);
            txtWgt4.setGravity(Gravity.CENTER);

            symbol = "\u25BC";
            txtWgt3.setText(symbol);
            txtWgt3.setTextAppearance(listactivity, android.R.style.TextAppearance_Medium);
            txtWgt3.setGravity(Gravity.CENTER);

            // arrow column width follows the screen scale
            float scale = ScreenUtil.scale;
            // Worked example: a scale of 0.8 gives 0.08, so the title weight is 0.77. A scale from
            // 1.0 up to just under 1.1 keeps 0.1, for a title weight of 0.75. A scale of 1.2 gives
            // 0.1 × 1.5 = 0.15, for a title weight of 0.70. The title loses exactly the arrow
            // weight.
            weight3 = 0.1F;
            if (scale < 1.0F) {
                weight3 = 0.1F * scale;
            } else if (!(scale < 1.1F)) {
                weight3 = 0.1F * (scale + 0.3F);
            }
            weight2 = 0.85F - weight3;
        }
        else {
            txtWgt4.setVisibility(View.GONE);
            txtWgt3.setVisibility(View.GONE);
            weight3 = 0.0F;
        }


        // A width of 0 with a weight makes the row share its width by weight, 0.15 for the index
        // column and the rest for the title and arrows.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight1);
        txtWgt.setLayoutParams(lp);

        lp = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight2);
        // The indent is 10 units per level, one level less for entries that are not accounts: an
        // account at level 3 gets toPixels(30) and a group at level 3 gets toPixels(20).
        int indentLevel = item.level;
        if (!item.isAccount()) {
            indentLevel--;
        }
        int margin = ScreenUtil.toPixels(10 * indentLevel);
        lp.setMargins(margin, 0, 0, 0);
        txtWgt2.setLayoutParams(lp);

        if (showArrows) {
            // Both arrows share one LayoutParams object with the same weight and an 8-unit left
            // margin; hidden arrows keep their old params but are GONE.
            lp = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight3);
            int xpx = ScreenUtil.toPixels(8);
            lp.setMargins(xpx, 0, 0, 0);

            txtWgt4.setLayoutParams(lp);
            txtWgt3.setLayoutParams(lp);
        }

        return convertView;
    }
}
