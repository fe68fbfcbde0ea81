/*
 * Converts between bytes and lower-case hex or ASCII text and joins arrays; the hex aliases all
 * reach toHexString, whose two-digits-per-byte form hexToBytes reads back.
 */
package com.dortano.multicriteriasdk.utils;

import java.nio.charset.StandardCharsets;

/**
 * Hex text is lower case without separators; toHexString, bytesToHex and bytesToHexString are one function.
 */
public class HexUtils {
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift handles negative bytes: -1 (0xFF) gives (b >> 4) & 0xF = 15
            // and b & 0xF = 15, so "ff".
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        return toHexString(bytes);
    }

    public static String bytesToHexString(byte[] bytes) {
        return toHexString(bytes);
    }

    /** For logs: the hex text. */
    public static String bytesToString(byte[] bytes) {
        return toHexString(bytes);
    }

    /** Pairs of hex digits; a trailing odd digit is ignored. */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // "0a1f" gives {10, 31}; a non-hex digit throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    public static String byteToAscii(byte b) {
        // The mask turns bytes 0x80 to 0xFF into chars 128 to 255, not sign-extended values.
        return String.valueOf((char) (b & 0xFF));
    }

    public static String bytesToAscii(byte[] bytes) {
        // Unlike byteToAscii, bytes 0x80 and above decode to the charset's replacement character.
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
