/*
 * Carries a single weight string on top of the BaseDetectionData fields, writes it to a Parcel
 * right after the base part and reads it back from the same position.
 */
package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class SnDataWeight extends BaseDetectionData {
    /**
     * Stored as text with no unit attached; only toString adds a unit label.
     */
    private String weight;

    public SnDataWeight() {
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Appends " kg" inside the quotes, so a weight of "65.5" prints as
        // SnDataWeight{weight='65.5 kg'} and an unset weight prints as 'null kg'. Inherited fields
        // are not shown.
        return "SnDataWeight{" +
                "weight='" + weight + " kg" + '\'' +
                '}';
    }

    protected SnDataWeight(Parcel in) {
        super(in);
        weight = in.readString();
    }


    public static final Parcelable.Creator<SnDataWeight> CREATOR = new Parcelable.Creator<SnDataWeight>() {
        public SnDataWeight parseParcel(Parcel in) {
            return new SnDataWeight(in);
        }

        public SnDataWeight[] createArray(int size) {
            return new SnDataWeight[size];
        }

        @Override
        public SnDataWeight createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public SnDataWeight[] newArray(int size) {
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
        dest.writeString(weight);
    }
}
