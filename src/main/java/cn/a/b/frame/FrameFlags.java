/*
 * Static bit tests on single status bytes and on 7-byte frames; each frame test returns false for
 * null, a wrong length or a wrong header, then checks one bit of byte 4.
 */
package cn.a.b.frame;

public class FrameFlags {
    public static boolean isBit7Set(byte b) {
        // The byte is sign-extended before masking, so a negative byte such as (byte) 0x80 still
        // yields true.
        return (b & 0b10000000) == 0b10000000;
    }

    public static boolean isBit6Set(byte b) {
        return (b & 0b01000000) == 0b01000000;
    }

    public static boolean isBit5Set(byte b) {
        return (b & 0b00100000) == 0b00100000;
    }

    public static boolean isBit4Set(byte b) {
        return (b & 0b00010000) == 0b00010000;
    }

    // A valid frame is 7 bytes long, starts with header 0x88 and carries its flags in byte 4.
    public static boolean isFrameBit0Set(byte[] frame) {
        if (frame == null || frame.length != 7)
            return false;

        // The cast is required: 0b10001000 is the int 136, while frame[0] widens to -120, so
        // without it the header would never match.
        if (frame[0] != (byte) 0b10001000)
            return false;

        return (frame[4] & 0b00000001) == 0b00000001;
    }

    public static boolean isFrameBit1Set(byte[] frame) {
        if (frame == null || frame.length != 7)
            return false;

        if (frame[0] != (byte) 0b10001000)
            return false;

        return (frame[4] & 0b00000010) == 0b00000010;
    }

    public static boolean isFrameBit2Set(byte[] frame) {
        if (frame == null || frame.length != 7)
            return false;

        if (frame[0] != (byte) 0b10001000)
            return false;

        return (frame[4] & 0b00000100) == 0b00000100;
    }
}
