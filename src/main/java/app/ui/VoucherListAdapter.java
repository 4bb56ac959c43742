/*
 * Adapter for a list that mixes Voucher rows and VoucherEntry rows. The constructor reads
 * selection and caller options from a string kept in TaskRegistry. On every call, getView fetches
 * the voucher set from TaskRegistry by entryKey, and that set's name picks out the selected
 * voucher. The caller type and the caller's state decide which inline actions appear and how the
 * row width is split between columns.
 */
package app.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lantazo.R;

import app.ledger.Record;
import app.ledger.VoucherEntry;
import app.ledger.Voucher;
import app.ledger.VoucherSet;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public final class VoucherListAdapter extends ArrayAdapter {
    public static final String TAG = FileLogger.getTag(VoucherListAdapter.class.getName());
    public final String entryKey;
    /**
     * When this is set and its TaskRegistry value is "new", the duplicate action stays hidden.
     */
    public final String callerKey; // may be null
    public boolean selectEnabled;
    public int callerType;

    public VoucherListAdapter(Activity activity, String parent, String param, String caller, ArrayList list) {
        super(activity, 0, list);
        this.entryKey = parent;
        this.callerKey = caller;
        boolean bRegistered = false;
        int launchMode = 1;
        // Options are tokens separated by ";". SE=Y turns marking on, and any other SE= value
        // turns it off. CALLER=n sets callerType, falling back to 1 when n doesn't parse. For
        // example, "SE=Y;CALLER=2" gives true and 2, and absent tokens leave false and 1.
        String[] a = StringUtils.splitLiteral((String) TaskRegistry.getItem(param, bRegistered), ";");
        selectEnabled = bRegistered;
        callerType = launchMode;
        for (int i = 0; i < a.length; i++) {
            if (a[i].startsWith("SE=")) {
                selectEnabled = "SE=Y".equals(a[i]);
            }
            else if (a[i].startsWith("CALLER=")) {
                callerType = IntUtils.parseIntOr(launchMode, StringUtils.splitLiteral(a[i], "=")[1]);
            }
        }
        FileLogger.debug(TAG + "/AdapterListViewEa", "new caller=" + callerType);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        final String logTag = TAG + "/getView";
        Record item = (Record) getItem(position);
        // A null item returns the passed view unchanged, which may itself be null.
        if (item == null) {
            FileLogger.error(logTag, "item is null");
            return view;
        }
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_voucher, parent, false);
            // Container styling runs only on a freshly inflated view; recycled views keep it.
            ColorTheme.styleContainer(view, R.id.lvev_itemcontainer);
        }
        LinearLayout itemcontainer = view.findViewById(R.id.lvev_itemcontainer);
        if (ScreenUtil.isWide()) {
            int px = ScreenUtil.toPixels(4);
            FileLogger.debug(logTag, "px=" + px);
            itemcontainer.setPadding(px, px, px, px);
        }
        TextView textVnum = view.findViewById(R.id.lvev_vnum);
        TextView textVdate = view.findViewById(R.id.lvev_vdate);
        TextView textVnote = view.findViewById(R.id.lvev_vnote);
        TextView textPlus = view.findViewById(R.id.lvev_plus);
        TextView textDel = view.findViewById(R.id.lvev_del);
        ColorTheme.styleActionTexts(textPlus, textDel);
        ColorTheme.styleDivider(view, R.id.lvev_hline);
        // Views are recycled, so both actions are hidden on every call and shown again below only
        // when the row qualifies.
        textPlus.setVisibility(View.GONE);
        textDel.setVisibility(View.GONE);
        VoucherSet vs = (VoucherSet) TaskRegistry.getItem(entryKey, false);
        boolean bCallerStateOld = true;
        // Only the exact value "new" counts as a new caller; a null key or any other value keeps
        // the old state.
        if (callerKey != null && "new".equals((String) TaskRegistry.getItem(callerKey, false))) {
            bCallerStateOld = false;
        }
        FileLogger.debug(logTag, "callerStateOld=" + bCallerStateOld);
        int color = ColorTheme.textColor;
        if (item instanceof Voucher) {
            Voucher voucher = (Voucher) item;
            if (selectEnabled) {
                // Only vouchers whose type isn't 0 can be marked. Such a voucher is marked when
                // the set holds a voucher under the key built from its number and both dates have
                // the same month number.
                boolean normalVoucher = voucher.type != 0;
                boolean bMarked = false;
                if (normalVoucher) {
                    Voucher previous = (Voucher) vs.store.find(IntUtils.zeroPad5(voucher.voucherNo));
                    if (previous != null) {
                        bMarked = DateUtils.getMonth(voucher.date) == DateUtils.getMonth(previous.date);
                    }
                }
                if (bMarked) {
                    itemcontainer.setBackgroundColor(ColorTheme.markedColor);
                } else {
                    itemcontainer.setBackgroundColor(ColorTheme.unmarkedColor);
                }
            }
            String vnum = String.valueOf(voucher.voucherNo);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(voucher.date);
            // Shows month and day, two digits each, joined by the set's date separator; the year
            // is left out.
            String vdate = IntUtils.zeroPad2(DateUtils.getMonth(voucher.date)) + voucher.parent.dateSeparator
                    + IntUtils.zeroPad2(calendar.get(Calendar.DAY_OF_MONTH));
            textVnum.setText(vnum);
            textVdate.setText(vdate);
            textVnote.setText(voucher.note);
            boolean selectedVoucher = IntUtils.zeroPad5(voucher.voucherNo).equals(vs.name);
            if (callerType == 1 && selectedVoucher) {
                color = ColorTheme.highlightColor;
            }
            // The duplicate action shows for a caller that isn't new when the caller type is 2 or
            // the row is the selected voucher. The weights sum to 1 either way: 0.15+0.2+0.55+0.10
            // with the action, 0.15+0.2+0.65 without.
            if (bCallerStateOld && ((callerType == 2) || selectedVoucher)) {
                textPlus.setVisibility(View.VISIBLE);
                textPlus.setText("\u2398"); // duplicate cmd
                ColorTheme.styleActionTexts(textPlus);
                textPlus.setTextSize(18);
                textVnum.setLayoutParams(createWeightParams((float) 0.15));
                textVdate.setLayoutParams(createWeightParams((float) 0.2));
                textVnote.setLayoutParams(createWeightParams((float) 0.55));
                textPlus.setLayoutParams(createWeightParams(0.10F));
            } else {
                textVnum.setLayoutParams(createWeightParams((float) 0.15));
                textVdate.setLayoutParams(createWeightParams((float) 0.2));
                textVnote.setLayoutParams(createWeightParams((float) 0.65));
            }
        } else {    // Entry
            itemcontainer.setBackgroundColor(ColorTheme.entryColor);
            VoucherEntry entry = (VoucherEntry) item;
            // Entry rows always get the entry colour. An entry is marked only when its owning
            // voucher is the selected one and that voucher's currEntryKey equals the entry's key.
            Voucher owner = entry.findVoucher(vs);
            boolean bMarked = false;
            if (IntUtils.zeroPad5(owner.voucherNo).equals(vs.name)) {
                if (owner.currEntryKey != null && owner.currEntryKey.equals(entry.getKey())) {
                    bMarked = true;
                }
            }
            // Only caller type 1 gets the add and delete actions on the marked entry. The five
            // weights 0.15, 0.2, 0.45, 0.1 and 0.1 again sum to 1, and the delete text gets a
            // ScreenUtil.toPixels(4) left margin.
            if (callerType == 1 && bMarked) {
                color = ColorTheme.highlightColor;
                textPlus.setVisibility(View.VISIBLE);
                textPlus.setText("+");
                textPlus.setTextSize(18);
                textDel.setVisibility(View.VISIBLE);
                textDel.setText("\u00D7");
                textDel.setTextSize(18);
                ColorTheme.styleActionTexts(textPlus, textDel);
                textVnum.setLayoutParams(createWeightParams((float) 0.15));
                textVdate.setLayoutParams(createWeightParams((float) 0.2));
                textVnote.setLayoutParams(createWeightParams((float) 0.45));
                textPlus.setLayoutParams(createWeightParams((float) 0.1));
                ViewGroup.MarginLayoutParams lp = createWeightParams((float) 0.1);
                lp.setMargins(ScreenUtil.toPixels(4),0, 0, 0);
                textDel.setLayoutParams(lp);
            } else {
                textVnum.setLayoutParams(createWeightParams((float) 0.15));
                textVdate.setLayoutParams(createWeightParams((float) 0.2));
                textVnote.setLayoutParams(createWeightParams((float) 0.65));
            }
            // The number column shows voucherNum-entryNum, for example 3-2, and the date is
            // cleared so that a recycled voucher date doesn't remain.
            textVnum.setText(entry.voucherNum+"-"+entry.entryNum);
            textVdate.setText("");
            textVnote.setText(entry.describe());
        }
        // Colours are set on every call, so a recycled highlighted row returns to the plain text
        // colour.
        textVnum.setTextColor(color);
        textVdate.setTextColor(color);
        textVnote.setTextColor(color);
        textVnote.setLines(1);
        textVnote.setHorizontallyScrolling(true);
        textVnote.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * A width of 0 with a weight lets the parent share out its width by the weights. The result is
     * a MarginLayoutParams, so it accepts the setMargins call used for the delete text.
     */
    public static TableRow.LayoutParams createWeightParams(float weight) {
        return new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
    }

}
