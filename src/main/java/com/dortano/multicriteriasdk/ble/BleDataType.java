/*
 * Wraps an integer data kind whose text is derived on every call: 2 means a single value, while 1
 * and every other number mean continuous values.
 */
package com.dortano.multicriteriasdk.ble;

/**
 * 蓝牙数据类型
 */
public class BleDataType {
    private int type;
    private String description;

    public BleDataType(int type) {
        this.type = type;
    }

    public String getDescription() {
        // Recomputed from type on each call, so the description field only holds the last answer.
        switch (type) {
            case 2:
                this.description = "单次传值";
                break;
            case 1:
            default:
                this.description = "连续传值";
                break;
        }
        return description;
    }


    @Override
    public String toString() {
        return "BleDataType{" +
                "type=" + type +
                ", desc='" + getDescription() + '\'' +
                '}';
    }
}
