/*
 * Builds a LocaleList from a locale array and reads back its first, preferred locale.
 */
package app.compat;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Calls of android.os.LocaleList (API 24 and later).
 */
public final class LocaleListApi {
    public static LocaleList createLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }

    public static Locale getLocale(LocaleList list) {
        // Index 0 is the preferred locale.
        return list.get(0);
    }
}
