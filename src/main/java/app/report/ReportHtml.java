/*
 * Builds HTML fragments (table cells, rows, the page header and the title line) that the report
 * classes join into lines. Style keywords passed as varargs are mapped to attributes or inline
 * CSS. The static indent string is shared state: startReport sets it for the report type, and
 * styledAmountCell and indentedHeaderCell prepend it, so startReport has to run before those cells
 * are built for a report. Cell contents are inserted as given; callers encode plain text with
 * text() first.
 */
package app.report;

import android.text.TextUtils;

import app.ledger.ReportSettings;
import app.ui.StringResources;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;

/**
 * This class contains utility functions for generating HTML code.
 */
public abstract class ReportHtml {
	public static final String TAG = FileLogger.shortName(ReportHtml.class.getName());
	// cell placed before amount and header cells, or null
	public static String indent;

	/** Starts a report. */
	public static void startReport(ReportSettings s) {
		FileLogger.d(TAG + "/StartReport", s.getReportTypeName());
		// Balance sheets and income statements get an extra empty padded cell in front of each
		// amount cell and indented header cell; all other report types reset it to null so a value
		// from an earlier report does not carry over.
		if (s.isBalanceSheet() || s.isIncomeStatement()) {
			indent = "<td style='padding-left:3em;'></td>";
		} else {
			indent = null;
		}
	}

	/** Creates a table cell. */
	public static String cell(String html) {
		return styledCell(html);
	}

	/** Creates a table cell. */
	public static String styledCell(String html, String... styles) {
		StringBuffer s = new StringBuffer("<td");
		boolean anyStyle = false;
		// First pass: "nw" and "al" become attributes, "pl-1" is skipped, and any other keyword
		// means a style attribute is needed.
		for (int i = 0; i < styles.length; i++) {
			if (styles[i].equals("nw")) { // no wrap
				s.append(" class='nowrap'");
			} else if (styles[i].equals("al")) {
				s.append(" align='left'");
			} else if (styles[i].equals("pl-1")) { // ignore
			} else {
				anyStyle = true;
			}
		}
		if (anyStyle) {
			s.append(" style='");
			// Second pass writes CSS for bold, topb, italic and pl-N; once the attribute is open,
			// pl-1 also gives padding. E.g. {"pl-1"} yields a plain <td>, while {"pl-1","bold"}
			// yields style='font-weight: bold;padding-left:1em;'. A keyword not listed here opens
			// the attribute but adds nothing to it.
			for (int i = 0; i < styles.length; i++) {
				if (styles[i].equals("bold")) {
					s.append("font-weight: bold;");
				} else if (styles[i].equals("topb")) {
					s.append("border-top: 1px solid black;");
				} else if (styles[i].equals("italic")) {
					s.append("font-style: italic;font-size: 80%;");
				} else if (styles[i].startsWith("pl-")) {
					int x = IntUtils.parseIntOr(0, styles[i].substring(3));
					s.append("padding-left:").append(x).append("em;");
				}
			}
			s.append("'");
		}
		return s.append(">").append(html).append("</td>").toString();
	}

	/** Creates a cell for displaying amount. */
	public static String amountCell(String html) {
		return styledAmountCell(html);
	}

	/** Creates a cell for displaying amount. */
	public static String styledAmountCell(String html, String... styles) {
		StringBuffer s = new StringBuffer();
		if (indent != null) { // optional indent
			s.append(indent);
		}
		s.append("<td class='nowrap' align='right'");
		// Amount cells always carry nowrap, right alignment and a style attribute, which stays
		// empty when no keyword matches.
		s.append(" style='");
		for (int i = 0; i < styles.length; i++) {
			if (styles[i].equals("bold")) {
				s.append("font-weight: bold;");
			} else if (styles[i].equals("dul")) {
				s.append("border-bottom: 3px double;");
			} else if (styles[i].equals("topb")) {
				s.append("border-top: 1px solid black;");
			} else if (styles[i].equals("italic")) {
				s.append("font-style: italic;font-size: 80%;");
			} else if (styles[i].startsWith("pl-")) {
				int x = IntUtils.parseIntOr(0, styles[i].substring(3));
				// Padding is two less than the keyword's number: pl-3 gives 1em, pl-2 gives 0em,
				// and pl-1 or pl-0 adds no padding.
				if (x > 1) {
					x -= 2;
					s.append("padding-left:").append(x).append("em;");
				}
			}
		}
		return s.append("'>").append(html).append("</td>").toString();
	}

	/** Creates a table header cell. */
	public static String headerCell(String html, String... styles) {
		StringBuffer s = new StringBuffer("<th");
		// Only "al" and "ar" affect header cells; other keywords are ignored.
		for (int i = 0; i < styles.length; i++) {
			if (styles[i].equals("al")) {
				s.append(" align='left'");
			} else if (styles[i].equals("ar")) {
				s.append(" align='right'");
			}
		}
		return s.append(">").append(html).append("</th>").toString();
	}

	/** Creates a header cell with indent. */
	public static String indentedHeaderCell(String html, String... styles) {
		StringBuffer s = new StringBuffer();
		if (indent != null) { // optional indent
			s.append(indent);
		}
		s.append(headerCell(html, styles));
		return s.toString();
	}

	/** Creates a page header. */
	public static String pageHeader(ReportSettings x, int pageCount) {
		StringBuffer s = new StringBuffer("<div><div style='float: left;font-weight: bold;'>");
		s.append(text(x.parent.name));
		s.append("</div>");
		// The company name always appears; the page number is added only when printBreaks is set.
		if (x.printBreaks) {
			s.append("<div style='float: right;'>");
			s.append(StringResources.getString("page")).append(" ").append(pageCount);
			s.append("</div>");
		}
		s.append("</div>");
		return s.toString();
	}

	/** Creates the report title with its date range. */
	public static String dateRange(ReportSettings x) {
		StringBuffer s = new StringBuffer("<div style='font-weight: bold;clear: both;'>");
		s.append(text(x.name)).append(": ");
		// Ledger-type reports show the start and end dates joined by a dash; other report types
		// show only the end date.
		if (x.isLedgerType()) {
			s.append(DateUtils.formatByOrder(x.startDate))
				.append(" - ").append(DateUtils.formatByOrder(x.endDate));
		} else {
			s.append(DateUtils.formatByOrder(x.endDate));
		}
		// A nonzero divider is appended after a comma, preceded by its label.
		if (x.parent.divider != 0) {
			s.append(", ").append(StringResources.getString("fdivider"))
				.append(" ").append(x.parent.divider);
		}
		return s.append("</div>").toString();
	}

	/** Encodes plain text for use in report HTML. */
	public static String text(String s) {
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	/** Creates a table row. */
	public static String row(String... cells) {
		StringBuffer s = new StringBuffer("<tr>");
		// Cells are concatenated exactly as given, with no separator and no encoding.
		for (String x : cells) {
			s.append(x);
		}
		return s.append("</tr>").toString();
	}

	/** Creates a table row with top border. */
	public static String topRow(String... cells) {
		StringBuffer s = new StringBuffer("<tr class='trtopb'>");
		for (String x : cells) {
			s.append(x);
		}
		return s.append("</tr>").toString();
	}
}
