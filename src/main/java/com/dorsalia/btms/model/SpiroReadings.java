/*
 * Groups test results for SpiroData's readings list, keeping device type, serial number, patient
 * id and a list of SpiroTestResult2. The fields use snake_case names with no @SerializedName, so
 * Gson writes them under exactly those names, and renaming a field changes its JSON key.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class SpiroReadings implements Serializable {

    @Expose
    private int device_type;
    @Expose
    private String serial_number;
    @Expose
    private List<SpiroTestResult2> testresult;
    @Expose
    private int patient_uid;

    public int getDevice_type() {
        return device_type;
    }

    /**
     * The accessors use the camel-case name PatientUid while the field is patient_uid. Gson
     * ignores accessors, so the key stays patient_uid.
     */
    public int getPatientUid() {
        return patient_uid;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public List<SpiroTestResult2> getTestresult() {
        return testresult;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setPatientUid(int patient_uid) {
        this.patient_uid = patient_uid;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public void setTestresult(List<SpiroTestResult2> testresult) {
        this.testresult = testresult;
    }

    @Override
    public String toString() {
        return "SpiroReadings{" + "device_type=" + device_type + ", serial_number='" + serial_number + '\'' + ", testresult=" + testresult + ", patient_uid=" + patient_uid + '}';
    }
}
