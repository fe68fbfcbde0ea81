/*
 * Bundles one creation time with one slot per kind of reading, and moves the whole set across a
 * Parcel. Each slot is typed as its reading class, and any slot may be left null: writeParcelable
 * stores a null marker for it and readParcelable gives null back, so a partly filled instance
 * round-trips with the same empty slots. The Parcel constructor, reached through CREATOR, reads
 * the slots in the same order writeToParcel writes them, and that order must hold whenever a slot
 * is added or moved. Apart from that, the class is plain getters and setters with no checks.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortano.multicriteriasdk.utils.JsonInterface;

public class DeviceDetectionData implements Parcelable, JsonInterface {
    /**
     * Free-form string; nothing here parses or checks its format.
     */
    private String createTime;
    private SnDataEaka snDataEaka;
    private SnDataCardioCbek snDataCardioCbek;
    private SnDataBp snDataBp;
    private SnDataPch snDataPch;
    private SnDataIdCard snDataIdCard;
    private SnDataGPrint snDataGPrint;
    private SnDataUrit snDataUrit;
    /**
     * Typed as the base class rather than a subclass, so any BaseDetectionData subtype can be
     * stored here. writeParcelable stores the object's own class name, so the reading side looks
     * up that class rather than BaseDetectionData.
     */
    private BaseDetectionData snDataTemp;
    private SnDataHxJ snDataHxJ;
    private SnDataWeight snDataWeight;
    private SnDataACR snDataACR;
    private SnDataSpo snDataSpo;
    private SnDataAnemia snDataAnemia;
    /**
     * The field name starts with a capital letter, the same spelling as its type. Wherever a
     * variable can appear, as in the getter, setter, parcel code and toString, the bare name
     * SnDataIcare resolves to this field, while SnDataIcare.class in the Parcel constructor still
     * names the type.
     */
    private SnDataIcare SnDataIcare;

    public DeviceDetectionData() {
    }

    /**
     * Reached through CREATOR.createFromParcel. Each readParcelable is given the loader of its
     * slot's class so that the class name stored in the parcel can be resolved.
     */
    protected DeviceDetectionData(Parcel in) {
        createTime = in.readString();
        snDataEaka = in.readParcelable(SnDataEaka.class.getClassLoader());
        snDataCardioCbek = in.readParcelable(SnDataCardioCbek.class.getClassLoader());
        snDataBp = in.readParcelable(SnDataBp.class.getClassLoader());
        snDataPch = in.readParcelable(SnDataPch.class.getClassLoader());
        snDataIdCard = in.readParcelable(SnDataIdCard.class.getClassLoader());
        snDataGPrint = in.readParcelable(SnDataGPrint.class.getClassLoader());
        snDataUrit = in.readParcelable(SnDataUrit.class.getClassLoader());
        snDataTemp = in.readParcelable(BaseDetectionData.class.getClassLoader());
        snDataHxJ = in.readParcelable(SnDataHxJ.class.getClassLoader());
        snDataWeight = in.readParcelable(SnDataWeight.class.getClassLoader());
        snDataACR = in.readParcelable(SnDataACR.class.getClassLoader());
        snDataSpo = in.readParcelable(SnDataSpo.class.getClassLoader());
        snDataAnemia = in.readParcelable(SnDataAnemia.class.getClassLoader());
        SnDataIcare = in.readParcelable(SnDataIcare.class.getClassLoader());
    }

    public String getCreateTime() {
        return createTime;
    }

    public SnDataACR getSnDataACR() {
        return snDataACR;
    }

    public SnDataAnemia getSnDataAnemia() {
        return snDataAnemia;
    }

    public SnDataBp getSnDataBp() {
        return snDataBp;
    }

    public SnDataCardioCbek getSnDataCardioCbek() {
        return snDataCardioCbek;
    }

    public SnDataEaka getSnDataEaka() {
        return snDataEaka;
    }

    public SnDataGPrint getSnDataGPrint() {
        return snDataGPrint;
    }

    public SnDataHxJ getSnDataHxJ() {
        return snDataHxJ;
    }

    public SnDataIcare getSnDataIcare() {
        return SnDataIcare;
    }

    public SnDataIdCard getSnDataIdCard() {
        return snDataIdCard;
    }

    public SnDataPch getSnDataPch() {
        return snDataPch;
    }

    public SnDataSpo getSnDataSpo() {
        return snDataSpo;
    }

    public BaseDetectionData getSnDataTemp() {
        return snDataTemp;
    }

    public SnDataUrit getSnDataUrit() {
        return snDataUrit;
    }

    public SnDataWeight getSnDataWeight() {
        return snDataWeight;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setSnDataACR(SnDataACR snDataACR) {
        this.snDataACR = snDataACR;
    }

    public void setSnDataAnemia(SnDataAnemia snDataAnemia) {
        this.snDataAnemia = snDataAnemia;
    }

    public void setSnDataBp(SnDataBp snDataBp) {
        this.snDataBp = snDataBp;
    }

    public void setSnDataCardioCbek(SnDataCardioCbek snDataCardioCbek) {
        this.snDataCardioCbek = snDataCardioCbek;
    }

    public void setSnDataEaka(SnDataEaka snDataEaka) {
        this.snDataEaka = snDataEaka;
    }

    public void setSnDataGPrint(SnDataGPrint snDataGPrint) {
        this.snDataGPrint = snDataGPrint;
    }

    public void setSnDataHxJ(SnDataHxJ snDataHxJ) {
        this.snDataHxJ = snDataHxJ;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so this plain
     * assignment sets the field without needing this.
     */
    public void setSnDataIcare(SnDataIcare snDataIcare) {
        SnDataIcare = snDataIcare;
    }

    public void setSnDataIdCard(SnDataIdCard snDataIdCard) {
        this.snDataIdCard = snDataIdCard;
    }

    public void setSnDataPch(SnDataPch snDataPch) {
        this.snDataPch = snDataPch;
    }

    public void setSnDataSpo(SnDataSpo snDataSpo) {
        this.snDataSpo = snDataSpo;
    }

    public void setSnDataTemp(BaseDetectionData snDataTemp) {
        this.snDataTemp = snDataTemp;
    }

    public void setSnDataUrit(SnDataUrit snDataUrit) {
        this.snDataUrit = snDataUrit;
    }

    public void setSnDataWeight(SnDataWeight snDataWeight) {
        this.snDataWeight = snDataWeight;
    }

    /**
     * Static factory that Android looks up by name when unparceling this type; newArray gives a
     * null-filled array of the requested size for typed Parcelable arrays.
     */
    public static final Creator<DeviceDetectionData> CREATOR = new Creator<DeviceDetectionData>() {
        @Override
        public DeviceDetectionData createFromParcel(Parcel in) {
            return new DeviceDetectionData(in);
        }

        @Override
        public DeviceDetectionData[] newArray(int size) {
            return new DeviceDetectionData[size];
        }
    };

    /**
     * Each nested reading prints through its own toString, and empty slots print as null.
     */
    @Override
    public String toString() {
        return "DeviceDetectionData{" +
                "createTime='" + createTime + '\'' +
                ", snDataEaka=" + snDataEaka +
                ", snDataCardioCbek=" + snDataCardioCbek +
                ", snDataBp=" + snDataBp +
                ", snDataPch=" + snDataPch +
                ", snDataIdCard=" + snDataIdCard +
                ", snDataGPrint=" + snDataGPrint +
                ", snDataUrit=" + snDataUrit +
                ", snDataTemp=" + snDataTemp +
                ", snDataHxJ=" + snDataHxJ +
                ", snDataWeight=" + snDataWeight +
                ", snDataACR=" + snDataACR +
                ", snDataSpo=" + snDataSpo +
                ", snDataAnemia=" + snDataAnemia +
                ", SnDataIcare=" + SnDataIcare +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes createTime first and then the slots in a fixed order that the Parcel constructor
     * mirrors line for line. The flags argument is passed down unchanged, so nested readings see
     * the same write context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createTime);
        dest.writeParcelable(snDataEaka, flags);
        dest.writeParcelable(snDataCardioCbek, flags);
        dest.writeParcelable(snDataBp, flags);
        dest.writeParcelable(snDataPch, flags);
        dest.writeParcelable(snDataIdCard, flags);
        dest.writeParcelable(snDataGPrint, flags);
        dest.writeParcelable(snDataUrit, flags);
        dest.writeParcelable(snDataTemp, flags);
        dest.writeParcelable(snDataHxJ, flags);
        dest.writeParcelable(snDataWeight, flags);
        dest.writeParcelable(snDataACR, flags);
        dest.writeParcelable(snDataSpo, flags);
        dest.writeParcelable(snDataAnemia, flags);
        dest.writeParcelable(SnDataIcare, flags);
    }
}
