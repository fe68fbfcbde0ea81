/*
 * Parcelable ID-card result: writeToParcel writes the base detection fields first and then name,
 * sex, number and birth, and the parcel constructor reads them back in that same order.
 */
package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ID card the reader read: name, sex, number and birth date.
 */
@SuppressLint("ParcelCreator")
public class SnDataIdCard extends BaseDetectionData {
    private String name;
    private String sex;
    private String number;
    private String birth;

    public SnDataIdCard() {
    }

    protected SnDataIdCard(Parcel in) {
        // The base class reads its own fields first; a reader must follow writeToParcel's order
        // exactly, or every later string shifts into the wrong field.
        super(in);
        name = in.readString();
        sex = in.readString();
        number = in.readString();
        birth = in.readString();
    }

    /**
     * CREATOR lets Android rebuild the card from a parcel, for example when it travels in an
     * Intent or Bundle.
     */
    public static final Parcelable.Creator<SnDataIdCard> CREATOR = new Parcelable.Creator<SnDataIdCard>() {
        @Override
        public SnDataIdCard createFromParcel(Parcel in) {
            return new SnDataIdCard(in);
        }

        @Override
        public SnDataIdCard[] newArray(int size) {
            return new SnDataIdCard[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(number);
        dest.writeString(birth);
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getBirth() { return birth; }
    public void setBirth(String birth) { this.birth = birth; }
}
