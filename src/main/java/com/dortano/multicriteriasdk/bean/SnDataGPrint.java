/*
 * Carries a text message and a boolean status on top of the BaseDetectionData fields, and crosses
 * component boundaries as a Parcelable laid out as the base part, then msg, then status; the
 * Parcel constructor reads in exactly the order writeToParcel writes.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SnDataGPrint extends BaseDetectionData {

    private String msg;
    private boolean status;

    public SnDataGPrint() {
    }

    public String getMsg() {
        return msg;
    }

    public boolean isStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Only msg, status and the inherited testTime and mac are printed; the other inherited
        // fields are left out.
        return "SnDataGPrint{" +
                "msg='" + msg + '\'' +
                ", status=" + status +
                ", testTime='" + testTime + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }

    protected SnDataGPrint(Parcel in) {
        super(in);
        msg = in.readString();
        // status travels as a single byte, 1 or 0; any non-zero byte is read as true.
        status = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SnDataGPrint> CREATOR = new Parcelable.Creator<SnDataGPrint>() {
        public SnDataGPrint parseParcel(Parcel in) {
            return new SnDataGPrint(in);
        }

        public SnDataGPrint[] createArray(int size) {
            return new SnDataGPrint[size];
        }

        @Override
        public SnDataGPrint createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public SnDataGPrint[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(msg);
        dest.writeByte((byte) (status ? 1 : 0));
    }
}
