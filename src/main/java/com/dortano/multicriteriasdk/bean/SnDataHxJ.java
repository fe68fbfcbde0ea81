/*
 * Holds one record whose every field is a String: values such as type, imei, protocolVersion,
 * channeling, length, sum, num and date, subject details (gender, age, height, weight), the
 * pefValue, fev1Value, fvcValue, mef75Value, mef50Value, mef25Value and mmefValue results, plus
 * reserve, data and CRC. Nothing is parsed or checked here; callers store raw strings and read
 * them back. It is sent as a Parcelable, base fields first and then the 22 strings in declaration
 * order, and the Parcel constructor must read them in that same order.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SnDataHxJ extends BaseDetectionData {
    private String type;
    private String imei;
    private String protocolVersion;
    private String channeling;
    private String length;
    private String sum;
    private String num;
    private String date;
    private String gender;
    private String age;
    private String height;
    private String weight;
    /**
     * The six "0" defaults apply only to objects built with the no-arg constructor; a parceled
     * copy takes whatever the sender held, including null if a setter stored null. mmefValue has
     * no default and starts as null.
     */
    private String pefValue = "0";
    private String fev1Value = "0";
    private String fvcValue = "0";
    private String mef75Value = "0";
    private String mef50Value = "0";
    private String mef25Value = "0";
    private String mmefValue;
    private String reserve;
    private String data;
    private String CRC;

    public String getAge() {
        return age;
    }

    public String getCRC() {
        return CRC;
    }

    public String getChanneling() {
        return channeling;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getFev1Value() {
        return fev1Value;
    }

    public String getFvcValue() {
        return fvcValue;
    }

    public String getGender() {
        return gender;
    }

    public String getHeight() {
        return height;
    }

    public String getImei() {
        return imei;
    }

    public String getLength() {
        return length;
    }

    public String getMef25Value() {
        return mef25Value;
    }

    public String getMef50Value() {
        return mef50Value;
    }

    public String getMef75Value() {
        return mef75Value;
    }

    public String getMmefValue() {
        return mmefValue;
    }

    public String getNum() {
        return num;
    }

    public String getPefValue() {
        return pefValue;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getReserve() {
        return reserve;
    }

    public String getSum() {
        return sum;
    }

    public String getType() {
        return type;
    }

    public String getWeight() {
        return weight;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCRC(String CRC) {
        this.CRC = CRC;
    }

    public void setChanneling(String channeling) {
        this.channeling = channeling;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The parameter is named time but is stored into date, which toString and the parcel treat as
     * the date field.
     */
    public void setDate(String time) {
        this.date = time;
    }

    public void setFev1Value(String fev1Value) {
        this.fev1Value = fev1Value;
    }

    public void setFvcValue(String fvcValue) {
        this.fvcValue = fvcValue;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setMef25Value(String mef25Value) {
        this.mef25Value = mef25Value;
    }

    public void setMef50Value(String mef50Value) {
        this.mef50Value = mef50Value;
    }

    public void setMef75Value(String mef75Value) {
        this.mef75Value = mef75Value;
    }

    public void setMmefValue(String mmefValue) {
        this.mmefValue = mmefValue;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPefValue(String pefValue) {
        this.pefValue = pefValue;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Prints only this class's 22 fields; inherited BaseDetectionData fields are not included.
        // Each value is quoted, so a null shows as 'null'.
        return "SnDataHxJ{" +
                "type='" + type + '\'' +
                ", imei='" + imei + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", channeling='" + channeling + '\'' +
                ", length='" + length + '\'' +
                ", sum='" + sum + '\'' +
                ", num='" + num + '\'' +
                ", date='" + date + '\'' +
                ", gender='" + gender + '\'' +
                ", age='" + age + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", pefValue='" + pefValue + '\'' +
                ", fev1Value='" + fev1Value + '\'' +
                ", fvcValue='" + fvcValue + '\'' +
                ", mef75Value='" + mef75Value + '\'' +
                ", mef50Value='" + mef50Value + '\'' +
                ", mef25Value='" + mef25Value + '\'' +
                ", mmefValue='" + mmefValue + '\'' +
                ", reserve='" + reserve + '\'' +
                ", data='" + data + '\'' +
                ", CRC='" + CRC + '\'' +
                '}';
    }


    public SnDataHxJ() {
    }


    /**
     * Reads the base fields through super(in), then the 22 strings in the exact order
     * writeToParcel wrote them; adding a field on one side only would shift every later value into
     * the wrong field.
     */
    protected SnDataHxJ(Parcel in) {
        super(in);
        type = in.readString();
        imei = in.readString();
        protocolVersion = in.readString();
        channeling = in.readString();
        length = in.readString();
        sum = in.readString();
        num = in.readString();
        date = in.readString();
        gender = in.readString();
        age = in.readString();
        height = in.readString();
        weight = in.readString();
        // These reads replace the "0" field defaults, so a value arrives as "0" only if the sender
        // still held that default.
        pefValue = in.readString();
        fev1Value = in.readString();
        fvcValue = in.readString();
        mef75Value = in.readString();
        mef50Value = in.readString();
        mef25Value = in.readString();
        mmefValue = in.readString();
        reserve = in.readString();
        data = in.readString();
        CRC = in.readString();
    }

    /**
     * Creator the platform uses to rebuild instances; the parseParcel and createArray helpers do
     * the work and the overridden methods forward to them.
     */
    public static final Parcelable.Creator<SnDataHxJ> CREATOR = new Parcelable.Creator<SnDataHxJ>() {
        public SnDataHxJ parseParcel(Parcel in) {
            return new SnDataHxJ(in);
        }

        public SnDataHxJ[] createArray(int size) {
            return new SnDataHxJ[size];
        }

        @Override
        public SnDataHxJ createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public SnDataHxJ[] newArray(int size) {
            // Gives an array of the requested size whose slots are all null.
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part goes first, matching the super(in) call that opens the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeString(imei);
        dest.writeString(protocolVersion);
        dest.writeString(channeling);
        dest.writeString(length);
        dest.writeString(sum);
        dest.writeString(num);
        dest.writeString(date);
        dest.writeString(gender);
        dest.writeString(age);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeString(pefValue);
        dest.writeString(fev1Value);
        dest.writeString(fvcValue);
        dest.writeString(mef75Value);
        dest.writeString(mef50Value);
        dest.writeString(mef25Value);
        // mmefValue may be null; writeString accepts null and readString returns it as null on the
        // other side.
        dest.writeString(mmefValue);
        dest.writeString(reserve);
        dest.writeString(data);
        dest.writeString(CRC);
    }
}
