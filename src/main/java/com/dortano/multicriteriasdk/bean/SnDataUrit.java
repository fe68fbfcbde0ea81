/*
 * Holds a set of String values named leu, ket, nit, uro, bil, pro, glu, sg, bld, ph, vc, cr, ca
 * and ma, plus response, on top of the BaseDetectionData fields. Each getter and setter stores and
 * returns its string unchanged. The parcel carries leu through ma in declaration order after the
 * base part, and the Parcel constructor reads them back in that same order.
 */
package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class SnDataUrit extends BaseDetectionData {
    private String response;
    private String leu;
    private String ket;
    private String nit;
    private String uro;
    private String bil;
    private String pro;
    private String glu;
    private String sg;
    private String bld;
    private String ph;
    private String vc;
    private String cr;
    private String ca;
    private String ma;

    /**
     * The getters and setters below do no parsing, trimming or validation; a null stored is a null
     * returned.
     */
    public String getBil() {
        return bil;
    }

    public String getBld() {
        return bld;
    }

    public String getCa() {
        return ca;
    }

    public String getCr() {
        return cr;
    }

    public String getGlu() {
        return glu;
    }

    public String getKet() {
        return ket;
    }

    public String getLeu() {
        return leu;
    }

    public String getMa() {
        return ma;
    }

    public String getNit() {
        return nit;
    }

    public String getPh() {
        return ph;
    }

    public String getPro() {
        return pro;
    }

    public String getResponse() {
        return response;
    }

    public String getSg() {
        return sg;
    }

    public String getUro() {
        return uro;
    }

    public String getVc() {
        return vc;
    }

    public void setBil(String bil) {
        this.bil = bil;
    }

    public void setBld(String bld) {
        this.bld = bld;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public void setGlu(String glu) {
        this.glu = glu;
    }

    public void setKet(String ket) {
        this.ket = ket;
    }

    public void setLeu(String leu) {
        this.leu = leu;
    }

    public void setMa(String ma) {
        this.ma = ma;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setSg(String sg) {
        this.sg = sg;
    }

    public void setUro(String uro) {
        this.uro = uro;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    @Override
    public String toString() {
        // Prints leu through ma, each quoted; inherited fields are not shown.
        return "SnDataUrit{" +
                "leu='" + leu + '\'' +
                ", ket='" + ket + '\'' +
                ", nit='" + nit + '\'' +
                ", uro='" + uro + '\'' +
                ", bil='" + bil + '\'' +
                ", pro='" + pro + '\'' +
                ", glu='" + glu + '\'' +
                ", sg='" + sg + '\'' +
                ", bld='" + bld + '\'' +
                ", ph='" + ph + '\'' +
                ", vc='" + vc + '\'' +
                ", cr='" + cr + '\'' +
                ", ca='" + ca + '\'' +
                ", ma='" + ma + '\'' +
                '}';
    }

    public SnDataUrit() {
    }

    /**
     * super(in) runs first to consume the base part; the fourteen reads follow in the same order
     * as the writes in writeToParcel, leu first and ma last, and inserting a field on one side
     * only would shift every later value.
     */
    protected SnDataUrit(Parcel in) {
        super(in);
        leu = in.readString();
        ket = in.readString();
        nit = in.readString();
        uro = in.readString();
        bil = in.readString();
        pro = in.readString();
        glu = in.readString();
        sg = in.readString();
        bld = in.readString();
        ph = in.readString();
        vc = in.readString();
        cr = in.readString();
        ca = in.readString();
        ma = in.readString();
    }

    /**
     * Creator for rebuilding instances; the platform calls createFromParcel and newArray, which
     * forward to parseParcel and createArray.
     */
    public static final Parcelable.Creator<SnDataUrit> CREATOR = new Parcelable.Creator<SnDataUrit>() {
        public SnDataUrit parseParcel(Parcel in) {
            return new SnDataUrit(in);
        }

        public SnDataUrit[] createArray(int size) {
            return new SnDataUrit[size];
        }

        @Override
        public SnDataUrit createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public SnDataUrit[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return createArray(size);
        }
    };


    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part has to go first because the Parcel constructor calls super(in) before
        // reading leu.
        super.writeToParcel(dest, flags);
        dest.writeString(leu);
        dest.writeString(ket);
        dest.writeString(nit);
        dest.writeString(uro);
        dest.writeString(bil);
        dest.writeString(pro);
        dest.writeString(glu);
        dest.writeString(sg);
        dest.writeString(bld);
        dest.writeString(ph);
        dest.writeString(vc);
        dest.writeString(cr);
        dest.writeString(ca);
        // Any of these strings may be null; writeString and readString carry null across
        // unchanged, so an unset value stays null on the receiving side.
        dest.writeString(ma);
    }
}
