/*
 * Holds one spirometry test result as parsed from a server JSON reply by Gson, with only getters,
 * setters and a debug toString. Every field is marked @Expose and its Java name is its JSON key,
 * so a Gson built with excludeFieldsWithoutExposeAnnotation, as RetrofitSingleton builds it, maps
 * each key onto the field of the same name. Numeric fields are primitives and stay 0 when a key is
 * missing, while actual_time is a Long and stays null.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 肺功能测试结果类
 *      用于Retrofit2响应API的Gson返回数据解析
 */

public class SpiroTestResult2 implements Serializable {

    @Expose
    private double fvc;
    /**
     * Gson reads int fields like this one with nextInt. A whole number such as 85 binds, but a
     * fractional value such as 85.5 throws and fails the whole parse. Double fields accept either
     * form.
     */
    @Expose
    private int fvc_pred;
    @Expose
    private double fev1;
    @Expose
    private int fev1_pred;
    @Expose
    private int fev1_over_fvc;
    @Expose
    private int fev1_over_fvc_pred;
    /**
     * If this class is parsed through LenientGsonConverterFactory, a double field such as this can
     * hold NaN when the server sends it, so test it with Double.isNaN, not ==.
     */
    @Expose
    private double fef_25_75;
    @Expose
    private int fef2575_pred;
    @Expose
    private double pef;
    @Expose
    private int pef_pred;
    /**
     * The severity codes are plain ints with no range check here, and an absent key reads as 0.
     */
    @Expose
    private int fvc_severity;
    @Expose
    private int fev1_severity;
    @Expose
    private int pef_severity;
    @Expose
    private double ev;
    @Expose
    private double ev_over_fvc;
    @Expose
    private double fet;
    @Expose
    private double fef25;
    @Expose
    private int fef25_pred;
    @Expose
    private double fef50;
    @Expose
    private int fef50_pred;
    @Expose
    private double fef75;
    @Expose
    private int fef75_pred;
    /**
     * Kept as one raw string; nothing in this class splits or parses it.
     */
    @Expose
    private String flow_data;//flow data
    /**
     * This is a boxed Long, so it is null rather than 0 when the reply omits the key.
     */
    @Expose
    private Long actual_time;//实际测试时间


    /**
     * Can return null, and unboxing the result into a long then throws NullPointerException.
     */
    public Long getActual_time() {
        return actual_time;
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

    public double getFef_25_75() {
        return fef_25_75;
    }

    public double getFet() {
        return fet;
    }

    public double getFev1() {
        return fev1;
    }

    public int getFev1_over_fvc() {
        return fev1_over_fvc;
    }

    public int getFev1_over_fvc_pred() {
        return fev1_over_fvc_pred;
    }

    public int getFev1_pred() {
        return fev1_pred;
    }

    public int getFev1_severity() {
        return fev1_severity;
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

    public void setActual_time(Long actual_time) {
        this.actual_time = actual_time;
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

    public void setFef_25_75(double fef_25_75) {
        this.fef_25_75 = fef_25_75;
    }

    public void setFet(double fet) {
        this.fet = fet;
    }

    public void setFev1(double fev1) {
        this.fev1 = fev1;
    }

    public void setFev1_over_fvc(int fev1_over_fvc) {
        this.fev1_over_fvc = fev1_over_fvc;
    }

    public void setFev1_over_fvc_pred(int fev1_over_fvc_pred) {
        this.fev1_over_fvc_pred = fev1_over_fvc_pred;
    }

    public void setFev1_pred(int fev1_pred) {
        this.fev1_pred = fev1_pred;
    }

    public void setFev1_severity(int fev1_severity) {
        this.fev1_severity = fev1_severity;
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

    /**
     * The debug text lists most fields but leaves out fef25, fef50 and fef75 and their predicted
     * values. It prints actual_time in quotes, so an absent time shows as 'null'.
     */
    @Override
    public String toString() {
        return "SpiroTestResult2{" +
                "fvc=" + fvc +
                ", fvc_pred=" + fvc_pred +
                ", fev1=" + fev1 +
                ", fev1_pred=" + fev1_pred +
                ", fev1_over_fvc=" + fev1_over_fvc +
                ", fev1_over_fvc_pred=" + fev1_over_fvc_pred +
                ", fef_25_75=" + fef_25_75 +
                ", fef2575_pred=" + fef2575_pred +
                ", pef=" + pef +
                ", pef_pred=" + pef_pred +
                ", fvc_severity=" + fvc_severity +
                ", fev1_severity=" + fev1_severity +
                ", pef_severity=" + pef_severity +
                ", ev=" + ev +
                ", ev_over_fvc=" + ev_over_fvc +
                ", fet=" + fet +
                ", flow_data='" + flow_data + '\'' +
                ", actual_time='" + actual_time + '\'' +
                '}';
    }

}
