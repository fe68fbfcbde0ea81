/*
 * Decides whether the SDK may be used. The stored token string is Base64-decoded, RSA-decrypted
 * with an embedded private key and parsed from JSON into an AuthInfo that holds the access token.
 * Every public check re-reads and re-decrypts the stored token on each call; nothing is cached
 * between calls. isAuthorized also passes when the app's signature matches one of two fixed
 * values, even when no token is stored.
 */
package com.dortano.multicriteriasdk.auth;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.dortano.multicriteriasdk.utils.AppConfig;
import com.dortano.multicriteriasdk.utils.CryptoUtils;
import com.dortano.multicriteriasdk.utils.JsonInterface;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.StringUtils;
import com.dortano.multicriteriasdk.utils.TokenStorage;

/**
 * 鉴权工具
 */
public class AuthUtils {


    /**
     * Returns null when Base64 decoding throws the caught IllegalArgumentException or when
     * decryption yields no bytes; otherwise it returns whatever JsonUtils.fromJson gives. The
     * decrypted bytes become a string using the platform default charset.
     */
    private static AuthInfo parseAuthInfo(String encodedAuthInfo) {
        AuthInfo authInfo = null;

        try {
            byte[] encryptedHexStringBytes = Base64.decode(encodedAuthInfo, Base64.NO_WRAP);
            byte[] pkey = Base64.decode("RSA_PRIVATE_KEY_PLACEHOLDER", Base64.NO_WRAP);
            // The call asks for a 1024-bit key size with RSA in ECB mode and PKCS#1 padding.
            byte[] decryptedHexStringBytes = CryptoUtils.decryptRsa(encryptedHexStringBytes, pkey, 1024, "RSA/ECB/PKCS1Padding");
            if (decryptedHexStringBytes != null && decryptedHexStringBytes.length > 0) {
                String authInfoString = new String(decryptedHexStringBytes);
                authInfo = JsonUtils.fromJson(authInfoString, AuthInfo.class);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        return authInfo;
    }

    /**
     * 是否已经获取到sdk的访问令牌
     *
     * @return true 已获取，否则false
     */
    public static boolean isAuthorized() {
        AuthInfo authInfo = getAuthInfo();
        // A parsed token counts only when its access token is non-empty; the signature whitelist
        // is checked only if that fails.
        return (authInfo != null && !StringUtils.isEmpty(authInfo.sdkAccessToken)) || isWhitelistedApp();
    }

    /**
     * 是否为白名单APP，
     * 签名与内置的两个签名之一相同则为true
     * @return true 是，否则false
     */
    public static boolean isWhitelistedApp() {
        // Exact, case-sensitive string comparison, so the signature text from AppConfig must match
        // one of the two constants character for character.
        String signature = AppConfig.getSignature();
        return "A5EBAB0AFEE126ADA670435250BA58D60D038036".equals(signature)
                || "A374C703D4D86CEDD6A78EEA466A1E1D3D837E55".equals(signature);
    }

    /**
     * 获取sdk的访问令牌
     *
     * @return 获取到的令牌，未获取到时返回空字符串
     */
    public static @NonNull
    String getAccessToken() {
        AuthInfo authInfo = getAuthInfo();
        if (authInfo != null) {
            return authInfo.sdkAccessToken;
        } else {
            // No AuthInfo could be parsed, for example because nothing is stored or decryption
            // failed, so an empty string stands for "no token".
            return "";
        }
    }

    private static AuthInfo getAuthInfo() {
        String encodedAuthInfo = TokenStorage.getInstance().getToken();
        AuthInfo authInfo = parseAuthInfo(encodedAuthInfo);
        return authInfo;
    }

    /**
     * 授权信息
     */
    public static class AuthInfo implements JsonInterface {

        private String sdkAccessToken;

        public String getSdkAccessToken() {
            return sdkAccessToken;
        }

        public void setSdkAccessToken(String sdkAccessToken) {
            this.sdkAccessToken = sdkAccessToken;
        }
    }
}
