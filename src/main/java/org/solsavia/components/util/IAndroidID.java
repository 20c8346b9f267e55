package org.solsavia.components.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Chooses how to read the Android ID by SDK level: below CUPCAKE it reads Settings.System,
 * otherwise Settings.Secure.
 */
public abstract class IAndroidID {

    public abstract String getAndroidID();

    /**
     * This static context is shared, and every call to newInstance replaces it for all existing
     * readers.
     */
    protected static Context context;

    static IAndroidID newInstance(Context ctx) {
        context = ctx;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE ? new SystemAndroidID() : new SecureAndroidID();
    }

    private static class SystemAndroidID extends IAndroidID {
        @Override
        public String getAndroidID() {
            return Settings.System.getString(context.getContentResolver(),
                    Settings.System.ANDROID_ID);
        }
    }

    private static class SecureAndroidID extends IAndroidID {
        @Override
        public String getAndroidID() {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
    }
}
