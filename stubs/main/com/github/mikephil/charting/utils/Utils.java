/* Stand-in for the chart library's Utils: the one helper that the app calls. */
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {
    private Utils() {
    }

    public static int getSDKInt() { return Build.VERSION.SDK_INT; }
}
