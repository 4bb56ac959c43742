/*
 * Builds the 21 x 11 palette once, in the static initializer. activate then copies colours from it
 * into the static fields, picking each group's shades by the theme's indices. The painting helpers
 * read those fields at call time, so a screen must paint after activate; before the first
 * activation the ints are still 0 and buttonBackground is null. All of this state is static and
 * shared by every screen. The many methods with identical bodies route to a few workers: paint for
 * id lists, button for buttons and tintIcons for bar icons.
 */
package app.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ledger.ThemeData;
import app.util.FileLogger;

/**
 * Colours of the active theme and helpers that paint views with them. A theme holds palette
 * indices (colour, shade): background, text 1, text 2, colour 1 (five shades from fontLight1),
 * colour 2 (five shades from fontLight2) and accent (two shades from accentLight). activate turns
 * them into the named colours below; it repaints nothing, the screens repaint themselves.
 * Views are looked up by id and a missing view is skipped.
 */
public class ColorTheme {

    public static final String TAG = FileLogger.simpleClassName(ColorTheme.class.getName());

    /** 21 colours x 11 shades: 0 white to grey, 1-19 hues, 20 grey to black; shade 5 is the base. */
    public static final int[][] palette = new int[21][11];

    /** Padding of the company fields in dp. */
    public static final int PADDING = 4;

    /**
     * Set by activate: darkMode when the theme's ld is 1, and tabletStyle from
     * ScreenUtil.isTablet().
     */
    public static boolean darkMode, tabletStyle;
    /**
     * A ColorDrawable of buttonBackgroundColor, made anew by each activate; null until the first
     * activation.
     */
    public static Drawable buttonBackground;
    // background and text 2
    public static int backgroundColor, BACKGROUND, BG_MAIN, mainBackground, rootBackground, rootColor,
            listBackgroundColor, mainBackgroundColor, dialogBg, titleColor, frameColor;
    public static int textColor, TEXT, TEXT_EN, TEXT_EDIT, valueText, messageTextColor, buttonTextColor,
            titleTextColor, barText, barTextColor, fieldText, fieldTextColor;
    // text 1
    public static int labelColor, labelText, labelTextColor, companyColor, iconColor;
    // colour 1: fields, menu rows, buttons, bars
    public static int fieldBackground, fieldBackgroundColor, fieldColor, BG_EDIT, editBackground,
            messageBackgroundColor, rowEven, rowOdd, companyBackground, buttonBackgroundColor, BG_BUTTON,
            barBackground, barColor, naviBarColor, titleBackgroundColor, buttonBarBackground;
    // colour 2: list and report rows, lines
    public static int rowColor, plainColor, plainBackground, normalColor, unmarkedColor, inactiveBackground,
            panelBackground, entryColor, subtotalColor, activeBackground, headerColor, headerBackground,
            totalColor, lineColor, LINE_COLOR;
    // accent
    public static int accentColor, highlightColor, highlightRowColor, highlightBackground, toggledColor,
            selectedColor, selectedTextColor, checkedColor, markedColor;
    // theme editor labels: the mid shade of each group's colour
    public static int bgLabelColor, text1LabelColor, text2LabelColor, font1LabelColor, font2LabelColor;

    static {
        // Base colours of palette rows 1 to 19 in row order, each given as RGB without alpha;
        // shade adds the alpha.
        int[] hues = {0xE2463C, 0xDC2F6E, 0x9A32B0, 0x6A3FB8, 0x4150B0, 0x2A8AE8, 0x10A2E6, 0x10B0C8,
                0x109484, 0x4AA84E, 0x88BE48, 0xC4D43C, 0xF6E040, 0xF8BC14, 0xF69410, 0xF25A28,
                0x7A5448, 0x9A9A9A, 0x607C8A};
        for (int c = 0; c < 21; c++) {
            for (int s = 0; s < 11; s++) {
                // Rows 0 and 20 are grey ramps with equal channels. Row 0 runs from 255 at shade 0
                // down in steps of 10 to 155, and row 20 from 100 down to 0, so shade 10 of row 20
                // is black. Every other row takes its hue through shade, and every entry is
                // opaque.
                palette[c][s] = c == 0 || c == 20
                        ? 0xFF000000 | ((c == 0 ? 255 : 100) - s * 10) * 0x010101 : shade(hues[c - 1], s);
            }
        }
    }

