/*
 * Maps measureType and measureTime to INTEGER and model and mac to TEXT. Because StatisticalModel
 * holds a List of UploadData, the statisticalModel field is many-to-one: when both classes are
 * mapped, save() puts that model's id into this row's statisticalmodel_id if the model is already
 * saved.
 */
package com.ellelor.communication.base.statistical.model;

import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;

/**
 * One measurement point: its type, time (s), device model and mac.
 */
public class UploadData extends DataSupport {
    private int measureType;
    private long measureTime;
    private String model;
    private String mac;
    private StatisticalModel statisticalModel;

    public void setMeasureType(int measureType) { this.measureType = measureType; }
    public void setMeasureTime(long measureTime) { this.measureTime = measureTime; }
    public void setModel(String model) { this.model = model; }
    public void setMac(String mac) { this.mac = mac; }
    public void setStatisticalModel(StatisticalModel statisticalModel) { this.statisticalModel = statisticalModel; }
}
