/*
 * Implements LocaleListInterface over an android.os.LocaleList from API 24 on, forwarding hashing
 * and text form to it and reading a Locale through LocaleListApi.getLocale.
 */
package app.locale;

import app.compat.LocaleListApi;

import android.os.LocaleList;

import androidx.annotation.RequiresApi;

import java.util.Locale;

@RequiresApi(24)
public final class LocaleListPlatform implements LocaleListInterface {
    public final LocaleList mLocaleList;
    public LocaleListPlatform(LocaleList list) {
        this.mLocaleList = list;
    }
    public boolean equals(Object other) {
        // other must implement LocaleListInterface; the wrapped list is compared with other's
        // getLocaleObject().
        return this.mLocaleList.equals(((LocaleListInterface)other).getLocaleObject());
    }
    public Locale get() {
        return LocaleListApi.getLocale(this.mLocaleList);
    }
    public Object getLocaleObject() {
        return this.mLocaleList;
    }
    public int hashCode() {
        return this.mLocaleList.hashCode();
    }
    public String toString() {
        return this.mLocaleList.toString();
    }
}
