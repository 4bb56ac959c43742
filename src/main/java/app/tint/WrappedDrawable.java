package app.tint;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws through a wrapped drawable, whose constant state it records in the shared state.
 */
public final class WrappedDrawable extends Drawable {
    public WrappedDrawableState state;
    public Drawable drawable;

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // The state is recorded only when both a drawable and a state exist. Setting null keeps
        // the earlier constant state.
        if (drawable != null && state != null)
            state.drawableState = drawable.getConstantState();
        invalidateSelf();
    }

    // This wrapper keeps nothing cached, so there is nothing to clear.
    public static void clearCache() {
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            // Bounds are copied on every draw, so the wrapped drawable follows this one's size.
            drawable.setBounds(getBounds());
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null)
            drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        if (drawable != null)
            drawable.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        // With nothing wrapped it reports transparent, which matches draw doing nothing.
        return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
    }
}
