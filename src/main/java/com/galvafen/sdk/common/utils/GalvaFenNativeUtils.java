package com.galvafen.sdk.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具：AES 密钥由配置中的 app key 派生
 */
public class GalvaFenNativeUtils {

    /**
     * AES/ECB/PKCS5Padding with a 16-byte key made from the MD5 digest of DeviceUtils2.xyAppKey().
     * Returns null when encryption fails.
     */
    public static byte[] encodeByAES(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] key = digest.digest(DeviceUtils2.xyAppKey().getBytes(Charset.forName("UTF-8")));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }
}
