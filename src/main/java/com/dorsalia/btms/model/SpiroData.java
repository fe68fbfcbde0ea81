/*
 * Wraps a batch of SpiroReadings together with app, device and identification fields for a
 * spirometer upload. It implements Serializable, so it can also travel through Java serialization.
 * Four fields, uid, sign, md5 and time, carry @Expose but no @SerializedName, so Gson uses the
 * Java field name itself as their JSON key.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Data Model for spirometer posting
 */
public class SpiroData implements Serializable {

    @Expose
    @SerializedName("app_deviceid")
    private String androidid;
    @Expose
    @SerializedName("app_version")
    private String appversion;
    /**
     * The list is accessed through getDatas and setDatas, but Gson reads fields, not accessors, so
     * its JSON key is still "readings".
     */
    @Expose
    @SerializedName("readings")
    private List<SpiroReadings> readings;
    @Expose
    @SerializedName("send_from")
    private String from;
    @Expose
    private String uid;
    /**
     * token has a setter but no getter, so within Java it can only be written. It leaves the
     * object only through Gson serialisation, and toString does not print it.
     */
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    private String sign;
    @Expose
    private String md5;
    @Expose
    private String time;

    public String getAndroidid() {
        return androidid;
    }

    public String getAppversion() {
        return appversion;
    }

    public List<SpiroReadings> getDatas() {
        return readings;
    }

    public String getFrom() {
        return from;
    }

    public String getMd5() {
        return md5;
    }

    public String getSign() {
        return sign;
    }

    public String getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setDatas(List<SpiroReadings> readings) {
        this.readings = readings;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "SpiroData{" + "androidid='" + androidid + '\'' + ", uid='" + uid + '\'' + ", from='" + from + '\'' + ", sign='" + sign + '\'' + ", md5='" + md5 + '\'' + ", time='" + time + '\'' + ", appversion='" + appversion + '\'' + ", readings=" + readings + '}';
    }
}
