/*
 * Turns a two-character unit code into a unit label such as mmol/L, and carries the code and the
 * label through parcels.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Unit implements Parcelable {
    private String desc;
    private String value;

    /**
     * Reads desc then value in the order writeToParcel writes them, without running resolveUnit
     * again.
     */
    protected Unit(Parcel in) {
        desc = in.readString();
        value = in.readString();
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    /**
     * value must be non-null, because resolveUnit switches on it.
     */
    public Unit(String value) {
        this.value=value;
        resolveUnit();
    }

    /**
     * Unknown codes are normalised: "33" becomes value "00" with desc mmol/L, so the stored code
     * can differ from the one passed in. Matching is case-sensitive, so "ff" also falls to the
     * default.
     */
    public void resolveUnit() {
        switch (value){
            case "00":
                setValueDesc("00", "mmol/L");
                break;
            case "11":
                setValueDesc("11", "μmol/L");
                break;
            case "22":
                setValueDesc("22", "g/L");
                break;
            case "55":
                setValueDesc("55", "mg/dL");
                break;
            case "77":
                setValueDesc("77", "mmol/mol");
                break;
            case "88":
                setValueDesc("88", "mmHg");
                break;
            case "FF":
                setValueDesc("FF", "%");
                break;
            default:
                setValueDesc("00", "mmol/L");
                break;
        }
    }

    /**
     * Public, so callers can set any pair without going through the code table; the argument order
     * is value first, then desc.
     */
    public void setValueDesc(String value, String desc) {
        this.desc = desc;
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public String toString() {
        return "Unit{" +
                "desc='" + desc + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeString(value);
    }
}
