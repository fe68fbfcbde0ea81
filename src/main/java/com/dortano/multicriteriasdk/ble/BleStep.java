/*
 * Mutable record of one step in connecting or measuring: an action text plus optional raw bytes
 * and a decoded value, with the bytes printed as a signed decimal array.
 */
package com.dortano.multicriteriasdk.ble;

import java.util.Arrays;

/**
 * 做一个蓝牙步骤记录，用来追踪测量连接的步骤
 */
public class BleStep {

    public String action;
    public byte[] rawData;
    public Object data;

    /**
     * Leaves rawData and data null; toString then prints them as null.
     */
    public BleStep(String action) {
        this.action = action;
    }

    public BleStep(String action, byte[] rawData, Object data) {
        this.action = action;
        this.rawData = rawData;
        this.data = data;
    }

    @Override
    public String toString() {
        return "BleStep{" +
                "action='" + action + '\'' +
                ", rawData=" + Arrays.toString(rawData) +
                ", data=" + data +
                '}';
    }
}
