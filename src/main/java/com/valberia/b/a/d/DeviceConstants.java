package com.valberia.b.a.d;

/**
 * Sync modes (0 is "none chosen") and the kinds of request an 0xFF answer belongs to.
 */
public class DeviceConstants {
    public static final int MODE_SERIES_A = 1;
    public static final int MODE_SERIES_B = 2;
    public static final int MODE_VALUES = 3;
    public static final int MODE_WAVE = 4;
    public static final int MODE_POINT = 5;

    public static final int REQUEST_SYNC = 1;
    public static final int REQUEST_ACK = 2;
    public static final int REQUEST_CHECK = 3;
}
