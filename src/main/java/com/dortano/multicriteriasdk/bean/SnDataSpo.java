/*
 * Carries a single spo2Result string on top of the BaseDetectionData fields and sends it through a
 * Parcel right after the base part. There is no toString override here, so printing uses whatever
 * the superclass provides.
 */
package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class SnDataSpo extends BaseDetectionData {

    /**
     * Kept as text, so no number parsing or range check happens here; null is allowed and survives
     * the parcel round trip.
     */
    private String spo2Result;

    public SnDataSpo() {
    }


    public String getSpo2Result() {
        return spo2Result;
    }

    public void setSpo2Result(String spo2Result) {
        this.spo2Result = spo2Result;
    }


    protected SnDataSpo(Parcel in) {
        super(in);
        spo2Result = in.readString();
    }

    /**
     * createFromParcel and newArray only forward to the parseParcel and createArray helpers.
     */
    public static final Parcelable.Creator<SnDataSpo> CREATOR = new Parcelable.Creator<SnDataSpo>() {
        public SnDataSpo parseParcel(Parcel in) {
            return new SnDataSpo(in);
        }

        public SnDataSpo[] createArray(int size) {
            return new SnDataSpo[size];
        }

        @Override
        public SnDataSpo createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public SnDataSpo[] newArray(int size) {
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
        dest.writeString(spo2Result);
    }
}
