/*
 * get yields one Locale; getLocaleObject yields the wrapped list object.
 */
package app.locale;

import java.util.Locale;

public interface LocaleListInterface {
    Locale get();
    Object getLocaleObject();
}
