/*
 * Reads and writes app settings and the signed-in user's session in one private preferences file
 * named "dorsalia_config", opened through the application context. Each getter returns a fixed
 * default when a key is absent: 0, an empty string, or false. Each putter writes synchronously
 * with commit. Login state comes from the user id and token keys together, and logout blanks both.
 */
package com.dorsalia.btms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorsalia.btms.BaseApplication;

public class Prefers {
    public static final String CURR_PATIENT_UID = "curr_patient_uid";
    public static final String PATIENT_USER_NAME = "patient_user_name";
    public static final String USER_ID = "user_id";
    public static final String USER_TOKEN = "user_token";
    public static final String PATIENT_GENDER = "patient_gender";
    public static final String PATIENT_ETHNICITY = "patient_ethnicity";
    public static final String PATIENT_HEIGHT = "patient_height";
    public static final String PATIENT_WEIGHT = "patient_weight";
    public static final String PATIENT_BIRTH_DATE = "patient_birth_date";
    public static final String PATIENT_AGE = "patient_age";
    public static final String CONN_MODE = "connection_mode";
    public static final String BLOOD_SUGAR_TYPE = "blood_sugar_type";
    public static final String LOG_UPLOAD_ENABLED = "log_upload_enabled";
    /** OSS endpoint; empty means AliOssHelper.OSS_ENDPOINT. */
    public static final String OSS_ENDPOINT = "oss_endpoint";

    /**
     * Looked up again on every call rather than cached in a field.
     */
    public static SharedPreferences getSharedPreferences() {
        return BaseApplication.getAppContext().getSharedPreferences("dorsalia_config", Context.MODE_PRIVATE);
    }

    public static int getInt(String prefName) {
        return getSharedPreferences().getInt(prefName, 0);
    }

    public static String getString(String prefName) {
        return getSharedPreferences().getString(prefName, "");
    }

    /**
     * Autoboxed from the primitive result, so with the false default this never returns null.
     */
    public static Boolean getBoolean(String prefName) {
        return getSharedPreferences().getBoolean(prefName, false);
    }

    /**
     * commit() blocks the calling thread until the write reaches disk, unlike apply().
     */
    public static void putString(String prefName, String prefValue) {
        getSharedPreferences().edit().putString(prefName, prefValue).commit();
    }

    public static void putBoolean(String prefName, Boolean prefValue) {
        getSharedPreferences().edit().putBoolean(prefName, prefValue).commit();
    }

    public static void putInt(String prefName, int prefValue) {
        getSharedPreferences().edit().putInt(prefName, prefValue).commit();
    }

    /**
     * True only when both USER_ID and USER_TOKEN are non-empty, so a user id without a token
     * counts as logged out.
     */
    public static boolean isLogin() {
        Log.d("USER_ID", Prefers.getString(Prefers.USER_ID));
        return !TextUtils.isEmpty(Prefers.getString(Prefers.USER_ID)) && !TextUtils.isEmpty(Prefers.getString(Prefers.USER_TOKEN));
    }

    /**
     * Stores empty strings instead of removing the keys, which isLogin treats the same as absent
     * because getString defaults to "".
     */
    public static void logout() {
        putString(USER_ID, "");
        putString(USER_TOKEN, "");
    }
}
