// Stand-in for the ad service: the holder of its one settings manager, guarded by the lock a.
package com.google.android.gms.b;

public final class iz {
    public static final Object a = new Object();
    private static final iz instance = new iz();

    public ie.SettingsManager b;

    public static iz a() {
        return instance;
    }
}
