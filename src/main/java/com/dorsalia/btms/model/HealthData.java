/*
 * Request body for posting readings, serialized through Gson with only the @Expose fields, under
 * the names given by @SerializedName; fields without one keep their Java names, so uid, sign, md5
 * and time go out as written. Its readings list holds HealthInfo rows, and uid and send_from have
 * no setter here.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Data Model for readings posting, the same shape as SpiroData.
 */
public class HealthData implements Serializable {
    @Expose
    @SerializedName("app_deviceid")
    private String androidid;
    @Expose
    @SerializedName("app_version")
    private String appversion;
    @Expose
    @SerializedName("readings")
    private List<HealthInfo> readings;
    @Expose
    @SerializedName("send_from")
    private String from;
    @Expose
    private String uid;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    private String sign;
    @Expose
    private String md5;
    @Expose
    private String time;

    /**
     * getDatas and setDatas work on the field sent under the JSON key "readings", not "datas".
     */
    public List<HealthInfo> getDatas() {
        return readings;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setDatas(List<HealthInfo> readings) {
        this.readings = readings;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
