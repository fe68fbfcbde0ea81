package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of get_device_use_status: the page names the device, the app adds the tablet and the token.
 */
public class DeviceInfo extends BaseEntity {
    /**
     * Plain Gson also honours these names, so the page must send device_type and device_mac, not
     * type and address.
     */
    @Expose
    @SerializedName("app_deviceid")
    private String androidid;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("device_type")
    private int type;
    @Expose
    @SerializedName("device_mac")
    private String address;

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
