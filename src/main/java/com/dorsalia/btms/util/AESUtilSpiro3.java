/*
 * Encrypts and decrypts with AES in CBC mode with block padding, using a key and IV that a static
 * block builds once into final fields. Each call first checks both the input and the key material.
 * It then builds a new Cipher through newCipher, which asks for a PKCS7 transformation and falls
 * back to PKCS5. On empty input, missing key material or any cipher error it returns null. Any
 * input length is accepted, and the ciphertext is rounded up to the next multiple of 16 bytes.
 */
package com.dorsalia.btms.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * CBC / PKCS7Padding(默认)模式 AES
 * key/iv: "9W9lwD94q89UYsry" (16字节)
 */
public class AESUtilSpiro3 {

    private static final String TAG = "AESUtilSpiro3";

    private static final String KEY = "9W9lwD94q89UYsry";
    private static final String IV  = "9W9lwD94q89UYsry";
    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION_PKCS7 = "AES/CBC/PKCS7Padding";
    private static final String TRANSFORMATION_PKCS5 = "AES/CBC/PKCS5Padding";

    private static final SecretKeySpec secretKey;
    private static final IvParameterSpec ivParameterSpec;

    static {
        // Locals let each final field be assigned exactly once even when construction throws. A
        // failure leaves both fields null, which encrypt and decrypt check before use.
        SecretKeySpec sk = null;
        IvParameterSpec iv = null;
        try {
            sk = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), ALGORITHM);
            iv = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "AES key init failed", e);
        }
        secretKey = sk;
        ivParameterSpec = iv;
    }

    /**
     * Padding always adds between 1 and 16 bytes. For example, 5 bytes of plaintext become one
     * 16-byte block, while exactly 16 bytes gain a full padding block and give 32.
     */
    public static byte[] encrypt(byte[] plainData) {
        if (plainData == null || plainData.length == 0) {
            Log.e(TAG, "plainData empty");
            return null;
        }
        if (secretKey == null || ivParameterSpec == null) {
            Log.e(TAG, "key/iv not initialized");
            return null;
        }

        try {
            Cipher cipher = newCipher();
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            return cipher.doFinal(plainData);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    /**
     * A wrong key or corrupted data usually surfaces as BadPaddingException when the padding bytes
     * fail to check, and the method returns null. Otherwise the result is the plaintext with the
     * padding removed.
     */
    public static byte[] decrypt(byte[] encryptedData) {
        if (encryptedData == null || encryptedData.length == 0) {
            Log.e(TAG, "encryptedData empty");
            return null;
        }
        if (secretKey == null || ivParameterSpec == null) {
            Log.e(TAG, "key/iv not initialized");
            return null;
        }

        try {
            Cipher cipher = newCipher();
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            return cipher.doFinal(encryptedData);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            Log.e(TAG, "decrypt failed", e);
            return null;
        }
    }

    /**
     * For 16-byte AES blocks, PKCS7 and PKCS5 padding produce the same bytes, so either
     * transformation can decrypt the other's output. If the PKCS5 lookup also fails, its exception
     * propagates to the callers' catch blocks.
     */
    private static Cipher newCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // 优先 PKCS7，不行就 PKCS5（避免设备/系统差异）
        try {
            return Cipher.getInstance(TRANSFORMATION_PKCS7);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
            return Cipher.getInstance(TRANSFORMATION_PKCS5);
        }
    }
}
