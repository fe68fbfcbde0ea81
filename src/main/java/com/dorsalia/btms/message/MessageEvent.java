package com.dorsalia.btms.message;

import com.dorsalia.btms.model.BtDevice;

/**
 * What a device driver posts on EventBus: "device_state" with the device, or "device_data" with a reading.
 */
public class MessageEvent {
    /**
     * type decides which field is filled: device for device_state, data for device_data, which
     * BaseMainActivity casts to HealthInfo.
     */
    private String type;
    private BtDevice device;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BtDevice getDevice() {
        return device;
    }

    public void setDevice(BtDevice device) {
        this.device = device;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
