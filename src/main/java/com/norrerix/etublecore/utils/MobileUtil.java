package com.norrerix.etublecore.utils;

import android.os.Build;

/**
 * Phone identity for card commands.
 */
public class MobileUtil {

    /**
     * A 6-byte terminal id in hex (12 digits), made from the phone's build fields, so it stays the
     * same across installs of the same phone.
     */
    public static String getUniquePsuedoID() {
        String devIdShort = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        // The low 16 bits of the shift are zero, so the XOR just appends them. A name hash of
        // 0x12345678 and a fingerprint hash ending in ABCD give 12345678ABCD.
        long id = ((long) devIdShort.hashCode() << 16) ^ (Build.FINGERPRINT.hashCode() & 0xFFFFL);
        // The mask drops the sign bits a negative hash spreads above bit 47, so the result is
        // always 12 digits.
        return String.format("%012X", id & 0xFFFFFFFFFFFFL);
    }
}
