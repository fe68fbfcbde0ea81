/*
 * Plain holder for the values UnpackManager.parseHeader decodes from a realtime header packet;
 * nothing here checks them, and each field stays 0 until set. In the oximeter tests the header
 * bytes EB 0B 40 15 13 00 come out as device type 8, flag 1, data count 21, data type 3 and
 * storage mode 1.
 */
package com.valberia.sdk.core.model;

/**
 * The realtime header packet (0xEB 0x00).
 */
public class HeaderRecord {
    private int deviceType;
    private int flag;
    private int dataCount;
    private int dataType;
    private int storageMode;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getStorageMode() {
        return storageMode;
    }

    public void setStorageMode(int storageMode) {
        this.storageMode = storageMode;
    }
}
