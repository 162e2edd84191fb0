package com.valtavia.wxl.chargingpro.utils;

/**
 * Hex text to bytes and back, for the charging-pile socket frames.
 */
public class ByteTransformUtil {

    /**
     * "6811ab" gives {0x68, 0x11, 0xab}; upper or lower case. Spaces are ignored. Returns null for
     * an odd number of digits or a non-hex character.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        String s = hex.replace(" ", "");
        if (s.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(s.charAt(2 * i), 16);
            int low = Character.digit(s.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /** Two lowercase hex digits per byte, no separator: {0x68, 0x86} gives "6886". */
    public static String byteToHexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
