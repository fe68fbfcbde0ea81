/*
 * Parcelable connection state made of an int code plus a text label that getDescription fills in
 * from the code. Only getDescription writes the label field, and toString calls it. A fresh
 * instance therefore parcels a null label until one of those two methods has run.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BoothDeviceConnectState implements Parcelable {

    private String description;
    private int state;

    public BoothDeviceConnectState(int state) {
        this.state = state;

    }

    public int getState() {
        return state;
    }

    /**
     * Recomputes the label on every call and caches it in the field. Codes 1 to 11 each have their
     * own label, and any other code, such as 0, -1 or 12, gets the default label.
     */
    public String getDescription() {
        switch (state) {
            case 1:
                description = "正在连接";
                break;
            case 2:
                description = "已连接";

                break;
            case 3:
                description = "正在断开";
                break;
            case 4:
                description = "开始测试";
                break;
            case 5:
                description = "关机";
                break;
            case 6:
                description = "滴血闪烁";
                break;
            case 7:
                description = "连接成功";
                break;
            case 8:
                description = "时间设置成功";
                break;
            case 9:
                description = "清除历史数据成功";
                break;
            case 10:
                description = "清除历史数据失败";
                break;
            case 11:
                description = "无历史数据";
                break;

            default:
                description = "未连接";
                break;
        }
        return description;
    }

    @Override
    public String toString() {
        return "BoothDeviceConnectState{" +
                "mState=" + state +
                ", desc='" + getDescription() + '\'' +
                '}';
    }

    /**
     * Reads in the same order that writeToParcel writes, int first and string second. Changing one
     * side without the other misreads the parcel.
     */
    protected BoothDeviceConnectState(Parcel in) {
        state = in.readInt();
        description = in.readString();
    }

    public static final Creator<BoothDeviceConnectState> CREATOR = new Creator<BoothDeviceConnectState>() {
        @Override
        public BoothDeviceConnectState createFromParcel(Parcel in) {
            return new BoothDeviceConnectState(in);
        }

        @Override
        public BoothDeviceConnectState[] newArray(int size) {
            return new BoothDeviceConnectState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        // Writes the cached label as it stands, which may be null. A reader that calls
        // getDescription gets the label recomputed from state anyway.
        dest.writeString(description);
    }
}
