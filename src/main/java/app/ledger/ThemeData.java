/*
 * Holds one record of fifteen public fields (an id, a name and thirteen more integers) and turns
 * it into and out of a single text line. serialize pairs getValues with the one-letter codes in
 * fieldsCode through DataLine.joinPairs, and parseDataLine reads each code back into its field.
 * copy, copyFrom and isModified walk the same fifteen fields in the same order. filedIds gives
 * each field a key for getFieldKeys and for the isModified log. A new field therefore has to be
 * added in step to every array and to each of these methods.
 */
package app.ledger;

import app.util.FileLogger;
import app.util.IntUtils;
import app.util.StringUtils;

import com.lantazo.activity.BaseDataActivity;

import java.util.ArrayList;

public final class ThemeData extends DataLine implements Record {
    public static final String tag = FileLogger.getSimpleClassName(ThemeData.class.getName());

    public int themeId = 1;
    public String name = "";
    public int ld = 0;
    public int bgColor = 0;
    public int bgLight = 0;
    public int textColor1 = 10;
    public int textLight1 = 10;
    public int textColor2 = 20;
    public int textLight2 = 10;
    public int fontColor1 = 10;
    public int fontLight1 = 2;
    public int fontColor2 = 18;
    public int fontLight2 = 3;
    public int accentColor = 1;
    public int accentLight = 5;

    public static final String[] names = {};
    /**
     * Same order as getValues, so isModified can name the first differing field with
     * filedIds[count-1].
     */
    public static final String[] filedIds = {
            "tid", "tname", "tld", "tbcolor", "tblight",
            "ttcolor1", "ttlight1", "ttcolor2", "ttlight2",
            "tfcolor1", "tflight1", "tfcolor2", "tflight2",
            "tacolor", "talight", };
    /**
     * Position k is the code for getValues()[k]: 'i' is themeId, 'o' is name, and 'a' to 'n',
     * skipping 'i', are the thirteen integers in declaration order, matching the switch in
     * parseDataLine.
     */
    public static final String[] fieldsCode = {
            "i", "o", "a", "b", "c",
            "d", "e", "f", "g", "h",
            "j", "k", "l", "m", "n", };

    public ThemeData() {
        super(9, null);
    }

    public String[] getFieldKeys() {
        return filedIds;
    }

    public String serialize() {
        // Each value from getValues is paired with the code at the same index in fieldsCode, so
        // the two arrays must keep the same length and order.
        return DataLine.joinPairs(typeChar(), getValues(), fieldsCode, 0);
    }

    public String[] getValues() {
        return new String[] {
                String.valueOf(themeId), name, String.valueOf(ld),
                String.valueOf(bgColor), String.valueOf(bgLight),
                String.valueOf(textColor1), String.valueOf(textLight1),
                String.valueOf(textColor2), String.valueOf(textLight2),
                String.valueOf(fontColor1), String.valueOf(fontLight1),
                String.valueOf(fontColor2), String.valueOf(fontLight2),
                String.valueOf(accentColor), String.valueOf(accentLight),
        };
    }

    /**
     * Fields missing from the line keep their current values, and if a code appears twice the
     * later value wins. An unknown code is logged with the whole line, and the loop goes on to the
     * next field.
     */
    public void parseDataLine(String dataLine) {
        String TAG = tag + "/parseDataLine";
        if(isDataLineValid(dataLine)) {
            return;
        }
        // The fields start at the third character, so a line shorter than two characters makes
        // substring throw.
        String encodedv = dataLine.substring(2);
        String[] fieldv = encodedv.split("\\|", -1);
        char c;
        String value;
        for(int i=0; i < fieldv.length; i++) {
            // The first character chooses the field and the rest, from dropFirstChar, is its
            // value; for example a field "b12" lands in case 'b' and sets bgColor.
            c = fieldv[i].charAt(0);
            value = DataLine.dropFirstChar(fieldv[i]);
            switch(c) {
                case 'i':
                    themeId = IntUtils.parseIntOr(0, value);
                    break;
                case 'o':
                    // Only name is passed through StringUtils.toFullWidthSymbols, so the stored
                    // name is the converted text, not the raw field.
                    name = StringUtils.toFullWidthSymbols(value);
                    break;
                case 'a':
                    ld = IntUtils.parseIntOr(0, value);
                    break;
                case 'b':
                    bgColor = IntUtils.parseIntOr(0, value);
                    break;
                case 'c':
                    bgLight = IntUtils.parseIntOr(0, value);
                    break;
                case 'd':
                    textColor1 = IntUtils.parseIntOr(10, value);
                    break;
                case 'e':
                    textLight1 = IntUtils.parseIntOr(0, value);
                    break;
                case 'f':
                    textColor2 = IntUtils.parseIntOr(20, value);
                    break;
                case 'g':
                    textLight2 = IntUtils.parseIntOr(0, value);
                    break;
                case 'h':
                    fontColor1 = IntUtils.parseIntOr(10, value);
                    break;
                case 'j':
                    fontLight1 = IntUtils.parseIntOr(0, value);
                    break;
                case 'k':
                    fontColor2 = IntUtils.parseIntOr(18, value);
                    break;
                case 'l':
                    fontLight2 = IntUtils.parseIntOr(0, value);
                    break;
                case 'm':
                    accentColor = IntUtils.parseIntOr(1, value);
                    break;
                case 'n':
                    accentLight = IntUtils.parseIntOr(0, value);
                    break;
                default:
                    FileLogger.error(TAG, "illegal field id " + dataLine);
            }
        }
        appendFields(this, "parsed");
    }

