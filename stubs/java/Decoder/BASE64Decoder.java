/*
 * Stand-in for the Decoder base64 library that EncryptUtils imports, which no registry here
 * serves: the one call it makes, handed on to java.util.Base64 (MIME).
 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
