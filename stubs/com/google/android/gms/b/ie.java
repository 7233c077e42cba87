// Stand-in for the ad service: gives the settings manager, which keeps the app id it is handed.
package com.google.android.gms.b;

import android.content.Context;
import android.os.RemoteException;

public final class ie {
    private static final ie instance = new ie();

    public static ie b() {
        return instance;
    }

    public SettingsManager a(Context context) {
        return new SettingsManager();
    }

    public static final class SettingsManager {
        String appId;

        public void b() throws RemoteException {
        }

        public void a(String appId) throws RemoteException {
            this.appId = appId;
        }
    }
}
