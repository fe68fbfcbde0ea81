/*
 * Holder that PacketParser fills for each packet: cmd and subCmd arrive as unsigned 0–255 values,
 * and data is stored and returned as the same array, uncopied.
 */
package com.dortano.multicriteriasdk.msg.ble;

/**
 * One Maibobo packet: its command, sub-command and payload.
 */
public class PacketFrame {
    private final int cmd;
    private final int subCmd;
    private final byte[] data;

    public PacketFrame(int cmd, int subCmd, byte[] data) {
        this.cmd = cmd;
        this.subCmd = subCmd;
        this.data = data;
    }

    public int getCmd() {
        return cmd;
    }

    public int getSubCmd() {
        return subCmd;
    }

    public byte[] getData() {
        return data;
    }
}
