/*
 * Holds the constant state shared by WrappedDrawable instances: the inner drawable's state, a tint
 * list, a tint mode and change flags. It builds new WrappedDrawable objects that point back to
 * this same state.
 */
package app.tint;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class WrappedDrawableState extends Drawable.ConstantState {
    public int changingConfigurations;
    public Drawable.ConstantState drawableState;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;

    @Override
    public final int getChangingConfigurations() {
        int thisChanging = this.changingConfigurations;
        // With no inner state, only this object's own changingConfigurations flags are returned.
        int stateChanging = this.drawableState != null ? this.drawableState.getChangingConfigurations() : 0;
        return thisChanging | stateChanging;
    }

    @Override
    public final Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        WrappedDrawable drawable = new WrappedDrawable();
        // Every new drawable shares this state object, but gets its own inner drawable built from
        // drawableState with the same Resources.
        drawable.state = this;
        if (this.drawableState != null) {
            drawable.setDrawable(this.drawableState.newDrawable(res));
        }
        WrappedDrawable.clearCache();
        return drawable;
    }
}
