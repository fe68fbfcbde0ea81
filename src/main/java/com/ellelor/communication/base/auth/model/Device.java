/*
 * Holds one device entry of a license (model, mac, two counters and a link back to the owning
 * LicenseModel) as a mutable bean built on the litepal DataSupport base type. No method checks its
 * values: each setter stores exactly what it is given.
 */
package com.ellelor.communication.base.auth.model;

import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;

public class Device extends DataSupport {

    private int id;
    private String model;
    private String mac;
    private int totalNumber;
    private int deviceUsedNumber;
    /**
     * Back-reference to the owning license. Setting it does not add this device to that license's
     * devices list, which is kept and set separately.
     */
    private LicenseModel licenseModel;

    public int getDeviceUsedNumber() {
        return deviceUsedNumber;
    }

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

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setDeviceUsedNumber(int deviceUsedNumber) {
        this.deviceUsedNumber = deviceUsedNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLicenseModel(LicenseModel licenseModel) {
        this.licenseModel = licenseModel;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    /**
     * The text leaves out mac and shows the linked license through its own toString.
     */
    @Override
    public String toString() {
        return "Device{" +
                "id=" + id +
                ", licenseModel=" + licenseModel +
                ", model='" + model + '\'' +
                ", totalNumber=" + totalNumber +
                ", deviceUsedNumber=" + deviceUsedNumber +
                '}';
    }
}
