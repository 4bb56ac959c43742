/*
 * Checks a date picked in a date field before it is stored on a voucher. The pick is parsed in ISO
 * format and rejected with an error toast when it falls before minDate or after maxDate; otherwise
 * it becomes click value 1.
 */
package app.ui;

import com.lantazo.activity.ActivityVoucher;

import app.util.DateUtils;

import java.util.Date;

public final class DateRangeValidator extends DateFieldBase {

	public final Date minDate;
	public final Date maxDate;
	public final ActivityVoucher voucher;
	
	public DateRangeValidator(ActivityVoucher voucher, String key, Date initial, Date min, Date max, Date minDate, Date maxDate) {
		super (key, initial, 1, min, max);
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.voucher = voucher;
	}

	@Override
	public void onPicked(String v) {
		Date d = DateUtils.parseDate(v, DateUtils.isoFormat);
		// minDate is compared without a null check, so it must be set.
		if (d.compareTo(minDate) < 0) {
			MessageUtil.showErrorToast(voucher, StringResources.getString("cannotbeltp"));
			return;
		}
		
		// A null maxDate means the range has no upper bound.
		if (maxDate != null && d.compareTo(maxDate) > 0) {
			MessageUtil.showErrorToast(voucher, StringResources.getString("cannotbegtn"));
			return;
		}
		
		voucher.setClickValue(1, v);
	}
}
