// Stand-in for the ad service's logger.
package com.google.android.gms.b;

import android.util.Log;

public final class tz {
    public static void c(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
