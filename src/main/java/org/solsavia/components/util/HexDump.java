package org.solsavia.components.util;

/**
 * Hex text to bytes and back; output is upper case.
 */
public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] array) {
        char[] buf = new char[array.length * 2];
        for (int i = 0; i < array.length; i++) {
            // The mask drops the sign-extension bits: (byte) 0xA5 gives "A5", not a longer string.
            buf[i * 2] = HEX_DIGITS[(array[i] >>> 4) & 0x0F];
            buf[i * 2 + 1] = HEX_DIGITS[array[i] & 0x0F];
        }
        return new String(buf);
    }

    public static String toHexString(int i) {
        // No zero padding, and negatives give eight digits: 10 gives "A", and -1 gives "FFFFFFFF".
        return Integer.toHexString(i).toUpperCase();
    }

    /**
     * Takes an even-length hex text, upper or lower case.
     */
    public static byte[] toByteArray(String hexString) {
        // With an odd length the last digit is dropped. A pair that is not hex throws
        // NumberFormatException.
        byte[] buffer = new byte[hexString.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }
}
