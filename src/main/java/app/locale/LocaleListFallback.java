package app.locale;

import java.util.Locale;

/**
 * Locale list for API levels before 24, kept as a plain array.
 */
public final class LocaleListFallback implements LocaleListInterface {
    public final Locale[] list;

    public LocaleListFallback(Locale[] list) {
        this.list = list;
    }

    public Locale get() {
        // An empty array gives null instead of throwing.
        return list.length > 0 ? list[0] : null;
    }

    public Object getLocaleObject() {
        // Returns the array itself, so any change to it shows in this list.
        return list;
    }
}
