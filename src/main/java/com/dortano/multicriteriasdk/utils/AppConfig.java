/*
 * Reads the host app's own package record through MultiCriteriaSdk.getApplication(): manifest
 * meta-data strings and a SHA-1 fingerprint of its first signing certificate. Every lookup failure
 * becomes an empty string rather than an exception.
 */
package com.dortano.multicriteriasdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.dortano.multicriteriasdk.MultiCriteriaSdk;

import java.security.MessageDigest;

public class AppConfig {
    public static final String SDK_VERSION = "1.0.0";

    /** A meta-data value of the host app's manifest, "" when absent. */
    public static String get(String key) {
        try {
            ApplicationInfo info = MultiCriteriaSdk.getApplication().getPackageManager()
                    .getApplicationInfo(MultiCriteriaSdk.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // Bundle.getString gives null both for a missing key and for a value that is not a
            // String, so a numeric meta-data entry also reads as "" here.
            String value = meta == null ? null : meta.getString(key);
            return value == null ? "" : value;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** SHA-1 of the host app's first signing certificate, upper-case hex without colons; "" without one. */
    @SuppressWarnings("deprecation")
    public static String getSignature() {
        try {
            Signature[] signatures = MultiCriteriaSdk.getApplication().getPackageManager()
                    .getPackageInfo(MultiCriteriaSdk.getApplication().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            // A SHA-1 digest is 20 bytes, so the result is 40 hex characters; HexUtils yields
            // lower case, hence the toUpperCase.
            return HexUtils.toHexString(digest).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }
}
