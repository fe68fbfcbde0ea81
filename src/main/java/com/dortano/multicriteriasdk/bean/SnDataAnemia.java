/*
 * Adds two string values, uint and fer, to the base reading. When parceled, they follow the base
 * block and are read back in the same order.
 */
package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;

@SuppressLint("ParcelCreator")
public class SnDataAnemia extends BaseDetectionData {
    private String uint;
    private String fer;

    public SnDataAnemia() {
    }

    protected SnDataAnemia(Parcel in) {
        super(in);
        uint = in.readString();
        fer = in.readString();
    }

    public String getFer() {
        return fer;
    }

    public String getUint() {
        return uint;
    }

    public void setFer(String fer) {
        this.fer = fer;
    }

    public void setUint(String uint) {
        this.uint = uint;
    }

    public static final Creator<SnDataAnemia> CREATOR = new Creator<SnDataAnemia>() {
        @Override
        public SnDataAnemia createFromParcel(Parcel in) {
            return new SnDataAnemia(in);
        }

        @Override
        public SnDataAnemia[] newArray(int size) {
            return new SnDataAnemia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uint);
        dest.writeString(fer);
    }
}