    @Override
    public void refresh() {appendFields(this, null);}

    /**
     * getLookupKey and getDisplayLabel build the same string from themeId alone, so records with
     * equal themeId share both.
     */
    public String getLookupKey() {
        return IntUtils.zeroPad3(themeId);
    }

    public String getDisplayLabel() {
        return IntUtils.zeroPad3(themeId);
    }

    @Override
    public String getViewValue(BaseDataActivity vi_, int vi) {
        // Returns null for every vi; only the index is logged.
        String TAG = tag + "/getDataValueVi";
        FileLogger.debug(TAG, "vi=" + vi);
        return null;
    }

    @Override
    public boolean setViewValue(int vi, BaseDataActivity vi_, String value) {
        // value must not be null because it is trimmed for the log; every call returns true and no
        // field changes.
        String TAG = tag + "/setViewValue";
        FileLogger.debug(TAG, "vi=" + vi + " value=" + value.trim());
        return true;
    }

    @Override
    public Record copyWith(Company x) {
        // The Company argument is ignored; the result is the same independent copy that copy()
        // builds.
        return copy();
    }

    public ThemeData copy() {
        String TAG = tag + "/getCopy";
        // The new ThemeData starts with the field defaults, and all fifteen of them are then
        // overwritten; name refers to the same immutable String.
        ThemeData p = new ThemeData();
        p.themeId = themeId;
        p.name = name;
        p.ld = ld;
        p.bgColor = bgColor;
        p.bgLight = bgLight;
        p.textColor1 = textColor1;
        p.textLight1 = textLight1;
        p.textColor2 = textColor2;
        p.textLight2 = textLight2;
        p.fontColor1 = fontColor1;
        p.fontLight1 = fontLight1;
        p.fontColor2 = fontColor2;
        p.fontLight2 = fontLight2;
        p.accentColor = accentColor;
        p.accentLight = accentLight;
        FileLogger.debug(TAG, "tid=" + themeId);
        return p;
    }

    // Stops at the first differing field; count is then its 1-based index
    @Override
    public boolean isModified(final Record x) {
        String TAG = tag + "/isModified";
        // x must be a ThemeData, or this cast throws ClassCastException; the method returns true
        // when any field differs.
        ThemeData p = (ThemeData)x;
        boolean same = true;
        int count = 0;
        FileLogger.debug(TAG, "x");
        appendFields(this, "viewob");
        appendFields(p, "dbdataob");
        if(same) {same = themeId == p.themeId; count++;} //1
        if(same) {same = name.equals(p.name); count++;} //2
        if(same) {same = ld == p.ld; count++;} //3
        if(same) {same = bgColor == p.bgColor; count++;} //4
        if(same) {same = bgLight == p.bgLight; count++;} //5
        if(same) {same = textColor1 == p.textColor1; count++;} //6
        if(same) {same = textLight1 == p.textLight1; count++;} //7
        if(same) {same = textColor2 == p.textColor2; count++;} //8
        if(same) {same = textLight2 == p.textLight2; count++;} //9
        if(same) {same = fontColor1 == p.fontColor1; count++;} //10
        if(same) {same = fontLight1 == p.fontLight1; count++;} //11
        if(same) {same = fontColor2 == p.fontColor2; count++;} //12
        if(same) {same = fontLight2 == p.fontLight2; count++;} //13
        if(same) {same = accentColor == p.accentColor; count++;} //14
        if(same) {same = accentLight == p.accentLight; count++;} //15
        if(same) {
            FileLogger.debug(TAG, "same");
        } else {
            // For example, if only bgColor differs, the chain stops after the fourth check with
            // count 4, so filedIds[3], "tbcolor", is logged; when all fields match, count ends at
            // 15 and no index is read.
            FileLogger.debug(TAG, filedIds[count-1] + " is different");
        }
        return !same;
    }
    public boolean isValid() {
        // No field is checked here; the result comes only from hasErrors after errors is cleared.
        errors = null;
        return !hasErrors();
    }

    @Override
    public String[] getFieldNames() {return names;}
    @Override
    public ArrayList getLines() {return null;}
    @Override
    public String[] getFields() {return getValues();}
    /**
     * Same text as serialize, so the key covers every field, not just themeId.
     */
    @Override
    public String toKeyString() {return this.serialize();}
    @Override
    public void copyFrom(final Record x) {
        // In-place counterpart of copy: overwrites all fifteen fields from x, which must be a
        // ThemeData.
        ThemeData p = (ThemeData)x;
        themeId = p.themeId;
        name = p.name;
        ld = p.ld;
        bgColor = p.bgColor;
        bgLight = p.bgLight;
        textColor1 = p.textColor1;
        textLight1 = p.textLight1;
        textColor2 = p.textColor2;
        textLight2 = p.textLight2;
        fontColor1 = p.fontColor1;
        fontLight1 = p.fontLight1;
        fontColor2 = p.fontColor2;
        fontLight2 = p.fontLight2;
        accentColor = p.accentColor;
        accentLight = p.accentLight;
    }
}
