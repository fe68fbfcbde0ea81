/*
 * Turns a byte stream into frames one byte per call and hands each checksum-valid frame to the
 * decoder given to its constructor. A frame is 'S', 'N', a length byte, the rest of the body and
 * one checksum byte. State, buffer and position persist across calls, so a frame may arrive split
 * over several notifications. The static helpers join a big-endian byte pair into a scaled reading
 * for decoders to use.
 */
package com.dortano.multicriteriasdk.msg;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.connection.DeviceHandler;

import java.text.DecimalFormat;

/**
 * 逐字节解析以 'S''N' 开头、带长度和校验和的数据帧。
 */
public class FrameParser {
    private final int frameSize = 200;

    /**
     * Holds the length byte and the body; since only signed length bytes of 4 or more are
     * accepted, at most 127 slots are written.
     */
    private byte[] buffer = new byte[frameSize];
    private int position = 0;
    private ParseState state = ParseState.SYN_FE;
    private DeviceHandler legacyProtocol;
    private BaseBleDevice protocol;
    private final String tag = FrameParser.class.getSimpleName();


    public FrameParser(DeviceHandler legacyProtocol) {
        this.legacyProtocol = legacyProtocol;
    }

    public FrameParser(BaseBleDevice protocol) {
        this.protocol = protocol;
    }

    /**
     * Sums in a byte, so only the low eight bits survive, e.g. 0xF0 + 0x20 gives 0x10.
     */
    private byte checksum(byte[] frame, int start, int size) {
        byte result = 0;

        for (int i = start; i < (start + size); i++) result += frame[i];

        return result;
    }

    /**
     * Value is msb*256+lsb divided by 100, e.g. 0x04, 0xD2 gives 1234 and so 12.34.
     */
    public static float decodeHundredths(int msb, int lsb) {
        return (float) Math.round((msb << 8) + lsb) / 100.0f;
    }

    public static float decodeTenths(int msb, int lsb) {
        return (float) Math.round((msb << 8) + lsb) / 10.0f;
    }


    /**
     * floatingBits 0 gives the raw integer, 1 to 3 divide by 10, 100 or 1000 and print that many
     * decimals, and any other value counts as 1; 0x04, 0xD2 with 2 gives "12.34" in the default
     * locale's format.
     */
    public static  String formatValue(int msb, int lsb, int floatingBits) {
        DecimalFormat df;
        int value = Math.round((msb << 8) + lsb);
        int base;
        switch (floatingBits) {
            case 0:
                return String.valueOf(value);
            case 1:
                df = new DecimalFormat("0.0");
                base = 10;
                break;
            case 2:
                df = new DecimalFormat("0.00");
                base = 100;
                break;
            case 3:
                df = new DecimalFormat("0.000");
                base = 1000;
                break;
            default:
                df = new DecimalFormat("0.0");
                base = 10;
        }
        double dValue = (double) value;
        return df.format(dValue / base);
    }

    private enum ParseState {
        SYN_FE, SYN_VR, LEN, PBODY, CHKSUM
    }

    /**
     * The length byte counts itself, so it must equal the number of bytes stored; each constructor
     * sets only one of the two decoders.
     */
    private DeviceDetectionData dispatchFrame(byte[] frame, int frameSize) {
        int length = frame[0];
        if ((byte) frameSize != length) return null; // length not match, unknown packet

        if (protocol != null) {
            return protocol.decodeData(frame);
        } else if (legacyProtocol != null) {
            return legacyProtocol.parse(frame);
        } else {
            return null;
        }
    }

    public DeviceDetectionData parseByte(byte data) {
        switch (state) {
            case SYN_FE:
                if (data == 'S') state = ParseState.SYN_VR;
                else return null;
                break;
            case SYN_VR:
                if (data == 'N') state = ParseState.LEN;
                else {
                    state = ParseState.SYN_FE;
                    return null;
                }
                break;
            case LEN:
                // Signed comparison: bytes 0x80 and up are negative and are rejected along with 0
                // to 3, and parsing restarts at 'S'.
                if (data >= 4) {
                    position = 0;
                    buffer[position++] = data;
                    state = ParseState.PBODY;
                } else {
                    state = ParseState.SYN_FE;
                    return null;
                }
                break;
           case PBODY:
                buffer[position++] = data;
                // Example: length 6 sits in slot 0, five more bytes bring position to 6, and the
                // next byte is taken as the checksum.
                if (position >= buffer[0]) state = ParseState.CHKSUM;
                else return null;
                break;
            case CHKSUM:
                state = ParseState.SYN_FE;

                if (data != checksum(buffer, 0, position)) {
                    return null;
                }
                return dispatchFrame(buffer, position);
        }
        return null;
    }
}
