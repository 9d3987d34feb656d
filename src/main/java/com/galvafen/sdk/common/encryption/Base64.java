/*
 * Wraps java.util.Base64, encoding with the standard encoder and decoding with the MIME decoder,
 * which skips line separators.
 */
package com.galvafen.sdk.common.encryption;

/**
 * Standard Base64; decoding tolerates line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String str) {
        return java.util.Base64.getMimeDecoder().decode(str);
    }
}