    // Mixes the base colour with white below shade 5 and with black above it.
    static int shade(int rgb, int s) {
        // k is the mix percentage. It grows by 18 per step towards white below shade 5 (90 at
        // shade 0) and by 16 per step towards black above it (80 at shade 10). Shade 5 gives k 0,
        // so the base colour comes back unchanged.
        int to = s < 5 ? 255 : 0, k = s < 5 ? (5 - s) * 18 : (s - 5) * 16, c = 0xFF000000;
        for (int b = 0; b < 24; b += 8) {
            int ch = rgb >> b & 255;
            // Each 8-bit channel moves k percent of the way to the target, and the sum is shifted
            // as a whole because + binds tighter than <<. Example: channel 100 at shade 0 gives
            // 100 + 155 * 90 / 100 = 239, which stays within 255.
            c |= ch + (to - ch) * k / 100 << b;
        }
        return c;
    }

    /**
     * Precondition: every colour index is 0 to 20, and the shade indices leave room for the
     * offsets below. fontLight1 and fontLight2 must be at most 6 and accentLight at most 9, or a
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    public static void activate(Activity a, ThemeData t) {
        FileLogger.debug(TAG + "/activate", "tid=" + t.themeId + " ld=" + t.ld);
        int[] font1 = palette[t.fontColor1], font2 = palette[t.fontColor2], accent = palette[t.accentColor];
        int light1 = t.fontLight1, light2 = t.fontLight2;
        darkMode = t.ld == 1;
        tabletStyle = ScreenUtil.isTablet();
        backgroundColor = BACKGROUND = BG_MAIN = mainBackground = rootBackground = rootColor = listBackgroundColor
                = mainBackgroundColor = dialogBg = titleColor = frameColor = palette[t.bgColor][t.bgLight];
        textColor = TEXT = TEXT_EN = TEXT_EDIT = valueText = messageTextColor = buttonTextColor = titleTextColor
                = barText = barTextColor = fieldText = fieldTextColor = palette[t.textColor2][t.textLight2];
        labelColor = labelText = labelTextColor = companyColor = iconColor = palette[t.textColor1][t.textLight1];
        // Colour 1 steps up from light1. For example, fontLight1 2 gives fields shade 2, even rows
        // 3, odd rows 4, buttons 5 and bars 6.
        fieldBackground = fieldBackgroundColor = fieldColor = BG_EDIT = editBackground = messageBackgroundColor
                = font1[light1];
        rowEven = companyBackground = font1[light1 + 1];
        rowOdd = font1[light1 + 2];
        buttonBackgroundColor = BG_BUTTON = font1[light1 + 3];
        barBackground = barColor = naviBarColor = titleBackgroundColor = buttonBarBackground = font1[light1 + 4];
        // Colour 2 steps from light2: plain rows at light2, entries and subtotals at +1, headers
        // and totals at +2, and lines at +4.
        rowColor = plainColor = plainBackground = normalColor = unmarkedColor = inactiveBackground = panelBackground
                = font2[light2];
        entryColor = subtotalColor = activeBackground = font2[light2 + 1];
        headerColor = headerBackground = totalColor = font2[light2 + 2];
        lineColor = LINE_COLOR = font2[light2 + 4];
        // Highlights and selection take accentLight; marked rows take the next shade.
        accentColor = highlightColor = highlightRowColor = highlightBackground = toggledColor = selectedColor
                = selectedTextColor = checkedColor = accent[t.accentLight];
        markedColor = accent[t.accentLight + 1];
        // The editor labels always use shade 5, the unmixed base, whatever shades the theme
        // picked.
        bgLabelColor = palette[t.bgColor][5];
        text1LabelColor = palette[t.textColor1][5];
        text2LabelColor = palette[t.textColor2][5];
        font1LabelColor = font1[5];
        font2LabelColor = font2[5];
        // A new drawable is made so buttons follow the new colour; views holding the old drawable
        // keep the old colour.
        buttonBackground = new ColorDrawable(buttonBackgroundColor);
    }

    /**
     * Only calls activate and repaints nothing, as does setTheme.
     */
    public static void applyTheme(Activity a, ThemeData t) {
        activate(a, t);
    }

