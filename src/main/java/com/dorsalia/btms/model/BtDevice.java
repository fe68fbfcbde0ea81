package com.dorsalia.btms.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device the page asks to connect: its type (Constants.DEVICE_TYPE_*), name and address, and whether it is connected.
 */
public class BtDevice extends BaseEntity {
    /**
     * Plain Gson also reads these serialized names from the page; objToJson writes the same keys
     * back as the device state.
     */
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("state")
    private boolean state;

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        // getDefaultAdapter is null on a tablet without Bluetooth; getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
