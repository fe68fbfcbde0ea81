/*
 * Stand-in for the ear thermometer's vendor library (not served): its commands. The vendor's bytes are in
 * no file; each command here is 0x55, a command byte, 0xAA.
 */
package cn.com.valberia.jar.eartemperture;

public class EarTemperatureCommands {
    public static final byte CHECK = 0x01, REQUEST = 0x02, NEXT = 0x03, REQUEST_ALL = 0x04, ACK = 0x05;

    private static byte[] command(byte code) {
        return new byte[]{0x55, code, (byte) 0xAA};
    }

    /** Handshake: is the thermometer there. */
    public static byte[] check() { return command(CHECK); }

    /** Send the newest reading. */
    public static byte[] request() { return command(REQUEST); }

    /** Go on after setting the time. */
    public static byte[] next() { return command(NEXT); }

    /** Send every stored reading. */
    public static byte[] requestAll() { return command(REQUEST_ALL); }

    /** Readings received. */
    public static byte[] ack() { return command(ACK); }
}
