/*
 * Decrypts block-wise RSA ciphertext with a PKCS#8 private key and the caller's Cipher
 * transformation, joining each block's plaintext.
 */
package com.dortano.multicriteriasdk.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtils {
    /** RSA decryption with a PKCS#8 key, in blocks of keySize / 8 bytes; null on any error. */
    public static byte[] decryptRsa(byte[] data, byte[] privateKeyPkcs8, int keySize, String transformation) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyPkcs8));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // An RSA ciphertext block is as long as the key: keySize 2048 gives 256 bytes, so a
            // 512-byte input takes two doFinal calls.
            int block = keySize / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            // A bad key, an unknown transformation, null data or a rejected block all land here,
            // and any blocks already decrypted are discarded.
            return null;
        }
    }
}
