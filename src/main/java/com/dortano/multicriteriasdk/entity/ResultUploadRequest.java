/*
 * Upload payload that carries a set of detection results plus the access token, device type and
 * device MAC as strings. Its only constructor requires those three values, so every instance
 * starts with them. The inherited result fields keep the parent's starting values until the
 * inherited setters fill them.
 */
package com.dortano.multicriteriasdk.entity;

public class ResultUploadRequest extends DetectionResultInfo {
    private String sdkAccessToken;
    private String deviceType;
    private String deviceMac;

    public ResultUploadRequest(String sdkAccessToken, String deviceType, String deviceMac) {
        this.sdkAccessToken = sdkAccessToken;
        this.deviceType = deviceType;
        this.deviceMac = deviceMac;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSdkAccessToken() {
        return sdkAccessToken;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setSdkAccessToken(String sdkAccessToken) {
        this.sdkAccessToken = sdkAccessToken;
    }
}
