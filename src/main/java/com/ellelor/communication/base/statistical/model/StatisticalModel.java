/*
 * Maps appId to TEXT and platform to INTEGER in table statisticalmodel; phoneInfo and uploadData
 * get no column here, since their keys sit in the partner tables and save() writes them for
 * partners already saved.
 */
package com.ellelor.communication.base.statistical.model;

import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;

import java.util.List;

/**
 * The statistics upload: the app, its platform (1 = Android), the phone and the buffered points.
 */
public class StatisticalModel extends DataSupport {
    private String appId;
    private int platform;
    private PhoneInfo phoneInfo;
    private List<UploadData> uploadData;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public void setPlatform(int platform) { this.platform = platform; }
    public void setPhoneInfo(PhoneInfo phoneInfo) { this.phoneInfo = phoneInfo; }
    public void setUploadData(List<UploadData> uploadData) { this.uploadData = uploadData; }
}