    public static void setTheme(Activity a, ThemeData t) {
        activate(a, t);
    }

    /**
     * src must be an Activity or a View, or this throws ClassCastException; the result is null
     * when no view has the id.
     */
    static View find(Object src, int id) {
        return src instanceof Activity ? ((Activity) src).findViewById(id) : ((View) src).findViewById(id);
    }

    // mode 0: background, 1: text colour, 2: text colour of text views and background of the others
    static void paint(Object src, int color, int mode, int... ids) {
        for (int id : ids) {
            View v = find(src, id);
            // Mode 0 never sets a text colour, so a TextView gets the background. Mode 1 leaves
            // views that are not TextViews unchanged. A null view falls through both branches.
            if (v instanceof TextView && mode > 0) {
                ((TextView) v).setTextColor(color);
            } else if (v != null && mode != 1) {
                v.setBackgroundColor(color);
            }
        }
    }

    // Image buttons get the icon tint, text buttons the button text colour, both the button background.
    static void button(View v) {
        // ImageButton is an ImageView and Button is a TextView, so this order picks icon tint or
        // text colour; a null view is skipped entirely.
        if (v instanceof ImageView) {
            ((ImageView) v).setColorFilter(iconColor);
        } else if (v instanceof TextView) {
            ((TextView) v).setTextColor(buttonTextColor);
        }
        if (v != null) {
            v.setBackgroundColor(buttonBackgroundColor);
        }
    }

    // activity views by id

    public static void applyBackground(Activity a, int color, int... ids) {
        // Mode 0: TextViews among the ids get the colour as background too, not as text colour.
        paint(a, color, 0, ids);
    }

    public static void setBackgroundColors(Activity a, int color, int... ids) {
        paint(a, color, 0, ids);
    }

    public static void colorBackgrounds(Activity a, int color, int... ids) {
        paint(a, color, 0, ids);
    }

    /**
     * Paints only the layout's own background, not the buttons inside it.
     */
    public static void styleButtonBar(Activity a, int color, int layoutId) {
        paint(a, color, 0, layoutId);
    }

    /**
     * Mode 1 leaves views that are not text views unchanged.
     */
    public static void applyTextColor(Activity a, int color, int... ids) {
        paint(a, color, 1, ids);
    }

    public static void applyText(Activity a, int color, int... ids) {
        paint(a, color, 1, ids);
    }

    public static void setTextColors(Activity a, int color, int... ids) {
        paint(a, color, 1, ids);
    }

    public static void colorTexts(Activity a, int color, int... ids) {
        paint(a, color, 1, ids);
    }

    /**
     * Mode 2 splits by type: TextViews take the colour as text, other views as background.
     */
    public static void applyColors(Activity a, int color, int... ids) {
        paint(a, color, 2, ids);
    }

    public static void applyPadding(Activity a, int dp, int... ids) {
        // The dp value is converted once and applied to all four sides of each view found; a
        // missing id is skipped.
        int px = ScreenUtil.toPixels(dp);
        for (int id : ids) {
            View v = a.findViewById(id);
            if (v != null) {
                v.setPadding(px, px, px, px);
            }
        }
    }

    /**
     * The label colour is the theme's text 1.
     */
    public static void applyLabelStyle(Activity a, int... ids) {
        paint(a, labelColor, 1, ids);
    }

    // read-only values: plain text colour on the background of their parent
    public static void applyReadOnly(Activity a, int... ids) {
        // Text colour comes first, then background 0, which is fully transparent ARGB, so the
        // parent shows through. TextViews get both, because mode 0 sets backgrounds on them as
        // well.
        paint(a, textColor, 1, ids);
        paint(a, 0, 0, ids);
    }

    public static void applyDisabledColor(Activity a, int id) {
        applyReadOnly(a, id);
    }

    public static void applyLinks(Activity a, int... ids) {
        applyReadOnly(a, ids);
    }

