/*
 * Enumerates device chip models, each carrying a byte payload and a display label; toString
 * returns that label rather than the constant name.
 */
package cn.a.b.device;

import androidx.annotation.NonNull;

public enum DeviceType {

    CH9140(new byte[]{}, ""),
    CH9141(new byte[]{}, ""),
    CH9143(new byte[]{}, ""),
    UNKNOWN(new byte[]{}, "UNKNOWN"),

    ;

    private byte[] payload;
    private String label;

    DeviceType(byte[] payload, String label) {
        this.payload = payload;
        this.label = label;
    }

    @NonNull
    @Override
    public String toString() {
        return label;
    }
}
