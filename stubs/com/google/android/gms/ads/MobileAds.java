// Stand-in for the ad service's entry point: there is no ad service to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    /**
     * Does nothing and ignores both arguments; the library's version initializes the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
