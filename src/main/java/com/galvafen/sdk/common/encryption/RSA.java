/*
 * Encrypts data with an RSA public key passed as Base64 text of an X.509-encoded key, decoded by
 * this package's Base64 class. PKCS#1 v1.5 padding limits data to the key size in bytes minus 11.
 */
package com.galvafen.sdk.common.encryption;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

@SuppressWarnings("ALL")
public class RSA {

    public static byte[] encryptByRSAPublicKey(byte[] data, String pub)
            throws Exception {
        byte[] keyBytes = Base64.decode(pub);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
