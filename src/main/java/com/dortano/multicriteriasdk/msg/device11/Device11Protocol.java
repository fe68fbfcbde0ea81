package com.dortano.multicriteriasdk.msg.device11;

import android.content.Context;

import com.dortano.SdkResources;
import com.dortano.multicriteriasdk.MultiCriteriaSdk;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataGPrint;
import com.dortano.multicriteriasdk.connection.CommandSender;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnFrameHandler;

/**
 * Type 11 label printer. It keeps the link the device connected on, the only way to the printer; a status
 * frame (kind 0x05) says at [4] whether the last print succeeded (1) or failed (0).
 */
public class Device11Protocol extends SnFrameHandler {
    private CommandSender connection;

    public Device11Protocol(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    protected void onConnected(CommandSender connection) {
        // Kept for sending to the printer; decode does not use it.
        this.connection = connection;
    }

    @Override
    protected DeviceDetectionData decode(byte[] frame) {
        // Kind 0x05 is the status frame; 5 bytes reach the result at [4].
        if (frame[0] < 5 || frame[3] != 0x05) {
            return null;
        }
        // Any value but 1 counts as a failed print.
        boolean printed = frame[4] == 1;
        SnDataGPrint status = new SnDataGPrint();
        status.setStatus(printed);
        // The message comes from the SDK's localised strings.
        status.setMsg(MultiCriteriaSdk.getString(printed ? SdkResources.StringIds.print_success : SdkResources.StringIds.print_fail));
        status.setMac(device.getMac());
        DeviceDetectionData reading = new DeviceDetectionData();
        reading.setSnDataGPrint(status);
        return reading;
    }
}
