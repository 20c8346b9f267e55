package org.solsavia.components.util;

/**
 * Stand-in: the SDK's encrypted assets (plugins.xml, ble_se_cmds.xml, mapper files) and their key
 * are not part of this build. This class holds no key and no cipher and decodes nothing: every
 * asset reads as absent, and callers take their own no-XML paths.
 */
public class PBAESUtils {

    /**
     * Returns null: no encrypted asset can be read here.
     */
    public static String decryptAssetsXml(String assetName) {
        // Callers must handle null for every asset name.
        return null;
    }

    public static String decrypt(int keyType, String encrypted) throws Exception {
        // Throws for every key type, so callers must catch it.
        throw new UnsupportedOperationException("No key for type " + keyType);
    }
}
