package org.solsavia.components.util;

import android.content.Context;

/**
 * The device's ANDROID_ID, read through the IAndroidID of this platform level.
 */
public class AndroidID {

    private final IAndroidID androidID;

    public AndroidID(Context context) {
        // The implementation is chosen once, here, for the running platform.
        androidID = IAndroidID.newInstance(context);
    }

    public String getAndroidID() {
        return androidID.getAndroidID();
    }
}
