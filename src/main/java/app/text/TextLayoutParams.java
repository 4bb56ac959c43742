/*
 * Holds the text paint, direction heuristic, break strategy and hyphenation frequency that
 * describe how text is laid out, taken either from explicit values or from a
 * PrecomputedText.Params. equals and hashCode work from the paint's attributes rather than paint
 * identity. Two distinct TextPaint objects with matching size, scale, skew, spacing, flags,
 * locales, typeface and related settings therefore count as equal. Each method chooses its locale
 * getter by API level: a LocaleList from API 24, a single Locale before that.
 */
package app.text;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {

    public final TextPaint paint;
    public final TextDirectionHeuristic direction;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic direction, int breakStrategy, int hyphenationFrequency) {
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            new PrecomputedText.Params.Builder(paint).setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setTextDirection(direction).build();
        }
        this.paint = paint;
        this.direction = direction;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    /**
     * Copies all four values from the given params; PrecomputedText.Params exists only from API
     * 28, so callers must run on that level or above.
     */
    public TextLayoutParams(PrecomputedText.Params param) {
        this.paint = param.getTextPaint();
        this.direction = param.getTextDirection();
        this.breakStrategy = param.getBreakStrategy();
        this.hyphenationFrequency = param.getHyphenationFrequency();
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams rhs = (TextLayoutParams) o;
        // Below API 23, the break strategy and hyphenation frequency are ignored, so params that
        // differ only in these values are equal there.
        if (Build.VERSION.SDK_INT >= 23) {
            if (breakStrategy != rhs.breakStrategy) {
                return false;
            }
            if (hyphenationFrequency != rhs.hyphenationFrequency) {
                return false;
            }
        }
        // Float attributes are compared with !=, so they must match exactly.
        if (paint.getTextSize() != rhs.paint.getTextSize()) {
            return false;
        }
        if (paint.getTextScaleX() != rhs.paint.getTextScaleX()) {
            return false;
        }
        if (paint.getTextSkewX() != rhs.paint.getTextSkewX()) {
            return false;
        }
        if (paint.getLetterSpacing() != rhs.paint.getLetterSpacing()) {
            return false;
        }
        // TextUtils.equals treats two null font feature strings as equal.
        if (!TextUtils.equals(paint.getFontFeatureSettings(), rhs.paint.getFontFeatureSettings())) {
            return false;
        }
        if (paint.getFlags() != rhs.paint.getFlags()) {
            return false;
        }
        if (paint.isElegantTextHeight() != rhs.paint.isElegantTextHeight()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            if (!paint.getTextLocales().equals(rhs.paint.getTextLocales())) {
                return false;
            }
        }
        else if (!paint.getTextLocale().equals(rhs.paint.getTextLocale())) {
            return false;
        }
        // A null typeface equals only another null typeface.
        if (paint.getTypeface() == null) {
            if (rhs.paint.getTypeface() != null) {
                return false;
            }
        } else {
            if (!paint.getTypeface().equals(rhs.paint.getTypeface())) {
                return false;
            }
        }
        // Direction heuristics are compared by reference, so both must be the same heuristic
        // instance.
        return direction == rhs.direction;
    }

    @Override
    public final int hashCode() {
        // Break strategy and hyphenation are hashed on every level but compared only from API 23.
        return Build.VERSION.SDK_INT >= 24 ? Objects.hash(paint.getTextSize(), paint.getTextScaleX(),
                paint.getTextSkewX(), paint.getLetterSpacing(),
                paint.getFlags(),
                paint.getTextLocales(),
                paint.getTypeface(),
                paint.isElegantTextHeight(),
                direction,
                breakStrategy,
                hyphenationFrequency
        )
                : Objects.hash(paint.getTextSize(),
                paint.getTextScaleX(), paint.getTextSkewX(), paint.getLetterSpacing(),
                paint.getFlags(), paint.getTextLocale(), paint.getTypeface(),
                paint.isElegantTextHeight(), direction,
                breakStrategy,
                hyphenationFrequency
        );
    }

    /**
     * Lists values for reading. Paint flags and font feature settings are not shown, and font
     * variation settings appear only from API 26.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("textSize=" + paint.getTextSize());
        sb.append(", textScaleX=" + paint.getTextScaleX());
        sb.append(", textSkewX=" + paint.getTextSkewX());
        sb.append(", letterSpacing=" + paint.getLetterSpacing());
        sb.append(", elegantTextHeight=" + paint.isElegantTextHeight());
        if (Build.VERSION.SDK_INT >= 24) {
            sb.append(", textLocale=" + paint.getTextLocales());
        } else {
            sb.append(", textLocale=" + paint.getTextLocale());
        }
        sb.append(", typeface=" + paint.getTypeface());
        if (Build.VERSION.SDK_INT >= 26) {
            sb.append(", variationSettings=" + paint.getFontVariationSettings());
        }
        sb.append(", textDir=" + direction);
        sb.append(", breakStrategy=" + breakStrategy);
        sb.append(", hyphenationFrequency=" + hyphenationFrequency);
        sb.append("}");
        return sb.toString();
    }
}
