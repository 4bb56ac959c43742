/*
 * Static screen metrics and size helpers; the public fields are not assigned here, and every
 * method reads them. toPixels rounds dp times density half up, e.g. 3 dp at density 1.5 gives 5
 * px. getTextSize picks a size by screen class first, then by density.
 */
package app.ui;

import app.util.FileLogger;

public abstract class ScreenUtil {

    public final static String TAG = FileLogger.simpleClassName(ScreenUtil.class.getName());

	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static float scale;

	public static int toPixels(int dp) { // pixels
        return (int) (dp * density + 0.5f);
    }

    public static int getTextSize() {

		// Tablets (over 1000 by 700) get 86 dp, screens of at least 900 by 600 get 64 dp and
		// screens wider than 610 get 44 dp; otherwise a density up to 1.5 gives 36 dp and anything
		// higher gives 44 dp.
		if (isTablet()) {
			return ScreenUtil.toPixels(86);
		} else if (screenWidth >= 900 && screenHeight >= 600) {
			return ScreenUtil.toPixels(64);
		} else if (isWide()) {
			return ScreenUtil.toPixels(44);
		}
        if (density <= 0.75) {
            return ScreenUtil.toPixels(36);
        } else if (density <= 1.0) {
            return ScreenUtil.toPixels(36);
        } else if (density <= 1.5) {
            return ScreenUtil.toPixels(36);
        } else if (density <= 2.0) {
            return ScreenUtil.toPixels(44);
        } else if (density <= 3.0) {
            return ScreenUtil.toPixels(44);
        } else if (density <= 4.0) {
            return ScreenUtil.toPixels(44);
        }
        return ScreenUtil.toPixels(44);
    }

	public static boolean isWide() {
		if (ScreenUtil.screenWidth > 610) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isTablet() {
		if (ScreenUtil.screenWidth > 1000 && ScreenUtil.screenHeight > 700) {
			return true;
		} else {
			return false;
		}
	}

}
