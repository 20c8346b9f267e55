package org.solsavia.components.util;

import android.os.SystemClock;

/**
 * Keeps the wall clock against the boot clock, taken when the SDK attaches. No time server is
 * named in the SDK, so the device clock is the reference.
 */
public class TimeSync {

    private static final TimeSync instance = new TimeSync();

    private long offset;

    public static TimeSync getInstance() {
        return instance;
    }

    public void sync() {
        // Wall time minus boot time, e.g. 1,000,000 - 400,000 = 600,000. Adding this to a later
        // elapsedRealtime gives wall time by the clock as it was at sync.
        offset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
