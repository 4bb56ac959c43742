/*
 * Filters vouchers from a data store into a shared item list each time the text of a watched field
 * changes, then tells the adapter to redraw. Vouchers are filtered by an upper limit on voucher
 * number, an upper date limit, and a case-insensitive text match on the note or any entry's
 * account code. excludeDone and filterEnabled are public switches that callers can flip between
 * edits.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.ledger.DataStore;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public final class SearchWatcher implements TextWatcher {
  public final DataStore store;
  public final ArrayList items;
  public final VoucherListAdapter adapter;
  public final EditText dateEdit;
  public final EditText numberEdit;
  public final EditText nameEdit;

  public boolean excludeDone;
  public boolean filterEnabled;

  public static final String TAG = FileLogger.createTag(
      SearchWatcher.class.getName());

  public SearchWatcher(DataStore store, ArrayList items,
      VoucherListAdapter adapter,
      EditText numberEdit, EditText dateEdit, EditText nameEdit) {
    this.store = store;
    this.items = items;
    this.adapter = adapter;
    this.numberEdit = numberEdit;
    this.dateEdit = dateEdit;
    this.nameEdit = nameEdit;
    this.excludeDone = false;
    this.filterEnabled = true;
  }

  /**
   * True only when the number, date and name fields all hold non-empty text.
   */
  public boolean allFieldsFilled() {
    if (StringUtils.isEmpty(numberEdit.getText().toString())) {
      return false;
    }
    if (StringUtils.isEmpty(dateEdit.getText().toString())) {
      return false;
    }
    return !StringUtils.isEmpty(nameEdit.getText().toString());
  }

  @Override
  public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
  }
  @Override
  public void onTextChanged(CharSequence seq, int start, int before, int count) {
  }
  @Override
  public void afterTextChanged(Editable ed) {
    String itemName = ed.toString();
    FileLogger.debug(TAG + "/afterTextChanged", itemName);
    // While filterEnabled is false, edits are logged but the list is not filtered again.
    if (filterEnabled) {
      applyFilter();
    }
  }

  public void applyFilter() {
    String tag = TAG + "/search" + "x";
    items.clear();
    String numberStr = numberEdit.getText().toString();
    // 0 turns the number filter off; unparseable text also falls back to 0.
    int number = 0;
    if (!StringUtils.isBlank(numberStr)) {
      number = IntUtils.parseIntOr(0, numberStr);
    }
    String dateStr = dateEdit.getText().toString();
    Date dateLimit = null;
    if (!StringUtils.isBlank(dateStr)) {
      int day = 1;
      int day2 = 31;
      // "5-12" gives day 5 and day2 12; a single value like "7" gives day 7 and day2 31. When the
      // text splits into two parts, an unparseable part falls back to 1. These numbers go to
      // DateUtils.buildDate together with the company year.
      String[] ss = StringUtils.splitLiteral(dateStr, "-");
      if (ss.length == 2) {
        day = IntUtils.parseIntOr(1, ss[0]);
        day2 = IntUtils.parseIntOr(1, ss[1]);
      }
      else {
        day = IntUtils.parseIntOr(1, dateStr);
        day2 = 31;
      }
      dateLimit = DateUtils.buildDate(
          store.company.year, day, day2);
    }
    String itemName = nameEdit.getText().toString();
    if (StringUtils.isBlank(itemName)) {
      itemName = null;
    }
    else {
      itemName = itemName.toLowerCase();
    }
    Voucher voucher;
    for (Object rec : store.store.items) {
      voucher = (Voucher)rec;
      // With excludeDone set, only recurring vouchers survive.
      if (excludeDone && !voucher.recurring) {
        continue;
      }
      // Only vouchers numbered at or below the entered number are kept; for example, 40 keeps
      // voucher 40 and drops voucher 41.
      if (number > 0) {
        if (voucher.voucherNo > number) {
          continue;
        }
      }
      // Vouchers dated after the limit are dropped; one dated on the limit is kept.
      if (dateLimit != null) {
        if (voucher.date.compareTo(dateLimit) > 0) {
          continue;
        }
      }
      // The lowercased search text must occur in the note. Failing that, the first entry whose
      // account code contains it is enough to keep the voucher.
      if (itemName != null) {
        if (!voucher.note.toLowerCase().contains(itemName)) {
          boolean found = false;
          VoucherEntry ve1;
          for (Object rec2 : voucher.entries.store.items) {
            ve1 = (VoucherEntry)rec2;
            if (ve1.accountCode.toLowerCase().contains(itemName)) {
              found = true;
              break;
            }
          }
          if (!found) {
            continue;
          }
        }
      }
      // A voucher that passes adds its records, not itself, to the shown items.
      voucher.addRecordsTo(items);
    }
    FileLogger.debug(tag, "itemList.size=" + items.size());
    adapter.notifyDataSetChanged();
  }
}
