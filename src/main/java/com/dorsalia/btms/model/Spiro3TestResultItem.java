/*
 * Describes one test inside a Spiro3ReadingsData upload as a flat Gson bean. It holds measured
 * values as doubles, several int codes, a long timestamp and several string payloads. Each
 * @SerializedName fixes its JSON key, so the Java names can change without affecting the format.
 * The class declares no constructor, so Gson and callers start from defaults of 0, 0.0 and null
 * and fill fields through the setters in any order. No setter checks its value.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Spiro3TestResultItem {
    /**
     * This is a long rather than an int, so JSON integers above 2147483647 decode without
     * overflow. A fractional JSON number here still makes Gson's parsing fail.
     */
    @Expose
    @SerializedName("actual_time")
    private long actualTime;
    @Expose
    @SerializedName("at")
    private String at;
    /**
     * As with the other int fields, a non-integral JSON number such as 1.5 causes a parse
     * exception, while 1.0 is accepted as 1.
     */
    @Expose
    @SerializedName("direction")
    private int direction;
    @Expose
    @SerializedName("fef25")
    private double fef25;
    @Expose
    @SerializedName("fef2575")
    private double fef2575;
    @Expose
    @SerializedName("fef50")
    private double fef50;
    @Expose
    @SerializedName("fef75")
    private double fef75;
    @Expose
    @SerializedName("fet")
    private double fet;
    @Expose
    @SerializedName("fev1")
    private double fev1;
    /**
     * The three severity fields are plain ints with no range check. Any integer the sender
     * supplies is kept unchanged, and an absent key reads as 0.
     */
    @Expose
    @SerializedName("fev1_severity")
    private int fev1Severity;
    @Expose
    @SerializedName("fev2")
    private double fev2;
    @Expose
    @SerializedName("fev3")
    private double fev3;
    @Expose
    @SerializedName("fev6")
    private double fev6;
    @Expose
    @SerializedName("fiv1")
    private double fiv1;
    @Expose
    @SerializedName("fivc")
    private double fivc;
    /**
     * The flow payloads and raw_points are kept as opaque strings, and this class never parses or
     * splits them. Any structure inside them is the concern of whoever writes or reads them.
     */
    @Expose
    @SerializedName("flow_data_in")
    private String flowDataIn;
    @Expose
    @SerializedName("flow_data_out")
    private String flowDataOut;
    @Expose
    @SerializedName("fvc")
    private double fvc;
    @Expose
    @SerializedName("fvc_severity")
    private int fvcSeverity;
    /**
     * gid and igt are held as strings with no format check. An absent key leaves them null, and
     * Gson's default output then omits them.
     */
    @Expose
    @SerializedName("gid")
    private String gid;
    @Expose
    @SerializedName("igt")
    private String igt;
    /**
     * packet_index is a primitive int, so it is always serialised, as 0 when never set, and it
     * cannot express "absent" on output.
     */
    @Expose
    @SerializedName("packet_index")
    private int packetIndex;
    @Expose
    @SerializedName("pef")
    private double pef;
    @Expose
    @SerializedName("pef_severity")
    private int pefSeverity;
    @Expose
    @SerializedName("pif")
    private double pif;
    @Expose
    @SerializedName("raw_points")
    private String rawPoints;
    /**
     * status is an int code, and no accepted range is enforced here. Because 0 is both the default
     * and a value a sender may send, the two cannot be told apart.
     */
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("vexp")
    private double vexp;

    /**
     * The accessors return fields exactly as stored, and nothing in the class computes or derives
     * one value from another.
     */
    public long getActualTime() {
        return actualTime;
    }

    public String getAt() {
        return at;
    }

    public int getDirection() {
        return direction;
    }

    public double getFef25() {
        return fef25;
    }

    public double getFef2575() {
        return fef2575;
    }

    public double getFef50() {
        return fef50;
    }

    public double getFef75() {
        return fef75;
    }

    public double getFet() {
        return fet;
    }

    public double getFev1() {
        return fev1;
    }

    public int getFev1Severity() {
        return fev1Severity;
    }

    public double getFev2() {
        return fev2;
    }

    public double getFev3() {
        return fev3;
    }

    public double getFev6() {
        return fev6;
    }

    public double getFiv1() {
        return fiv1;
    }

    public double getFivc() {
        return fivc;
    }

    public String getFlowDataIn() {
        return flowDataIn;
    }

    public String getFlowDataOut() {
        return flowDataOut;
    }

    public double getFvc() {
        return fvc;
    }

    public int getFvcSeverity() {
        return fvcSeverity;
    }

    public String getGid() {
        return gid;
    }

    public String getIgt() {
        return igt;
    }

    public int getPacketIndex() {
        return packetIndex;
    }

    public double getPef() {
        return pef;
    }

    public int getPefSeverity() {
        return pefSeverity;
    }

    public double getPif() {
        return pif;
    }

    public String getRawPoints() {
        return rawPoints;
    }

    public int getStatus() {
        return status;
    }

    public double getVexp() {
        return vexp;
    }

    public void setActualTime(long actualTime) {
        this.actualTime = actualTime;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setFef25(double fef25) {
        this.fef25 = fef25;
    }

    public void setFef2575(double fef2575) {
        this.fef2575 = fef2575;
    }

    public void setFef50(double fef50) {
        this.fef50 = fef50;
    }

    public void setFef75(double fef75) {
        this.fef75 = fef75;
    }

    public void setFet(double fet) {
        this.fet = fet;
    }

    public void setFev1(double fev1) {
        this.fev1 = fev1;
    }

    public void setFev1Severity(int fev1Severity) {
        this.fev1Severity = fev1Severity;
    }

    public void setFev2(double fev2) {
        this.fev2 = fev2;
    }

    public void setFev3(double fev3) {
        this.fev3 = fev3;
    }

    public void setFev6(double fev6) {
        this.fev6 = fev6;
    }

    public void setFiv1(double fiv1) {
        this.fiv1 = fiv1;
    }

    public void setFivc(double fivc) {
        this.fivc = fivc;
    }

    public void setFlowDataIn(String flowDataIn) {
        this.flowDataIn = flowDataIn;
    }

    public void setFlowDataOut(String flowDataOut) {
        this.flowDataOut = flowDataOut;
    }

    public void setFvc(double fvc) {
        this.fvc = fvc;
    }

    public void setFvcSeverity(int fvcSeverity) {
        this.fvcSeverity = fvcSeverity;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setIgt(String igt) {
        this.igt = igt;
    }

    public void setPacketIndex(int packetIndex) {
        this.packetIndex = packetIndex;
    }

    public void setPef(double pef) {
        this.pef = pef;
    }

    public void setPefSeverity(int pefSeverity) {
        this.pefSeverity = pefSeverity;
    }

    public void setPif(double pif) {
        this.pif = pif;
    }

    public void setRawPoints(String rawPoints) {
        this.rawPoints = rawPoints;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVexp(double vexp) {
        this.vexp = vexp;
    }

}
