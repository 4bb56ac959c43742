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
				Voucher m = (Voucher) currAct.voucherSet.store.first();
				if (m != null) { // see if there is a first
					currAct.scrollToCurrent(m);
				}
			}
			break;
		case 1:
			// last
		
			{
				ActivityVoucher currAct = voucher;
				Voucher m = (Voucher) currAct.voucherSet.store.last();
				if (m != null) { // see if there is a last
					currAct.scrollToCurrent(m);
				}
			}
			break;
		case 2:
			// next : key : voucher.currentData.getKey()
		
			{
				ActivityVoucher currAct = voucher;
				DataStore s = currAct.voucherSet;
				// get next
				String key = currAct.currentData.getKey();
				Voucher m = (Voucher) s.findNext(key);
				if (m != null) {
					currAct.scrollToCurrent(m);
				}
			}
			break;
		default:
			// previous : key : voucher.currentData.getKey()
		
			{
				ActivityVoucher currAct = voucher;
				DataStore s = currAct.voucherSet;
				// get previous
				String key = currAct.currentData.getKey();
				// A null result at the start of the list keeps the current voucher on screen.
				Voucher m = (Voucher) s.findPrevious(key);
				if (m != null) {
					currAct.scrollToCurrent(m);
				}
			}
			break;
		}
	}
}
