/*
 * Stores the high score as an int under a fixed key in the app's private shared preferences.
 */
package com.calvazo.digitalinvaders;

import android.content.Context;
import android.content.SharedPreferences;

public final class HiscoreStore {
    private static final HiscoreStore instance = new HiscoreStore();

    private HiscoreStore() {
    }

    public static HiscoreStore getInstance() {
        return instance;
    }

    public static void saveHiscore(Context c, int hiscore) {
        SharedPreferences sharedPref
                = c.getSharedPreferences(
                        "lcdInvadersPrefsKey",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("hiscore", hiscore);
        // apply writes in the background and reports no failure.
        editor.apply();
    }

    public static int loadHiscore(Context c) {
        SharedPreferences sharedPref
                = c.getSharedPreferences(
                        "lcdInvadersPrefsKey",
                        Context.MODE_PRIVATE);
        // Gives 0 when no score has been saved yet.
        return sharedPref.getInt("hiscore", 0);
    }
}
