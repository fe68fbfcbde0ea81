/*
 * Carries one spirometer upload as a Gson-mapped bean: a header of device, patient and request
 * fields, predicted reference values, and a list of Spiro3TestResultItem entries nested under the
 * "testresult" key. Each field's JSON key comes from its @SerializedName, so a Java field can be
 * renamed without changing the wire format, but editing an annotation string does change it.
 * @Expose only matters when Gson is built with excludeFieldsWithoutExposeAnnotation(), and every
 * field here carries it. Nothing is validated, and the setters are independent, so they may be
 * called in any order.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Datamodel for spirometer3 posting
 *
 */
public class Spiro3ReadingsData {

    /**
     * The strings and the list default to null, and under Gson's default settings null fields are
     * left out of the JSON entirely. Primitive fields are always written.
     */
    @Expose
    @SerializedName("app_deviceid")
    private String appDeviceId;
    @Expose
    @SerializedName("fef2575_pred")
    private double fef2575Pred;
    @Expose
    @SerializedName("fef25_pred")
    private double fef25Pred;
    @Expose
    @SerializedName("fef50_pred")
    private double fef50Pred;
    @Expose
    @SerializedName("fef75_pred")
    private double fef75Pred;
    /**
     * Unlike the other predicted values this one is an int. A JSON value such as 82.5 makes Gson's
     * int parsing throw rather than round, while 82 or 82.0 reads back as 82.
     */
    @Expose
    @SerializedName("fev1_over_fvc_pred")
    private int fev1OverFvcPred;
    @Expose
    @SerializedName("fev1_pred")
    private double fev1Pred;
    @Expose
    @SerializedName("fvc_pred")
    private double fvcPred;
    @Expose
    @SerializedName("md5")
    private String md5;
    /**
     * Because this is a primitive int, an unset patient is sent as "patient_id": 0 rather than
     * omitted. A missing key on input also leaves it at 0.
     */
    @Expose
    @SerializedName("patient_id")
    private int patientId;
    @Expose
    @SerializedName("pef_pred")
    private double pefPred;
    @Expose
    @SerializedName("serial_number")
    private String serialNumber;
    @Expose
    @SerializedName("sign")
    private String sign;
    @Expose
    @SerializedName("testmode")
    private String testmode;
    /**
     * The field holds the caller's list reference directly, and neither the getter nor the setter
     * copies it, so a change made through either reference shows in both.
     */
    @Expose
    @SerializedName("testresult")
    private List<Spiro3TestResultItem> testresult;
    @Expose
    @SerializedName("time")
    private String time;
    @Expose
    @SerializedName("token")
    private String token;

    public String getAppDeviceId() {
        return appDeviceId;
    }

    public double getFef2575Pred() {
        return fef2575Pred;
    }

    public double getFef25Pred() {
        return fef25Pred;
    }

    public double getFef50Pred() {
        return fef50Pred;
    }

    public double getFef75Pred() {
        return fef75Pred;
    }

    public int getFev1OverFvcPred() {
        return fev1OverFvcPred;
    }

    public double getFev1Pred() {
        return fev1Pred;
    }

    public double getFvcPred() {
        return fvcPred;
    }

    public String getMd5() {
        return md5;
    }

    public int getPatientId() {
        return patientId;
    }

    public double getPefPred() {
        return pefPred;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSign() {
        return sign;
    }

    public String getTestmode() {
        return testmode;
    }

    public List<Spiro3TestResultItem> getTestresult() {
        return testresult;
    }

    public String getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public void setAppDeviceId(String appDeviceId) {
        this.appDeviceId = appDeviceId;
    }

    public void setFef2575Pred(double fef2575Pred) {
        this.fef2575Pred = fef2575Pred;
    }

    public void setFef25Pred(double fef25Pred) {
        this.fef25Pred = fef25Pred;
    }

    public void setFef50Pred(double fef50Pred) {
        this.fef50Pred = fef50Pred;
    }

    public void setFef75Pred(double fef75Pred) {
        this.fef75Pred = fef75Pred;
    }

    public void setFev1OverFvcPred(int fev1OverFvcPred) {
        this.fev1OverFvcPred = fev1OverFvcPred;
    }

    public void setFev1Pred(double fev1Pred) {
        this.fev1Pred = fev1Pred;
    }

    public void setFvcPred(double fvcPred) {
        this.fvcPred = fvcPred;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public void setPefPred(double pefPred) {
        this.pefPred = pefPred;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTestmode(String testmode) {
        this.testmode = testmode;
    }

    public void setTestresult(List<Spiro3TestResultItem> testresult) {
        this.testresult = testresult;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
