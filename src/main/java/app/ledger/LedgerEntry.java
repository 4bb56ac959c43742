/*
 * Holds one line of a ledger chart, which is an account, group, subtotal or total as chosen by
 * type2, and moves it between a pipe-separated text form, six editable view columns and validation
 * messages. parseDataLine fills fields from code-tagged pairs and derives a missing rank, index,
 * level or group from static counters left by the lines parsed before it, so lines must be parsed
 * in file order and those statics are shared by every entry. serialize and toKeyString write the
 * same values back through fieldCodes, and isValid records error codes that getLines turns into
 * messages.
 */
package app.ledger;

import java.util.ArrayList;

import com.lantazo.activity.BaseDataActivity;

import app.ui.MessageUtil;
import app.ui.StringResources;
import app.util.CharUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.MoneyUtils;
import app.util.StringUtils;

public final class LedgerEntry extends DataLine implements Record {
	public static final String logTag = FileLogger.simpleClassName(LedgerEntry.class.getName());

	/**
	 * Names for view columns 0 to 5 of getViewValue and setViewValue, in the same order, returned
	 * by getFieldNames.
	 */
	public static final String[] errorFieldNames = {
			"xnum", "aname", "adebit", "acredit", "aprint", "aspec"
	};

	/**
	 * Parallel to getValues and fieldCodes: entry k names the value written under fieldCodes[k],
	 * and isModified uses it to name the first field that differs.
	 */
	public static final String[] fieldNames = {
			"pasnum", "asnum", "atype", "anum", "alevel", "aname", "adebit", "acredit", "asg", "aprint", "aspec"
	};

