package com.valberia.b.a.f;

public class DeviceConfig {
    /** Delete the stored data on the device once it is synced. */
    public static boolean deleteAfterSync = false;

    public static boolean isCheckEnabled() {
        return false;
    }

    /** The key for the device's challenge; none is supplied. */
    public static String encryptKey() {
        return "";
    }
}
