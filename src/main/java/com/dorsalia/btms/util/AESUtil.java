/*
 * Encrypts and decrypts with AES in CBC mode with no padding, using one key and IV that the static
 * block builds once and every call shares. The byte-level encrypt and decrypt create a new Cipher
 * for each call and log hex dumps. They return null on empty input or on any cipher failure. The
 * string helpers wrap them with UTF-8 and Base64, so a string round trip is encryptToString
 * followed by decryptFromString.
 */
package com.dorsalia.btms.util;

import android.util.Base64;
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

public class AESUtil {

    private static final String TAG = "AESUtil";
    
    private static final String KEY = "9W9lwD94q89UYsry"; // 16 字节
    private static final String IV = "9W9lwD94q89UYsry";  // 16 字节
    private static final String ALGORITHM = "AES";
    
    // NoPadding：调用方需自行保证数据长度为 16 的倍数
    private static final String TRANSFORMATION = "AES/CBC/NoPadding"; 

    /**
     * These are assigned only in the static block below, and nothing reassigns them afterwards.
     */
    private static SecretKeySpec secretKey;
    private static IvParameterSpec ivParameterSpec;

    static {
        try {
            byte[] keyBytes = KEY.getBytes(StandardCharsets.UTF_8);
            secretKey = new SecretKeySpec(keyBytes, ALGORITHM); 

            byte[] ivBytes = IV.getBytes(StandardCharsets.UTF_8);
            ivParameterSpec = new IvParameterSpec(ivBytes); 
        } catch (Exception e) {
            Log.e(TAG, "AES密钥初始化失败", e);
        }
    }

    /**
     * Returns null for null or empty input and for any caught cipher exception. Otherwise
     * NoPadding adds nothing, so the ciphertext has exactly the input length: 32 bytes in give 32
     * bytes out.
     */
    public static byte[] encrypt(byte[] data) {
        if (data == null || data.length == 0) {
            Log.e(TAG, "待加密数据为空");
            return null;
        }

        // Logs the input as UTF-8 text. The hex form is used only if building that string throws.
        try {
            String plainText = new String(data, StandardCharsets.UTF_8);
            Log.d(TAG, "加密前的原始内容: " + plainText);
        } catch (Exception e) {
            Log.d(TAG, "加密前的原始数据 (Hex): " + bytesToHex(data));
        }
        
        // 注意：在 NoPadding 模式下，如果 data.length 不是块大小的倍数，
        // doFinal 会抛出 IllegalBlockSizeException。请在调用时确保 data.length 是 16 的倍数！

        try {
            // Each call gets its own Cipher in a local variable, so calls share no cipher state.
            // Each init restarts the CBC chain from the same IV.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            byte[] encryptedData = cipher.doFinal(data);

            Log.d(TAG, "数据加密成功，原长度：" + data.length + "，加密后长度：" + encryptedData.length);
            Log.d(TAG, "加密后的数据 (Hex): " + bytesToHex(encryptedData));
            return encryptedData;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            Log.e(TAG, "数据加密失败", e);
        }
        return null;
    }

    /**
     * Mirrors encrypt with the same key and IV, and the output length equals the input length. No
     * padding is stripped, so any filler bytes the sender appended to reach a 16-byte multiple
     * remain in the result.
     */
    public static byte[] decrypt(byte[] encryptedData) {
        if (encryptedData == null || encryptedData.length == 0) {
            Log.e(TAG, "待解密数据为空");
            return null;
        }
        Log.d(TAG, "接收的原始加密数据 (Hex): " + bytesToHex(encryptedData));
        
        // 注意：在 NoPadding 模式下，如果 encryptedData.length 不是块大小的倍数，
        // doFinal 会抛出 IllegalBlockSizeException。请在调用时确保 encryptedData.length 是 16 的倍数！

        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

            byte[] decryptedData = cipher.doFinal(encryptedData);
            Log.d(TAG, "数据解密成功，加密长度：" + encryptedData.length + "，解密后长度：" + decryptedData.length);
            return decryptedData;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            Log.e(TAG, "数据解密失败", e);
        }
        return null;
    }
    
    /**
     * Null or empty strings return null before encrypt is reached. Base64.DEFAULT output contains
     * line breaks, which decryptFromString's DEFAULT decode accepts.
     */
    public static String encryptToString(String plainText) {
        if (plainText == null || plainText.isEmpty()) {
            Log.e(TAG, "待加密字符串为空");
            return null;
        }

        // No padding is added here, so the UTF-8 length must already be a multiple of 16. For
        // example, "hello" is 5 bytes, so doFinal throws and the result is null.
        byte[] encryptedData = encrypt(plainText.getBytes(StandardCharsets.UTF_8));
        if (encryptedData != null) {
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        }
        return null;
    }

    public static String decryptFromString(String encryptedBase64Text) {
        if (encryptedBase64Text == null || encryptedBase64Text.isEmpty()) {
            Log.e(TAG, "待解密字符串为空");
            return null;
        }

        try {
            // Base64.decode throws IllegalArgumentException on malformed text, and the catch below
            // turns that into null. The decrypted bytes are read back as UTF-8 without trimming
            // trailing filler.
            byte[] decodedData = Base64.decode(encryptedBase64Text, Base64.DEFAULT);
            byte[] decryptedData = decrypt(decodedData);
            if (decryptedData != null) {
                return new String(decryptedData, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Log.e(TAG, "字符串解密失败", e);
        }
        return null;
    }

    /**
     * Produces uppercase hex, two characters per byte, and returns an empty string rather than
     * null for null or empty arrays. For example, {0x0A, -1} gives "0AFF", because %X formats a
     * negative byte as its unsigned value.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
