/*
 * DataSupport maps the five String fields to TEXT columns of table phoneinfo by lower-casing their
 * names, so phoneId becomes phoneid and os_ver stays os_ver. When StatisticalModel is mapped too,
 * the table also gets statisticalmodel_id, filled by StatisticalModel.save() once both are saved.
 */
package com.ellelor.communication.base.statistical.model;

import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;

/**
 * The phone the statistics come from.
 */
public class PhoneInfo extends DataSupport {
    private String phoneId;
    private String lan;
    private String region;
    private String model;
    private String os_ver;

    public String getPhoneId() { return phoneId; }
    public void setPhoneId(String phoneId) { this.phoneId = phoneId; }
    public String getLan() { return lan; }
    public void setLan(String lan) { this.lan = lan; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getOs_ver() { return os_ver; }
    public void setOs_ver(String os_ver) { this.os_ver = os_ver; }
}
