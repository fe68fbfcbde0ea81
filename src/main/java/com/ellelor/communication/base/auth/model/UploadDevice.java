/*
 * Holds one uploaded-device entry (model and mac linked to a LicenseModel) as a mutable bean on
 * the litepal DataSupport base. Unlike Device, it carries no counters.
 */
package com.ellelor.communication.base.auth.model;

import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;

public class UploadDevice  extends DataSupport {

    private int id;
    private String model;
    private String mac;
    private LicenseModel licenseModel;

    public int getId() {
        return id;
    }

    public LicenseModel getLicenseModel() {
        return licenseModel;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets only this side of the link; the license's uploadDevices list is not touched.
     */
    public void setLicenseModel(LicenseModel licenseModel) {
        this.licenseModel = licenseModel;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Prints licenseModel in full, including that model's lists.
     */
    @Override
    public String toString() {
        return "UploadDevice{" +
                "id=" + id +
                ", licenseModel=" + licenseModel +
                ", mac='" + mac + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
