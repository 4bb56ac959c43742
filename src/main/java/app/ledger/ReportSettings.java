/*
 * Holds the print settings of one report type, chosen by reportId 0 to 5 as an index into
 * REPORT_TYPES. It moves them between three forms: a compact data line read by parseDataLine and
 * written by serialize, an ordered value array from getValues for key-based storage, and per-view
 * text handled by getViewValue and setViewValue. FIELD_CODES, ID_KEYS and getValues share one
 * order, so index k in each describes the same field. Layout helpers derive page rows, table style
 * and the title from the stored values, and isModified compares only the serialized fields.
 */
package app.ledger;

import app.util.BooleanUtils;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.StringUtils;
import com.lantazo.activity.BaseDataActivity;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ReportSettings extends DataLine implements Record {
  public static final String LOG_TAG = FileLogger.simpleClassName(ReportSettings.class.getName());

  private final static String X = "x";

  /**
   * Storage keys of the eleven fields after the id. ID_KEYS puts "rid" in front, so its twelve
   * entries line up with getValues.
   */
  public final static String[] FIELD_KEYS = {"rname", "rsdate", "redate", "rtolevel",
      "rpacc", "rpzero", "rfont", "rpbrks", "rppg", "rlpp", "rcomp"};

  public final static String[] ID_KEYS = StringUtils.concatArrays(new String[] {"rid"}, FIELD_KEYS);
  /**
   * One-letter codes that tag each item of a data line, in the same order as ID_KEYS and
   * getValues. parseDataLine switches on these letters, and serialize pairs them with the values.
   */
  public final static String[] FIELD_CODES = {"i", "n", "s", "e", "t", "a", "z", "x", "b", "g", "l", "m"};

  /**
   * Indexed by reportId, so the position of each entry must match the ids used by the is* tests
   * below.
   */
  public final static String[] REPORT_TYPES =
      {"journal", "ledger", "trialbalance", "balancesheet", "incomestatement", "chartofaccounts"};

  public int reportId;
  public String name;
  public Date startDate;
  public Date endDate;
  public int toLevel;
  public boolean printAccount;
  public boolean printZero;
  public int fontSize;
  public boolean printAll;
  public boolean printBreaks;
  public boolean printPageNumbers;
  public int linesPerPage;
  public boolean compact;

  /**
   * These four, like printAll, live only in memory: they are copied and shown in views, but they
   * are not serialized or compared by isModified. A nonzero noteLines makes buildTitle append
   * note.
   */
  public Date fromDate;
  public Date toDate;
  public int noteLines;
  public java.lang.String note;

  /**
   * toLevel starts at the company's account number length, which parseDataLine and setViewValue
   * also use as its upper cap. fontSize 16 falls to the default branch of getMaxRows, which gives
   * 44 rows, the same as linesPerPage.
   */
  public ReportSettings(Company company) {
    super(4, company);
    reportId = 0;
    name = "";
    startDate = new Date();
    endDate = new Date();
    toLevel = parent.accountNumberLength;
    printAccount = false;
    printZero = false;
    fontSize = 16;
    printBreaks = true;
    printPageNumbers = false;
    linesPerPage = 44;
    compact = false;
    noteLines = 0;
    printAll = false;
    fromDate = new Date();
    toDate = new Date();
  }

  public final Date getYearStart() {
    // First day of the parent company's year.
    return DateUtils.buildDate(parent.year, 1, 1);
  }

  public final boolean isSingleDate() {
    // Trial balance (2) and balance sheet (3) report on a single date, so buildTitle shows only
    // endDate; the other ids show a range.
    return (isTrialBalance() || isBalanceSheet());
  }

  public final boolean isBalanceSheet() {
    return (reportId == 3);
  }

  public final boolean isTrialBalance() {
    return (reportId == 2);
  }

  public final boolean isIncomeStatement() {
    return (reportId == 4);
  }

  public final boolean isLedgerType() {
    // Ids 0, 1, 4 and 5 cover a period, and dateChange snaps their dates to month boundaries.
    return (reportId == 0
        || reportId == 1
        || isIncomeStatement()
        || reportId == 5);
  }

  public final void setCompact(boolean isCompact) {
    // Ids below 3 always store false: setCompact(true) with reportId 2 leaves compact false, while
    // with reportId 3 it stores true.
    compact = (reportId < 3) ? false : isCompact;
  }

  /**
   * Style of the HTML table: rows are never spaced apart, and a comparison column (printAll or
   * compact) gets the wide cell padding.
   */
  public final boolean useSeparateBorders() {
    return false;
  }

  public final boolean useRowSpacing() {
    return false;
  }

  public final boolean useWidePadding() {
    return printAll || compact;
  }

  /**
   * Moves the start (se 0) or the end date (se 1) by months. Ledger types snap to the first or
   * last day of the month, and the other date follows so that start never passes end.
   */
  public final void dateChange(int se, int months) {
    if (se == 0) {
      startDate = DateUtils.addMonths(startDate, months);
      if (isLedgerType()) startDate = DateUtils.firstDayOfMonth(startDate);
      // Setting end equal to start keeps the range from inverting when a forward move overshoots.
      if (startDate.after(endDate)) endDate = startDate;
    }
    else {
      endDate = DateUtils.addMonths(endDate, months);
      if (isLedgerType()) endDate = DateUtils.lastDayOfMonth(endDate);
      if (endDate.before(startDate)) startDate = endDate;
    }
  }

  public final String getReportTypeName() {
    // Throws ArrayIndexOutOfBoundsException when reportId is outside 0 to 5.
    return REPORT_TYPES[reportId];
  }

  /**
   * With numberOfLines 2 on a ledger, the result is the capitalized name, a newline, the start
   * year, a space, then the start and end month-day parts joined by " - ". With numberOfLines 1, a
   * space replaces the newline.
   */
  public final String buildTitle(int numberOfLines) {
    StringBuilder sb = new StringBuilder();
    sb.append("" + StringUtils.capitalize(name));
    if (numberOfLines > 1) {
      sb.append("\n");
    }
    else {
      sb.append(" ");
    }

    if (isSingleDate()) {
      sb.append(DateUtils.formatIso(endDate));
    }
    else {
      // A null start or end date is replaced by the current time so that formatting can proceed.
      sb.append(new SimpleDateFormat("yyyy").format(startDate == null ? new Date() : startDate)).append(" ");
      // substring(5) drops the first five characters of the formatted date, which in a yyyy-MM-dd
      // layout are the year and its dash, since the year was already printed once.
      sb.append(DateUtils.isoFormat.format(startDate == null ? new Date() : startDate).substring(5));
      sb.append(" - ");
      sb.append(DateUtils.isoFormat.format(endDate == null ? new Date() : endDate).substring(5));
    }
    if (noteLines != 0) {
      // The note gets its own line only when noteLines is nonzero.
      sb.append("\n");
      sb.append(note);
    }
    return sb.toString();
  }

  /**
   * Maps fontSize to the number of table rows that fit on a page, with smaller fonts giving more
   * rows (6 gives 92). Size 16, and any size without a case, gives 44. The result is then adjusted
   * by report type.
   */
  public final int getMaxRows() {
    int maxRows;

    if (fontSize > 16) {
      switch (fontSize) {
        case 35:
          maxRows = 30;
          break;

        case 36:
          maxRows = 28;
          break;

        case 37:
        case 38:
          maxRows = 27;
          break;

        case 39:
        case 40:
          maxRows = 26;
          break;

        case 17:
          maxRows = 40;
          break;

        case 18:
          maxRows = 39;
          break;

        case 19:
          maxRows = 37;
          break;

        case 20:
          maxRows = 36;
          break;

        case 21:
          maxRows = 33;
          break;

        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
          maxRows = 31;
          break;

        default:
          maxRows = 44;
      }
    }
    else {
      switch (fontSize) {
        case 6:
          maxRows = 92;
          break;

        case 7:
          maxRows = 82;
          break;

        case 8:
          maxRows = 72;
          break;

        case 9:
          maxRows = 68;
          break;

        case 10:
          maxRows = 64;
          break;

        case 11:
          maxRows = 58;
          break;

        case 12:
          maxRows = 52;
          break;

        case 13:
          maxRows = 50;
          break;

        case 14:
          maxRows = 48;
          break;

        case 15:
          maxRows = 46;
          break;

        default:
          maxRows = 44;
      }
    }
    // Trial balance loses rows: font 22 gives 31 - 11 = 20, and font 12 gives 52 - 4 = 48.
    if (isTrialBalance()) {
      if (fontSize > 16) {
        maxRows = (maxRows - 11);
      }
      else {
        maxRows = (maxRows - 4);
      }
    }
    else if (reportId == 0 && fontSize > 20 && fontSize < 31) {
      // A journal with font 21 to 30 gains seven rows, so font 25 gives 31 + 7 = 38.
      maxRows = maxRows + 7;
    }
    return maxRows;
  }

  @Override
  public final void parseDataLine(String dataLine) {
    String TAG = LOG_TAG + "/parseDataLine";
    if (!isDataLineValid(dataLine)) {
      // Skips the first two characters, then splits on '|' with limit -1 so that trailing empty
      // fields stay in the array.
      String fieldText = dataLine.substring(2);

      String[] items = fieldText.split("\\|", -1);

      int len = items.length;
      for (int ix = 0; ix < len; ix++) {
        String item = items[ix];
        // Each item is its field code followed by the value; dropFirstChar strips the code.
        char fieldId = item.charAt(0);
        String value = dropFirstChar(item);

        switch (fieldId) {
          case 'i':
            reportId = IntUtils.parseIntOr(0, value);
            break;

          case 'n':
            // Passed through toFullWidthSymbols, as setViewValue does for the same field.
            name = StringUtils.toFullWidthSymbols(value);
            break;

          case 's':
            startDate = DateUtils.parseCompactDate(value);
            break;

          case 'e':
            endDate = DateUtils.parseCompactDate(value);
            break;

          case 't':
            int i = IntUtils.parseIntOr(0, value);
            // Capped at the company's account number length, so with length 4 a stored 6 becomes
            // 4.
            toLevel = (i > parent.accountNumberLength) ? parent.accountNumberLength : i;
            break;

          case 'a':
            printAccount = BooleanUtils.parseBoolean(value);
            break;

          case 'z':
            printZero = BooleanUtils.parseBoolean(value);
            break;

          case 'x':
            fontSize = IntUtils.parseIntOr(0, value);
            break;

          case 'b':
            printBreaks = BooleanUtils.parseBoolean(value);
            break;

          case 'g':
            printPageNumbers = BooleanUtils.parseBoolean(value);
            break;

          case 'l':
            linesPerPage = IntUtils.parseIntOr(0, value);
            break;

          case 'm':
            // Goes through setCompact, so ids 0 to 2 read back false even when the line says true.
            // This relies on 'i' being parsed before 'm', which the order of serialize provides.
            setCompact(BooleanUtils.parseBoolean(value));
            break;

          default:
            // An unknown code is logged, and parsing continues with the next item.
            FileLogger.error(TAG, "illegal field id " + dataLine);
        }
      }
    }
  }

  @Override
  public final String[] getValues() {
    // The order must match ID_KEYS and FIELD_CODES, so adding a field means extending all three
    // together.
    return new String[] {
        String.valueOf(reportId),
        name,
        DateUtils.formatCompact(startDate),
        DateUtils.formatCompact(endDate),
        String.valueOf(toLevel),
        BooleanUtils.toDbString(printAccount),
        BooleanUtils.toDbString(printZero),
        String.valueOf(fontSize),
        BooleanUtils.toDbString(printBreaks),
        BooleanUtils.toDbString(printPageNumbers),
        String.valueOf(linesPerPage),
        BooleanUtils.toDbString(compact)
    };
  }

  @Override
  public final String[] getFields() {
    return getValues();
  }

  @Override
  public final String[] getFieldNames() {
    return ReportSettings.FIELD_KEYS;
  }

  @Override
  public final String[] getFieldKeys() {
    return ReportSettings.ID_KEYS;
  }

  @Override
  public final String serialize() {
    // Pairs each value with the FIELD_CODES letter at the same index, in the form that
    // parseDataLine reads back.
    return joinPairs(typeChar(), getValues(), FIELD_CODES, 0);
  }

  @Override
  public final String getViewValue(BaseDataActivity activity, int viewIndex) {
    String TAG = LOG_TAG + "/getViewValue" + X;
    // Indexes 0 to 10 follow the getValues order without the id, and 11 to 13 expose the in-memory
    // printAll, fromDate and toDate. An unknown index is logged and returns null.
    switch (viewIndex) {
      case 0:
        return name;

      case 1:
        return DateUtils.formatIso(startDate);

      case 2:
        return DateUtils.formatIso(endDate);

      case 3:
        return String.valueOf(toLevel);

      case 4:
        return BooleanUtils.toYesNo(printAccount);

      case 5:
        return BooleanUtils.toYesNo(printZero);

      case 6:
        return String.valueOf(fontSize);

      case 7:
        return BooleanUtils.toYesNo(printBreaks);

      case 8:
        return BooleanUtils.toYesNo(printPageNumbers);

      case 9:
        return String.valueOf(linesPerPage);

      case 10:
        return BooleanUtils.toYesNo(compact);

      case 11:
        return BooleanUtils.toYesNo(printAll);

      case 12:
        return DateUtils.formatIso(fromDate);

      case 13:
        return DateUtils.formatIso(toDate);

      default:
        FileLogger.error(TAG, "illegal vi=" + viewIndex);
        return null;
    }
  }

  @Override
  public final void refresh() {
    appendFields(this, null);
  }

  @Override
  public final String getLookupKey() {
    // Two-digit zero-padded id, for example 3 gives "03". getSortKey returns the same text.
    return IntUtils.zeroPad2(reportId);
  }

  @Override
  public final String getSortKey() {
    return IntUtils.zeroPad2(reportId);
  }

  @Override
  public final ReportSettings copyWith(Company company) {
    // Date fields and note are assigned by reference, so the copy shares the same Date objects as
    // this record. Only the company differs.
    ReportSettings other = new ReportSettings(company);

    other.reportId = reportId;
    other.name = name;
    other.startDate = startDate;
    other.endDate = endDate;
    other.toLevel = toLevel;
    other.printAccount = printAccount;
    other.printZero = printZero;
    other.fontSize = fontSize;
    other.printBreaks = printBreaks;

    other.printPageNumbers = printPageNumbers;
    other.linesPerPage = linesPerPage;
    other.compact = compact;
    other.noteLines = noteLines;
    other.note = note;
    other.printAll = printAll;
    other.fromDate = fromDate;
    other.toDate = toDate;
    return other;
  }

  @Override
  public final Record copy() {
    // The copy keeps this record's own company.
    return copyWith(parent);
  }

  @Override
  public final void copyFrom(Record source) {
    // Throws ClassCastException for any Record that is not a ReportSettings. Fields are shared by
    // reference, as in copyWith.
    ReportSettings from = (ReportSettings) source;
    reportId = from.reportId;
    name = from.name;
    startDate = from.startDate;
    endDate = from.endDate;
    toLevel = from.toLevel;
    printAccount = from.printAccount;
    printZero = from.printZero;
    fontSize = from.fontSize;
    printBreaks = from.printBreaks;
    printPageNumbers = from.printPageNumbers;
    linesPerPage = from.linesPerPage;
    compact = from.compact;
    noteLines = from.noteLines;
    note = from.note;
    printAll = from.printAll;
    fromDate = from.fromDate;
    toDate = from.toDate;
  }

  @Override
  public final String toKeyString() {
    return serialize();
  }

  @Override
  public final java.util.ArrayList getLines() {
    return null;
  }

  @Override
  public final boolean setViewValue(int viewIndex, BaseDataActivity activity, String value) {
    String TAG = LOG_TAG + "/setViewValue";
    // Indexes match getViewValue, so a shown value can be written back after trimming.
    value = value.trim();
    FileLogger.debug(TAG, "vi=" + viewIndex + " value=" + value + " rid=" + reportId);

    switch (viewIndex) {
      case 0:
        value = StringUtils.toFullWidthSymbols(value);
        value = StringUtils.toFullWidthSymbols(value);
        name = value;
        break;

      case 1:
        startDate = DateUtils.parseDate(value, DateUtils.isoFormat);
        break;

      case 2:
        endDate = DateUtils.parseDate(value, DateUtils.isoFormat);
        break;

      case 3:
        int i = IntUtils.parseIntOr(0, value);
        // The same cap on toLevel as in parseDataLine.
        toLevel = (i > parent.accountNumberLength) ? parent.accountNumberLength : i;
        break;

      case 4:
        printAccount = BooleanUtils.parseBoolean(value);
        break;

      case 5:
        printZero = BooleanUtils.parseBoolean(value);
        break;

      case 6:
        fontSize = IntUtils.parseIntOr(0, value);
        break;

      case 7:
        printBreaks = BooleanUtils.parseBoolean(value);
        break;

      case 8:
        printPageNumbers = BooleanUtils.parseBoolean(value);
        break;

      case 9:
        linesPerPage = IntUtils.parseIntOr(0, value);
        break;

      case 10:
        // Routed through setCompact, so ids 0 to 2 stay non-compact.
        setCompact(BooleanUtils.parseBoolean(value));
        break;

      case 11:
        printAll = BooleanUtils.parseBoolean(value);
        break;

      case 12:
        fromDate = DateUtils.parseDate(value, DateUtils.isoFormat);
        break;

      case 13:
        toDate = DateUtils.parseDate(value, DateUtils.isoFormat);
        break;

      default:
        FileLogger.error(TAG, "illegal vi=" + viewIndex);
    }
    // Returns true for every index, including unknown ones.
    return true;
  }

  @Override
  public final boolean isModified(Record other) {
    String TAG = LOG_TAG + "/isModified";
    // Returns true when any of the twelve serialized fields differ and ignores the in-memory ones.
    // For example, with the same id and a different name, fiu becomes 2 and the log names
    // ID_KEYS[1], "rname".
    ReportSettings r = (ReportSettings) other;
    FileLogger.debug(TAG, X);
    // fiu counts the fields compared so far; it stops at the first difference
    boolean isEqual = reportId == r.reportId;
    int fiu;
    if (isEqual) {
      isEqual = name.equals(r.name);
      fiu = 2;
    }
    else {
      fiu = 1;
    }
    if (isEqual) {
      isEqual = startDate.equals(r.startDate);
      fiu++;
    }
    if (isEqual) {
      isEqual = endDate.equals(r.endDate);
      fiu++;
    }
    if (isEqual) {
      isEqual = toLevel == r.toLevel;
      fiu++;
    }
    if (isEqual) {
      isEqual = printAccount == r.printAccount;
      fiu++;
    }
    if (isEqual) {
      isEqual = printZero == r.printZero;
      fiu++;
    }
    if (isEqual) {
      isEqual = fontSize == r.fontSize;
      fiu++;
    }
    if (isEqual) {
      isEqual = printBreaks == r.printBreaks;
      fiu++;
    }
    if (isEqual) {
      isEqual = printPageNumbers == r.printPageNumbers;
      fiu++;
    }
    if (isEqual) {
      isEqual = linesPerPage == r.linesPerPage;
      fiu++;
    }
    if (isEqual) {
      isEqual = compact == r.compact;
      fiu++;
    }
    if (!isEqual) {
      FileLogger.debug(TAG, ID_KEYS[fiu - 1] + " is different");
    }
    return !isEqual;
  }

  @Override
  public final boolean isValid() {
    String TAG = LOG_TAG + "/isOk";
    // Clears earlier errors first so that each call reports only the current state. Only a
    // negative reportId is rejected, flagged with error code 1.
    errors = null;
    if (reportId < 0) {
      addError(1);
      FileLogger.debug(TAG, "rid==0");
    }
    return !hasErrors();
  }
}
