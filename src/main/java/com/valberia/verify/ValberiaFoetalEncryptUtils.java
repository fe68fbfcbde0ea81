/*
 * Loads a native library at class load, checks and zero-pads a Bluetooth address to seven bytes,
 * then passes it with both app keys to the native routine.
 */
package com.valberia.verify;

import android.text.TextUtils;

public class ValberiaFoetalEncryptUtils {

    static {
        System.loadLibrary("ValberiaFoetalEncrypt-1.0");
    }

    /**
     * @return -3：地址为空，-6：地址长度超过7，其余为本地库返回值
     */
    public int computeDeviceKey(byte[] librAppkey, byte[] androidAppkey, String bdAddress) {
        byte[] chBD = new byte[7];
        if (TextUtils.isEmpty(bdAddress)) {
            return -3;
        }
        // Uses the default charset, so the seven-byte limit counts encoded bytes.
        byte[] chTemp = bdAddress.getBytes();
        if (chTemp.length > 7) {
            return -6;
        }
        // 不足 7 字节时补零到 7 字节
        if (chTemp.length != 7) {
            if (chTemp.length < 7) {
                for (int i = 0; i < chTemp.length; i++) {
                    chBD[i] = chTemp[i];
                }
            }
            chTemp = chBD;
        }
        return getDeviceKey(librAppkey, androidAppkey, chTemp);
    }

    private native int getDeviceKey(byte[] librAppkey, byte[] androidAppkey, byte[] bdAddress);
}
