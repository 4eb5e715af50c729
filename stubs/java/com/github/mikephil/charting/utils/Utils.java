/*
 * Stand-in for MPAndroidChart's Utils (com.github.mikephil.charting.utils), written from this
 * app's calls; not the library's code.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.os.Build;

public final class Utils {

    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    /** Sizes the app gives in dp (text sizes, line widths) are drawn in pixels of this screen. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
