/*
 * Describes one license record: identifying strings, an expiry value, upload flags, a code type
 * and two lists of devices attached to it. The constructor starts both lists empty. Device and
 * UploadDevice each point back here through their own licenseModel field, so the two directions of
 * each link are set by separate calls. All fields are plain state, read and written through
 * getters and setters with no validation.
 */
package com.ellelor.communication.base.auth.model;

import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

public class LicenseModel extends DataSupport {

    private String licenseId;
    private String licenseType;
    private String appSecret;
    private String bundleIdOrPackageName;
    private String platform;


    private String scheme;

    private long expireTime;
    private int id;
    private boolean enableUploadLog;
    private boolean enableUploadData;
    private int codeType;
    private List<Device> devices;
    private List<UploadDevice> uploadDevices ;

    /**
     * Creating both lists here means their getters return a non-null, empty list until a setter
     * stores something else, including null.
     */
    public LicenseModel() {
        devices = new ArrayList<>();
        uploadDevices = new ArrayList<>();
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getBundleIdOrPackageName() {
        return bundleIdOrPackageName;
    }

    public int getCodeType() {
        return codeType;
    }

    /**
     * Returns the held list itself, so adding to or removing from the result changes this model's
     * devices.
     */
    public List<Device> getDevices() {
        return devices;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getId() {
        return id;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * Like getDevices, this hands back the live list rather than a copy.
     */
    public List<UploadDevice> getUploadDevices() {
        return uploadDevices;
    }

    public boolean isEnableUploadData() {
        return enableUploadData;
    }

    public boolean isEnableUploadLog() {
        return enableUploadLog;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setBundleIdOrPackageName(String bundleIdOrPackageName) {
        this.bundleIdOrPackageName = bundleIdOrPackageName;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    /**
     * Stores the caller's list reference as given, replacing the one made by the constructor. A
     * null here makes getDevices return null.
     */
    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public void setEnableUploadData(boolean enableUploadData) {
        this.enableUploadData = enableUploadData;
    }

    public void setEnableUploadLog(boolean enableUploadLog) {
        this.enableUploadLog = enableUploadLog;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setUploadDevices(List<UploadDevice> uploadDevices) {
        this.uploadDevices = uploadDevices;
    }

    /**
     * Renders both device lists through their elements' own toString, and leaves out scheme,
     * codeType and the two upload flags.
     */
    @Override
    public String toString() {
        return "LicenseModel{" +
                "id=" + id +
                ", licenseId='" + licenseId + '\'' +
                ", licenseType='" + licenseType + '\'' +
                ", bundleIdOrPackageName='" + bundleIdOrPackageName + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", platform='" + platform + '\'' +
                ", expireTime=" + expireTime +
                ", devices=" + devices +
                ", uploadDevices=" + uploadDevices +
                '}';
    }
}
