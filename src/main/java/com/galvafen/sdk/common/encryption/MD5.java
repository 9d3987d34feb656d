/*
 * Hashes text with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package com.galvafen.sdk.common.encryption;

import com.galvafen.sdk.common.utils.LogUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; null text is treated as "".
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((str == null ? "" : str).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0–255, so -1 prints as "ff" instead
                // of a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }
}
