/*
 * Wraps a LocaleListInterface in mImpl and hands equality, hashing and text form to it. Two
 * wrappers are equal exactly when their wrapped lists are, and hashCode stays consistent with
 * equals.
 */
package app.locale;

import app.compat.LocaleListApi;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public final class LocaleListCompat {
    public static final int zero;
    @NonNull
    public final LocaleListInterface mImpl;
    static {
        zero = 0;
        Locale[] locales = new Locale[zero];
        if(Build.VERSION.SDK_INT >= 24) {
            LocaleListApi.createLocaleList(locales);
        } else {
            new LocaleListFallback(locales);
        }
    }
    public LocaleListCompat(@NonNull LocaleListInterface impl) {
        this.mImpl = impl;
    }
    public boolean equals(@Nullable Object other) {
        // A null or non-LocaleListCompat argument fails the instanceof test and gives false.
        return other instanceof LocaleListCompat
                && this.mImpl.equals(((LocaleListCompat)other).mImpl);
    }
    public int hashCode() {
        return this.mImpl.hashCode();
    }
    public String toString() {
        return this.mImpl.toString();
    }
}
