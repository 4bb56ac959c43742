/*
 * Represents a text value stored under a key and a language, with "language-key" as both its
 * lookup key and its sort key, so the same key in two languages gives two distinct entries. A
 * record is written as a type character followed by id-and-value pairs using the ids g, i and v,
 * and parseDataLine reads that same form back into the three fields. The view can show all three
 * fields but can edit only the value, and isValid rejects a blank value.
 */
package app.ledger;

import app.util.FileLogger;
import app.util.StringUtils;

import com.lantazo.activity.BaseDataActivity;

import java.util.ArrayList;

public final class KeyedRecord extends DataLine implements Record {
    public static final String LOG_TAG = FileLogger.simpleClassName(KeyedRecord.class.getName());

    //-- data
    public String language;
    public String key;
    public String value;

    /**
     * Starts with the language from the current settings, so CompanyManager.settings must be
     * loaded before a record is created.
     */
    public KeyedRecord () {
        super(8, null);
        language = CompanyManager.settings.languageCode;
        key = "";
        value = "";
    }

    @Override
    public Record copy() {
        KeyedRecord tp = new KeyedRecord();
        tp.language = language;
        tp.key = key;
        tp.value = value;
        return tp;
    }

    /**
     * Copies the same three fields as copy; the owner passed in is not used.
     */
    @Override
    public Record copyWith(Company owner) {
        KeyedRecord tp = new KeyedRecord();
        tp.language = this.language;
        tp.key = this.key;
        tp.value = this.value;
        return tp;
    }

    @Override
    public String[] getValues() { // saved
        return new String[] {
            language,
            key,
            value,
        };
    }

    @Override
    public String getLookupKey() { return language + "-" + key; }
    @Override
    public String serialize() { // for export and debug
        return DataLine.joinPairs(typeChar(), getValues(), FIELD_IDS, 0);
    }

    // ------------------------------------------------ view methods

    @Override
    public String getViewValue (BaseDataActivity ui, int viewItem) {
        String methodSt = LOG_TAG + "/getDataValueVi";
        FileLogger.debug(methodSt, "vi=" + viewItem);
        // View items 0, 1 and 2 map to language, key and value; any other index is logged and
        // gives null.
        switch (viewItem) {
            case 0: return language;
            case 1: return key;
            case 2: return value;
            default:
                FileLogger.error(methodSt, "illegal vi=" + viewItem);
        }
        return null;
    }

    @Override
    public boolean setViewValue (int viewItem, BaseDataActivity ui, String text) {
        String methodSt = LOG_TAG + "/setViewValue";
        //-- only the value can be changed
        text = text.trim();
        FileLogger.debug(methodSt, "vi=" + viewItem + " value=" + text);
        // Only view item 2 is written, after trimming and full-width conversion; any other index
        // is logged and the field stays unchanged.
        switch (viewItem) {
            case 2: value = StringUtils.toFullWidthSymbols(text); break;
            default:
                FileLogger.error(methodSt, "illegal vi=" + viewItem);
                return true; // error
        }
        return true;
    }
    // --------------------------------------------------------------------------------------- view

    @Override
    public void parseDataLine (String line) {
        String method = LOG_TAG + "/parseDataLine";

        if (isDataLineValid(line)) {
            return;
        }

        // Drops the two leading characters before the fields, and the -1 limit keeps trailing
        // empty fields, so a line ending in "v" followed by nothing still sets value to empty.
        String[] list = line.substring(2).split("\\|", -1);

        for (int i = 0; i < list.length; i++) {
            char heading = list[i].charAt(0);
            String remainder = dropFirstChar(list[i]);
            switch (heading) {
                case 'g':
                    // Language is lowercased as well as converted, so the lookup key built from it
                    // is stored in lower case.
                    language = StringUtils.toFullWidthSymbols(remainder).toLowerCase(); break;
                case 'i':
                    key = StringUtils.toFullWidthSymbols(remainder); break;
                case 'v':
                    value = StringUtils.toFullWidthSymbols(remainder); break;
                default:
                    FileLogger.error(method, "illegal field id " + line);
            }
        }
    }

    @Override
    public void refresh() {
        appendFields(this, null);
    }

    @Override
    public boolean isModified(Record jb) {
        String method = LOG_TAG + "/isModified";
        KeyedRecord origOb = (KeyedRecord) jb;
        FileLogger.debug(method, "x");

        //-- heavy duty dump
        appendFields(this, "viewob");
        appendFields(origOb, "dbdataob");

        //-- compare field by field, i points past the first differing field
        boolean same = language.equals(origOb.language);
        int i;
        if (same) {
            same = key.equals(origOb.key);
            i = 2;
        } else {
            i = 1;
        }

        if (same) {
            same = value.equals(origOb.value);
            i++;
        }

        if (same) {
            FileLogger.debug(method, "same");
        } else {
            FileLogger.debug(method, FIELD_LABELS[i-1] + " is different in pkey="+key);
        }
        return !same;
    }

    // ---------------------------------------------------- copy methods
    @Override
    public void copyFrom(Record record) {
        KeyedRecord source = (KeyedRecord)record;
        this.language = source.language;
        this.key = source.key;
        this.value = source.value;
    }

    @Override
    public boolean isValid () {
        String method = LOG_TAG + "/isOk";
        // Errors are reset first, so earlier results do not carry over; only a blank value adds
        // error 1, and key and language are not checked.
        errors = null;
        if (StringUtils.isBlank(this.value)) {
            addError(1);
            FileLogger.debug(method, "pkey=" + this.key + " pvalue is empty");
        }
        return !hasErrors();
    }

    //--- parsed log methods
    @Override
    public String toKeyString() {
        return serialize();
    }

    @Override
    public String getSortKey() {
        return getLookupKey();
    }

    @Override
    public String[] getFields() { return getValues(); }

    // ----------------------------------------------------- constants ----------------------------------------------

    public static final String[] FIELD_NAMES = {
        "tlang",
        "tkey",
        "tvalue",
    };

    /**
     * Shares the same array as FIELD_NAMES, so getFieldNames and getFieldKeys return the same
     * contents.
     */
    public static final String[] FIELD_LABELS = FIELD_NAMES;

    /**
     * These ids must stay in the same order as getValues, because serialize pairs them by position
     * and parseDataLine switches on the same letters.
     */
    public static final String[] FIELD_IDS = {
        "g",
        "i",
        "v",
    };

    @Override
    public String[] getFieldNames() { return FIELD_LABELS; }
    @Override
    public String[] getFieldKeys() { return FIELD_NAMES; }
    @Override
    public ArrayList getLines() { return null; }
}
// ---