	/**
	 * Next free subIndex for a parsed line that carries none; parseDataLine hands it out and steps
	 * it by 10.
	 */
	public static int maxIndex = 0;
	/**
	 * Level of the most recent group line read; a line without a level inherits it.
	 */
	public static int lastLevel = 0;
	/**
	 * Last nonzero group read, which becomes extra for later lines that carry no x field.
	 */
	public static int lastGroup = 0;
	/**
	 * Indexed by level: the subIndex of the latest group at that level, used to derive rank, so
	 * levels must stay within 0 to 8.
	 */
	public static final int[] levelHeights = {0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * One tag letter per getValues entry, so "b" tags rank and "t" tags type2; parseDataLine
	 * switches on the same letters.
	 */
	public static final String[] fieldCodes = {
			"b", "i", "t", "a", "l", "n", "d", "c", "g", "p", "s"
	};
	public static final String[] typeCodes2 = {"G", "A", "S", "T"};
	public static final String[] typeLabels = new String[typeCodes2.length];
	public static final String[] levelCodes = {"0", "1", "2", "3"};
	public static final String[] levelLabels = new String[levelCodes.length];

	public RenumberingEntryList parentNode;
	public ArrayList primaryList;
	public ArrayList secondaryList;
	public int rank = 0;
	public int subIndex = 0;
	public char type2 = 'A';
	public String text = "";
	public int level = 0;
	public String label = "-";
	public long debit = 0;
	public long credit = 0;
	public int group = 0;
	public int printCount = 1;
	public int specCount = 0;
	public int extra = 0;
	public long total = 0;
	public long paid = 0;
	public boolean checked = false;
	public int position = 0;

	public LedgerEntry(Company co) {
		super(1, co);
	}

	@Override
	public LedgerEntry copyWith(Company co) {
		LedgerEntry copy = new LedgerEntry(co);
		copy.rank = this.rank;
		copy.subIndex = this.subIndex;
		copy.type2 = this.type2;
		copy.text = this.text;
		copy.level = this.level;
		copy.label = this.label;
		copy.debit = this.debit;
		copy.credit = this.credit;
		copy.group = this.group;
		copy.printCount = this.printCount;
		copy.specCount = this.specCount;
		copy.extra = this.extra;
		copy.total = this.total;
		copy.paid = this.paid;
		copy.checked = this.checked;
		copy.position = this.position;
		return copy;
	}

	public void clearLists() {
		primaryList = null;
		secondaryList = null;
	}

	public long getBalance() {
		return total - paid;
	}

	/**
	 * Accounts key on their code and other types on type plus level, so two subtotals at level 2
	 * both give "S2".
	 */
	public String getKey() {
		String key;
		if (isAccount()) {
			key = this.text;
		} else {
			key = "" + this.type2 + this.level;
		}
		return key;
	}

	public String getSignature() {
		return buildKey() + "|" + getBalance();
	}

	/**
	 * Accounts use their code; every other type gets "!" plus the zero-padded index, the same form
	 * getLookupKey builds from subIndex.
	 */
	public String formatCode(char type, int index) {
		String result;
		if (type == 'A') {
			result = this.text;
		} else {
			result = "!" + IntUtils.zeroPad6(index);
		}
		return result;
	}

	/**
	 * Only accounts keep a code. With numericLength 4, a numeric company turns "12" into "0012"
	 * and unparsable text into "0000", while other companies cut "ABCDEF" to "ABCD".
	 */
	public static String formatValue(Company co, char cType, String text) {
		String ret = "";
		if (cType != 'A') {
			ret = "";
		} else if (co.numeric) {
			int value = IntUtils.parseIntOr(0, text);
			ret = String.format("%0" + co.numericLength + "d", value);
		} else if (text.length() > co.numericLength) {
			ret = text.substring(0, co.numericLength);
		} else {
			ret = text;
		}
		return ret;
	}

	public String buildKey() {
		return String.valueOf(this.type2) + "|" + this.text + "|" + String.valueOf(this.level) + "|" + this.label;
	}

	public boolean isAccount() {
		return this.type2 == 'A';
	}

	public boolean isGroup() {
		return this.type2 == 'G';
	}

	public boolean isSubtotal() {
		return this.type2 == 'S';
	}

	public boolean isTotal() {
		return this.type2 == 'T';
	}

	/**
	 * Saving writes the whole owning company in the background, not just this entry.
	 */
	public void save() {
		String logTag_func = logTag + "/save";
		FileLogger.debug(logTag_func, "for " + getDisplayName());
		CompanyManager.companySet.saveAsync(this.parent);
	}

	@Override
	public Record copy() {
		return this.copyWith(this.parent);
	}

	@Override
	public String[] getValues() {
		String[] ret = {
				String.valueOf(this.rank), String.valueOf(this.subIndex), String.valueOf(this.type2), this.text, String.valueOf(this.level), this.label, String.valueOf(this.debit), String.valueOf(this.credit), String.valueOf(this.group), String.valueOf(this.printCount), String.valueOf(this.specCount)
		};
		return ret;
	}

	@Override
	public String[] getFieldKeys() {
		return fieldNames;
	}

	@Override
	public String serialize() {
		return DataLine.joinPairs(typeChar(), this.getValues(), fieldCodes, 2);
	}

	@Override
	public String getViewValue(BaseDataActivity activity, int vi) {
		String logTag_func = logTag + "/getViewValue";
		String value = null;
		// For non-accounts column 0 shows subIndex, type and level, so a level-1 group at index 40
		// reads "40 G1".
		switch (vi) {
			case 0:
				if (this.isAccount()) {
					value = this.getDisplayName();
				} else {
					value = String.valueOf(this.subIndex) + " " + this.type2 + this.level;
				}
				break;
			case 1:
				value = this.label;
				break;
			case 2:
				value = MoneyUtils.formatGrouped(this.parent, this.debit);
				break;
			case 3:
				value = MoneyUtils.formatGrouped(this.parent, this.credit);
				break;
			case 4:
				value = String.valueOf(this.printCount);
				break;
			case 5:
				// A spec count of zero shows as blank rather than "0".
				value = this.specCount == 0 ? "" : String.valueOf(this.specCount);
				break;
			default:
				FileLogger.error(logTag_func, "illegal vi=" + vi);
				value = null;
				break;
		}
		return value;
	}

	@Override
	public void parseDataLine(String dataLine) {
		String logTag_func = logTag + "/parseDataLine";
		if (!this.isDataLineValid(dataLine)) {
			// The first two characters are skipped; split with limit -1 keeps empty trailing
			// fields, so every pair between bars is visited.
			String s = dataLine.substring(2);
			String[] pairs = s.split("\\|", -1);
			int len = pairs.length;

			for (int val = 0; val < len; ++val) {
				String pair = pairs[val];
				char code = pair.charAt(0);
				String value = DataLine.dropFirstChar(pair);
				switch (code) {
					// setValue formats by the current type2, so the code is only kept when 't' has
					// already been read, as the fieldCodes order puts it.
					case 'a':
						this.setValue(value);
						break;
					case 'b':
						// A rank of "-" counts as unset, like 0, and is derived below.
						this.rank = value.equals("-") ? 0 : IntUtils.parseIntOr(0, value);
						break;
					case 'c':
						this.credit = MoneyUtils.parseMoney(value);
						break;
					case 'd':
						this.debit = MoneyUtils.parseMoney(value);
						break;
					case 'e':
					case 'f':
					case 'h':
					case 'j':
					case 'k':
					case 'm':
					case 'o':
					case 'q':
					case 'r':
					case 'u':
					case 'v':
					case 'w':
					default:
						FileLogger.error(logTag_func, "illegal field id " + dataLine);
						break;
					case 'g':
						this.group = IntUtils.parseIntOr(0, value);
						break;
					case 'i':
						this.subIndex = IntUtils.parseIntOr(0, value);
						break;
					case 'l':
						this.level = IntUtils.parseIntOr(0, value);
						break;
					case 'n':
						this.label = StringUtils.toFullWidthSymbols(value);
						break;
					case 'p':
						// A missing or bad print count falls back to 1, while the other counts
						// fall back to 0.
						this.printCount = IntUtils.parseIntOr(1, value);
						break;
					case 's':
						this.specCount = IntUtils.parseIntOr(0, value);
						break;
					case 't':
						this.type2 = CharUtils.parseChar(value, 'A');
						break;
					case 'x':
						this.extra = IntUtils.parseIntOr(0, value);
						FileLogger.debug(logTag_func, "csg=" + this.extra);
				}
			}

			// missing rank, index, level and group are derived from the lines read before
			if (this.rank == 0) {
				// Accounts take the index of the group at lastLevel; a level-2 group takes the
				// first positive height at level 1 then 0, so with levelHeights[1] = 20 its rank
				// is 20, and a group read with level 0 keeps rank 0.
				if (this.isAccount()) {
					this.rank = levelHeights[lastLevel];
				} else if (this.isGroup()) {
					for (int k = this.level - 1; k >= 0; --k) {
						int intermediate = levelHeights[k];
						if (intermediate > 0) {
							this.rank = intermediate;
							break;
						}
					}
				} else {
					this.rank = levelHeights[this.level];
				}
			}

			// With maxIndex 30, a line without an index gets 30 and maxIndex moves to 40.
			if (this.subIndex == 0) {
				this.subIndex = maxIndex;
				maxIndex += 10;
			}

			// Level is derived after rank, so rank above used the level as read. A group goes one
			// level above lastLevel but not below 1, so lastLevel 3 gives 2 and lastLevel 0 or 1
			// gives 1.
			if (this.level == 0) {
				if (this.isGroup()) {
					this.level = lastLevel <= 1 ? 1 : lastLevel - 1;
				} else {
					this.level = lastLevel;
				}
			}

			// An explicit index of 55 pushes maxIndex to 65, so later derived indexes never reuse
			// a read one.
			if (this.subIndex >= maxIndex) {
				maxIndex = this.subIndex + 10;
			}

			// The table is updated only after this group's own rank and level are settled, so
			// later lines see it and it does not feed its own derivation.
			if (this.isGroup()) {
				levelHeights[this.level] = this.subIndex;
				lastLevel = this.level;
			}

			if (this.group != 0) {
				lastGroup = this.group;
			}

			// An entry without its own x field inherits the last nonzero group seen.
			if (this.extra == 0) {
				this.extra = lastGroup;
			}

		}
	}

	@Override
	public String getSortKey() {
		return IntUtils.zeroPad6(this.subIndex);
	}

	@Override
	public String getLookupKey() {
		return this.type2 == 'A' ? this.text : "!" + IntUtils.zeroPad6(this.subIndex);
	}

	@Override
	public void refresh() {
		this.appendFields(this, null);
	}

	@Override
	public boolean setViewValue(int vi, BaseDataActivity activity, String value) {
		String logTag_func = logTag + "/setViewValue";
		FileLogger.debug(logTag_func, "vi=" + vi + " value=" + value);
		switch (vi) {
			case 0:
				if (this.isAccount()) {
					// Column 0 is read-only for non-accounts: the value is dropped but the call
					// still succeeds.
					this.setValue(StringUtils.toFullWidthSymbols(value));
				}
				return true;
			case 1:
				this.label = StringUtils.toFullWidthSymbols(value);
				return true;
			case 2:
				// Non-amount characters are removed before parsing so the parser only sees amount
				// characters.
				value = StringUtils.stripNonAmount(value);
				this.debit = MoneyUtils.parseViewMoney(this.parent, value);
				return true;
			case 3:
				value = StringUtils.stripNonAmount(value);
				this.credit = MoneyUtils.parseViewMoney(this.parent, value);
				return true;
			case 4:
				this.printCount = IntUtils.parseIntOr(1, value);
				return true;
			case 5:
				this.specCount = IntUtils.parseIntOr(0, value);
				return true;
			default:
				FileLogger.error(logTag_func, "illegal vi=" + vi);
				return true;
		}
	}

	public void setValue(String raw) {
		// The stored code depends on type2 and the company settings, so changing type2 afterwards
		// does not reformat text.
		this.text = formatValue(this.parent, this.type2, raw);
	}

	@Override
	public String[] getFields() {
		String[] fields = {
				String.valueOf(this.level), String.valueOf(this.type2), String.valueOf(this.group), this.text, this.label, MoneyUtils.formatDisplay(this.parent, this.debit), MoneyUtils.formatDisplay(this.parent, this.credit)
		};
		return fields;
	}

	@Override
	public boolean isModified(Record other) {
		String logTag_func = logTag + "/isModified";
		// The cast throws unless other is a LedgerEntry.
		LedgerEntry a = (LedgerEntry) other;
		// digit ends on the 1-based index of the first field that differs
		int digit = 1;
		boolean b = this.rank == a.rank;

		if (b) {
			b = this.subIndex == a.subIndex;
			++digit;
		}

		if (b) {
			b = this.type2 == a.type2;
			++digit;
		}

		if (b) {
			b = this.text.equals(a.text);
			++digit;
		}

		if (b) {
			b = this.level == a.level;
			++digit;
		}

		if (b) {
			b = this.label.equals(a.label);
			++digit;
		}

		if (b) {
			b = this.debit == a.debit;
			++digit;
		}

		if (b) {
			b = this.credit == a.credit;
			++digit;
		}

		if (b) {
			b = this.group == a.group;
			++digit;
		}

		if (b) {
			b = this.printCount == a.printCount;
			++digit;
		}

		if (b) {
			b = this.specCount == a.specCount;
			++digit;
		}

		if (!b) {
			FileLogger.debug(logTag_func, fieldNames[digit - 1] + " is different");
		}

		return !b;
	}

	@Override
	public String[] getFieldNames() {
		return errorFieldNames;
	}

	@Override
	public ArrayList getLines() {
		// No errors yields null rather than an empty list.
		if (!this.hasErrors()) {
			return null;
		} else {
			ArrayList b = new ArrayList();

			for (Object error : this.errors) {
				// Codes come from isValid; any code other than 1, 2 or 3 adds no message.
				int errCode = IntUtils.parseIntOr(0, (String) error);
				switch (errCode) {
					case 1:
						b.add(MessageUtil.joinMessage(StringResources.getString("name"), StringResources.getString("emptyerror")));
						break;
					case 2:
						b.add(MessageUtil.joinMessage(StringResources.getString("anum"), StringResources.getString("emptyerror")));
						break;
					case 3:
						b.add(MessageUtil.joinMessage(StringResources.getString("anum"), StringResources.getString("firstcerror")));
				}
			}

			return b;
		}
	}

	@Override
	public String toKeyString() {
		String[] values = this.getValues();
		// Unlike serialize, this appends the extra value under code 'x'. It is the only place
		// extra is written.
		String line = DataLine.joinPairs("a", values, fieldCodes, 0) + "|" + 'x' + String.valueOf(this.extra);
		return line;
	}

	@Override
	public void copyFrom(Record other) {
		LedgerEntry a = (LedgerEntry) other;
		this.rank = a.rank;
		this.subIndex = a.subIndex;
		this.type2 = a.type2;
		this.text = a.text;
		this.level = a.level;
		this.label = a.label;
		this.debit = a.debit;
		this.credit = a.credit;
		this.group = a.group;
		this.printCount = a.printCount;
		this.specCount = a.specCount;
		this.extra = a.extra;
		this.checked = a.checked;
		this.position = a.position;
	}

	@Override
	public boolean isValid() {
		String logTag_func = logTag + "/isOk";
		// Errors from an earlier check are cleared first, so only the current state is reported.
		this.errors = null;
		if (StringUtils.isBlank(this.label)) {
			this.addError(1);
		}

		if (this.isAccount() && StringUtils.isBlank(this.text)) {
			this.addError(2);
		}

		// A leading "!" is rejected because getLookupKey gives non-account entries keys of that
		// form, and an account code must not look like one.
		if (this.text.startsWith("!")) {
			this.addError(3);
		}

		FileLogger.debug(logTag_func, "ret=" + !this.hasErrors());
		return !this.hasErrors();
	}

}
