package app.ui;

import com.lantazo.activity.ActivityVoucher;

import app.ledger.DataStore;
import app.ledger.Voucher;

/**
 * Same navigation scheme as themes, but vouchers are shown directly without copying.
 */
public final class VoucherNavAction extends KeyDispatchCallback {
	public final int kind;
	public final ActivityVoucher voucher;
	
	public VoucherNavAction(ActivityVoucher voucher, int kind) {
		this.kind = kind;
		this.voucher = voucher;
	}
	
	@Override
	public void onResult(String msg) {
		switch (kind) {
		case 0:
			// first
		
			{
				ActivityVoucher currAct = voucher;
				Voucher m = (Voucher) currAct.voucherStore.store.first();
				if (m != null) { // see if there is a first
					currAct.showVoucher(m);
				}
			}
			break;
		case 1:
			// last
		
			{
				ActivityVoucher currAct = voucher;
				Voucher m = (Voucher) currAct.voucherStore.store.last();
				if (m != null) { // see if there is a last
					currAct.showVoucher(m);
				}
			}
			break;
		case 2:
			// previous : key : voucher.currentData.getKey()
		
			{
				ActivityVoucher currAct = voucher;
				DataStore s = currAct.voucherStore;
				// get previous
				String key = currAct.currentData.getKey();
				// Uses get on the current key, so previous reloads the current voucher.
				Voucher m = (Voucher) s.store.get(key);
				if (m != null) {
					currAct.showVoucher(m);
				}
			}
			break;
		default:
			// next : key : voucher.currentData.getKey()
		
			{
				ActivityVoucher currAct = voucher;
				DataStore s = currAct.voucherStore;
				// get next
				String key = currAct.currentData.getKey();
				// A null result at the end of the list keeps the current voucher on screen.
				Voucher m = (Voucher) s.store.getNext(key);
				if (m != null) {
					currAct.showVoucher(m);
				}
			}
			break;
		}
	}
}