    // two read-only values, each followed by its language label
    public static void applyPairColors(Activity a, int value1, int label1, int value2, int label2) {
        // Both values go through applyReadOnly in one call; the labels get only the text 1 colour
        // and keep their background.
        applyReadOnly(a, value1, value2);
        paint(a, labelColor, 1, label1, label2);
    }

    /**
     * Lines are views whose whole background is filled with the line shade of colour 2.
     */
    public static void applyLines(Activity a, int... ids) {
        paint(a, lineColor, 0, ids);
    }

    public static void applyLine(Activity a, int id) {
        paint(a, lineColor, 0, id);
    }

    public static void applyLineColor(Activity a, int id) {
        paint(a, lineColor, 0, id);
    }

    public static void applyDivider(Activity a, int id) {
        paint(a, lineColor, 0, id);
    }

    public static void colorLine(Activity a, int id) {
        paint(a, lineColor, 0, id);
    }

    /**
     * Each id is looked up on the activity and styled through button, so a missing view does
     * nothing.
     */
    public static void applyButtons(Activity a, int... ids) {
        for (int id : ids) {
            button(a.findViewById(id));
        }
    }

    public static void applyButtonStyle(Activity a, int... ids) {
        applyButtons(a, ids);
    }

    public static void styleNavButtons(Activity a, int... ids) {
        applyButtons(a, ids);
    }

    public static void styleJumpButtons(Activity a, int... ids) {
        applyButtons(a, ids);
    }

    public static void styleStepButtons(Activity a, int... ids) {
        applyButtons(a, ids);
    }

    // icons on a bar: tinted with the bar text colour, the bar stays their background
    public static void tintIcons(Activity a, int... ids) {
        for (int id : ids) {
            View v = a.findViewById(id);
            // Only ImageViews are tinted; other views and missing ids are ignored, and no
            // background is set.
            if (v instanceof ImageView) {
                ((ImageView) v).setColorFilter(barTextColor);
            }
        }
    }

    public static void styleTitleButtons(Activity a, int... ids) {
        tintIcons(a, ids);
    }

    // list items and their views by id

    public static void applyItemStyle(View root) {
        // root must not be null; the item takes the theme background, not a row colour.
        root.setBackgroundColor(backgroundColor);
    }

    public static void styleItemView(View root) {
        applyItemStyle(root);
    }

    public static void applyTheme(View root) {
        applyItemStyle(root);
    }

    public static void applyItemStyle(View root, int containerId) {
        // The container found by id inside the item gets the plain row shade of colour 2.
        paint(root, rowColor, 0, containerId);
    }

    public static void styleContainer(View root, int containerId) {
        applyItemStyle(root, containerId);
    }

    /**
     * Header texts use the label colour; views that are not text views are left alone by mode 1.
     */
    public static void applyHeaderStyle(View root, int... ids) {
        paint(root, labelColor, 1, ids);
    }

    /**
     * Sets only the header text colour through applyHeaderStyle.
     */
    public static void applyColumnVisibility(View root, int... ids) {
        applyHeaderStyle(root, ids);
    }

    public static void styleTextViewsById(View root, int... ids) {
        applyHeaderStyle(root, ids);
    }

    public static void applyLineStyle(View root, int... ids) {
        paint(root, lineColor, 0, ids);
    }

    /**
     * Only paints line backgrounds through applyLineStyle.
     */
    public static void applyLineVisibility(View root, int... ids) {
        applyLineStyle(root, ids);
    }

    public static void styleLinesById(View root, int... ids) {
        applyLineStyle(root, ids);
    }

    public static void styleDivider(View root, int id) {
        applyLineStyle(root, id);
    }

    /**
     * Every entry must be non-null; each one gets the theme text colour.
     */
    public static void applyTextStyle(TextView... views) {
        for (TextView v : views) {
            v.setTextColor(textColor);
        }
    }

    public static void applyFonts(TextView... views) {
        applyTextStyle(views);
    }

    public static void styleTextViews(TextView... views) {
        applyTextStyle(views);
    }

    /**
     * Each view goes through button, so a text view gets buttonTextColor and the button
     * background; null entries are skipped.
     */
    public static void styleActionTexts(TextView... views) {
        for (TextView v : views) {
            button(v);
        }
    }
}
