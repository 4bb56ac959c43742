package listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.ledger.LedgerEntry;
import app.ledger.Record;
import app.ledger.VoucherEntry;
import app.ui.BaseDialog;
import app.util.IntUtils;
import app.util.KeyboardUtils;
import com.lantazo.activity.ActivityAccount;
import com.lantazo.activity.ActivityVoucher;

/**
 * Row tap of a list: 2 selects the account, 4 and 5 return the tapped account or company key to
 * the caller, 6 returns the tapped voucher (for an entry row, its voucher), 7 shows the tapped
 * voucher, 8 animates a dialog row.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        switch (kind) {
            case 2:
                ((ActivityAccount) target).setCurrentAccount((LedgerEntry) item);
                return;
            case 7:
                ((ActivityVoucher) target).scrollToCurrent((Record) item);
                return;
            case 8:
                ((BaseDialog) target).animateClick(view, position);
                return;
            // Every kind besides 2, 7 and 8 lands here, not only 4, 5 and 6.
            default:
                Activity activity = (Activity) target;
                Intent intent = new Intent();
                // Voucher rows return their number padded to five digits, as voucher keys are: 42
                // gives "00042". Any other item must be a Record.
                intent.putExtra("key", item instanceof VoucherEntry
                        ? IntUtils.zeroPad5(((VoucherEntry) item).voucherNum) : ((Record) item).getKey());
                // The result is set before finish so the caller receives it.
                activity.setResult(Activity.RESULT_OK, intent);
                // Only kind 6 hides the keyboard before closing.
                if (kind == 6) {
                    KeyboardUtils.hideKeyboard(activity);
                }
                activity.finish();
        }
    }
}
