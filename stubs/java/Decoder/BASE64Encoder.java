/*
 * Stand-in for the Decoder base64 library that EncryptUtils imports, which no registry here
 * serves: the one call it makes, handed on to java.util.Base64 (MIME).
 */
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getMimeEncoder().encodeToString(data);
    }
}
