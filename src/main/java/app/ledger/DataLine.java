/*
 * Base for typed data items that belong to a Company. The int type indexes two parallel tables,
 * one to check a text line's leading character and one to label logs and dumps. Error codes are
 * collected lazily into a list of strings, and hasErrors reports whether any were added.
 * Subclasses supply getFields and getLines, which joinFields and toText join for export and
 * saving.
 */
package app.ledger;

import com.lantazo.activity.BaseDataActivity;

import app.util.FileLogger;
import app.util.IntUtils;

import java.util.ArrayList;

/**
 *  DataLine 
 *  --------
 *  abstract base class for all data items, license, account, voucher, etc
 *
 */
public abstract class DataLine {
	public static final String TAG = FileLogger.simpleClassName(DataLine.class.getName());

	/**
	 * Parallel to typeNames by position, so type must be 0 to 9 to index either table.
	 */
	public static final char[] typeCodes = //  index codes to obj type 
		{'c', 'a', 'v', 'e', 'r', 'b', 's', 'l', 'p', 't'};
	
	public static final String[] typeNames = 
		{"company", "account","voucher", "entry", "rparam", "backstore", "settings", "license", "phrase",  "theme"};

	public final int type; 
	/**
	 * Stays -1 until the record is placed in a list.
	 */
	public int index;  // rec position in List store
	/**
	 * Stays null until the first addError, so hasErrors only needs a null check.
	 */
	public ArrayList errors;

	public Company parent;
	
	// ---------
	// lifecycle 
	// ---------
	
	public DataLine(int t, Company parent_) {		
		this.type = t;
		this.parent = parent_;
		this.errors = null;
		this.index = -1;
	}	

	// -------
	// helpers 
	// ------- 
 
	public static String dropFirstChar(String fields) {
		// Lines shorter than two characters give "", so "v" gives "" and "va1" gives "a1".
		return (fields.length() < 2)? "" : fields.substring(1);
	}
	
	/**
	 * With fieldLabel "F", names {"a","b"}, twins {"x","y"} and start 0, the result is "F xa|yb".
	 * start must be a valid index, and twins must be at least as long as names.
	 */
	public static String joinPairs(String fieldLabel, String[] names, String [] twins, int start) {
		StringBuilder jnpr = new StringBuilder();
		
		jnpr.append(fieldLabel).append(" ").append(twins[start]).append(names[start]);
		for(int i=start+1; i < names.length; i++) {
			jnpr.append("|").append(twins[i]).append(names[i]);
		}
		return jnpr.toString();
	}
	
	// ---------------
	// methods
	// ---------------

	public Company getParent() {
		return this.parent;
	}
	
	// true if the line has errors
	public final boolean isDataLineValid(String line) {
		String tag = TAG + "/isDataLineError";
		if  (line.length() < 3) { 
			FileLogger.error(tag, "line too short: " + line);
			addError(99);
			return true;
		}
		// Unlike the short-line case, this falls through, so errors recorded earlier also make the
		// result true.
		if (line.charAt(0) != typeCodes[this.type] ) {
			FileLogger.error(tag, "wrong type: " + line);
			addError(99);
		}
		
		return hasErrors();
	}
	
	public final boolean hasErrors() {
		return (errors != null);
	}

	// for subclasses
	
	// dump object msgs to app err log 
	public void appendFields(Record rec, String lbl) {
		String[] clist = rec.getFieldKeys();
		String[] args  = rec.getValues();

		// With a null label the type name is omitted too.
		FileLogger.logmsg((lbl==null)? "" : typeNames[this.type] + " " + lbl + " ") ; 

		// Assumes getValues returns at least as many values as getFieldKeys returns keys.
		for(int i=0; i < clist.length; i++) { 
 			FileLogger.logmsg(clist[i] + "=" + args[i] + " " );  
		}

        if (this.parent != null) FileLogger.logmsg(" parentCompany=" +  this.getParent().getKey());
 	}
	
	// input data error: show error reference in message  
	public final void addError(int ecode) {
		
		String TAG = DataLine.TAG + "/errorAdd";
		if (this.errors==null) {
			this.errors = new ArrayList(3);
		}
		this.errors.add(IntUtils.intToStr(ecode));

		FileLogger.error(TAG, "code=" + ecode + " " + String.valueOf(ecode));
	}
	
	// ------------------------------ 
	// convert to text format for save/ export
	// ------------------------------  

	// subclass must override
	public abstract ArrayList getLines();
	
	// subclass must override
	public abstract String[] getFields();
	
	public final String typeChar() {
		return String.valueOf(typeCodes[this.type]);
	}

	// for exportToFile
	public final String joinFields(BaseDataActivity a) {
		StringBuilder sb = new StringBuilder();
		
		String delim = CompanyManager.settings.delimiter;
		String[] fieldValues = this.getFields();
		int i = 0;
		// The settings delimiter goes only between values, so {"1","x"} with ";" gives "1;x" with
		// no trailing delimiter.
		for(String fv : fieldValues) { 
			if(i > 0) sb.append(delim);
			sb.append(fv);
			i++;
		}
		
		return sb.toString();
	}

	// joins getLines() with line breaks
	public final String toText(BaseDataActivity a) {
		ArrayList pieces = this.getLines();
		// A subclass with no lines yields empty text. Otherwise each element must be a String, and
		// no newline follows the last one.
		if (pieces == null) return "";
		final char eol     = '\n';
		
		StringBuilder sb = new StringBuilder();
		int j = 0;
		for(Object obj : pieces) { 
			if(j>0) sb.append(eol);
			sb.append((String) obj);
			j++;
		}
		return sb.toString();
	}

}
