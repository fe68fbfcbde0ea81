/*
 * Stores one spirometry result as plain mutable fields: measured values as doubles, predicted
 * values and severities as ints, and flow data, a test time and a code as strings. It has no Gson
 * annotations and does not implement Serializable, so Gson serialises it only under a
 * configuration that does not require @Expose. Each field is set independently through its setter,
 * and nothing derives one value from another. toString prints all twenty-six fields in declaration
 * order.
 */
package com.dorsalia.btms.model;

public class SpiroTestResult {
    /**
     * uid is a primitive int, so an unset record reports 0 rather than null.
     */
    private int uid;
    private double fvc;
    /**
     * Each *_pred field is an int while its measured partner is a double. Storing a computed
     * prediction therefore needs an explicit cast, which truncates toward zero: (int) 3.87 gives
     * 3, and (int) -0.5 gives 0.
     */
    private int fvc_pred;
    private double fev1;
    private int fev1_pred;
    /**
     * fev1fvc holds an int, while ev_over_fvc below holds a double. Passing 79.6 to setFev1fvc
     * needs a cast and stores 79, whereas setEv_over_fvc keeps 79.6.
     */
    private int fev1fvc;
    private int fev1fvc_pred;
    private double fef2575;
    private int fef2575_pred;
    private double fef25;
    private int fef25_pred;
    private double fef50;
    private int fef50_pred;
    private double fef75;
    private int fef75_pred;
    private double pef;
    private int pef_pred;
    /**
     * The severity fields accept any int. No range or meaning is enforced here, and 0 is also
     * their default when never set.
     */
    private int fvc_severity;
    private int fev1_severity;
    private int pef_severity;
    /**
     * ev and ev_over_fvc are stored independently, and setting ev does not update ev_over_fvc. The
     * two can therefore disagree unless the caller sets both.
     */
    private double ev;
    private double ev_over_fvc;
    private double fet;
    /**
     * flow_data is an opaque string that this class never parses. toString prints it in full
     * inside quotes, so a long payload produces a long output string.
     */
    private String flow_data;
    /**
     * testTime is kept as a plain string with no format check, so any text is accepted.
     */
    private String testTime;
    private String code;

    public String getCode() {
        return code;
    }

    public double getEv() {
        return ev;
    }

    public double getEv_over_fvc() {
        return ev_over_fvc;
    }

    public double getFef25() {
        return fef25;
    }

    public double getFef2575() {
        return fef2575;
    }

    public int getFef2575_pred() {
        return fef2575_pred;
    }

    public int getFef25_pred() {
        return fef25_pred;
    }

    public double getFef50() {
        return fef50;
    }

    public int getFef50_pred() {
        return fef50_pred;
    }

    public double getFef75() {
        return fef75;
    }

    public int getFef75_pred() {
        return fef75_pred;
    }

    public double getFet() {
        return fet;
    }

    public double getFev1() {
        return fev1;
    }

    public int getFev1_pred() {
        return fev1_pred;
    }

    public int getFev1_severity() {
        return fev1_severity;
    }

    public int getFev1fvc() {
        return fev1fvc;
    }

    public int getFev1fvc_pred() {
        return fev1fvc_pred;
    }

    public String getFlow_data() {
        return flow_data;
    }

    public double getFvc() {
        return fvc;
    }

    public int getFvc_pred() {
        return fvc_pred;
    }

    public int getFvc_severity() {
        return fvc_severity;
    }

    public double getPef() {
        return pef;
    }

    public int getPef_pred() {
        return pef_pred;
    }

    public int getPef_severity() {
        return pef_severity;
    }

    public String getTestTime() {
        return testTime;
    }

    public int getUid() {
        return uid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEv(double ev) {
        this.ev = ev;
    }

    public void setEv_over_fvc(double ev_over_fvc) {
        this.ev_over_fvc = ev_over_fvc;
    }

    public void setFef25(double fef25) {
        this.fef25 = fef25;
    }

    public void setFef2575(double fef2575) {
        this.fef2575 = fef2575;
    }

    public void setFef2575_pred(int fef2575_pred) {
        this.fef2575_pred = fef2575_pred;
    }

    public void setFef25_pred(int fef25_pred) {
        this.fef25_pred = fef25_pred;
    }

    public void setFef50(double fef50) {
        this.fef50 = fef50;
    }

    public void setFef50_pred(int fef50_pred) {
        this.fef50_pred = fef50_pred;
    }

    public void setFef75(double fef75) {
        this.fef75 = fef75;
    }

    public void setFef75_pred(int fef75_pred) {
        this.fef75_pred = fef75_pred;
    }

    public void setFet(double fet) {
        this.fet = fet;
    }

    public void setFev1(double fev1) {
        this.fev1 = fev1;
    }

    public void setFev1_pred(int fev1_pred) {
        this.fev1_pred = fev1_pred;
    }

    public void setFev1_severity(int fev1_severity) {
        this.fev1_severity = fev1_severity;
    }

    public void setFev1fvc(int fev1fvc) {
        this.fev1fvc = fev1fvc;
    }

    public void setFev1fvc_pred(int fev1fvc_pred) {
        this.fev1fvc_pred = fev1fvc_pred;
    }

    public void setFlow_data(String flow_data) {
        this.flow_data = flow_data;
    }

    public void setFvc(double fvc) {
        this.fvc = fvc;
    }

    public void setFvc_pred(int fvc_pred) {
        this.fvc_pred = fvc_pred;
    }

    public void setFvc_severity(int fvc_severity) {
        this.fvc_severity = fvc_severity;
    }

    public void setPef(double pef) {
        this.pef = pef;
    }

    public void setPef_pred(int pef_pred) {
        this.pef_pred = pef_pred;
    }

    public void setPef_severity(int pef_severity) {
        this.pef_severity = pef_severity;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Builds the result by concatenating every field. Doubles print through Double.toString,
        // so 0.1 appears as 0.1 and an unset double as 0.0, and null strings print as 'null'
        // inside the quotes.
        return "SpiroTestResult{" +
                "uid=" + uid +
                ", fvc=" + fvc +
                ", fvc_pred=" + fvc_pred +
                ", fev1=" + fev1 +
                ", fev1_pred=" + fev1_pred +
                ", fev1fvc=" + fev1fvc +
                ", fev1fvc_pred=" + fev1fvc_pred +
                ", fef2575=" + fef2575 +
                ", fef2575_pred=" + fef2575_pred +
                ", fef25=" + fef25 +
                ", fef25_pred=" + fef25_pred +
                ", fef50=" + fef50 +
                ", fef50_pred=" + fef50_pred +
                ", fef75=" + fef75 +
                ", fef75_pred=" + fef75_pred +
                ", pef=" + pef +
                ", pef_pred=" + pef_pred +
                ", fvc_severity=" + fvc_severity +
                ", fev1_severity=" + fev1_severity +
                ", pef_severity=" + pef_severity +
                ", ev=" + ev +
                ", ev_over_fvc=" + ev_over_fvc +
                ", fet=" + fet +
                ", flow_data='" + flow_data + '\'' +
                ", testTime='" + testTime + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
