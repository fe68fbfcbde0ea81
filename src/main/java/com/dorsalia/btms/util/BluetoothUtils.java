/*
 * Provides conversion helpers for Bluetooth data: byte arrays to and from lowercase hex text, MAC
 * addresses with and without colons, and device names to the device-type codes defined in
 * Constants.
 */
package com.dorsalia.btms.util;

import android.text.TextUtils;

import com.dorsalia.btms.common.Constants;

public class BluetoothUtils {
    /**
     * 字节数组转十六进制字符串
     */
    public static String bytesToHexString(byte[] bArray) {
        StringBuilder sb = new StringBuilder("");
        if (bArray == null || bArray.length <= 0) {
            return null;
        }
        for (int i = 0; i < bArray.length; i++) {
            int v = bArray[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] getHexBytes(String res) {
        int m = 0, n = 0;
        int b = res.length() / 2;
        char[] chars = res.toCharArray();
        String[] hex = new String[b];
        byte[] bytes = new byte[b];
        for (int i = 0; i < bytes.length; i++) {
            n = i * 2 + 1;
            m = i * 2;
            hex[i] = "" + chars[m] + chars[n];
            bytes[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        return bytes;
    }

    /**
     * 转换mac地址格式：有冒号则去掉冒号，否则每两位插入冒号
     */
    public static String getMac(String mac) {
        if (TextUtils.isEmpty(mac))
            return null;
        if (mac.contains(":")) {
            return mac.replace(":", "");
        } else {
            String[] mData = new String[6];
            for (int i = 0; i <= 5; i++) {
                mData[i] = mac.substring(i * 2, i * 2 + 2);
            }
            StringBuilder sb = new StringBuilder(mData[0]);
            for (int j = 1; j < mData.length; j++) {
                sb.append(":").append(mData[j]);
            }
            return sb.toString();
        }
    }

    /**
     * 根据设备名称获取设备类型，未匹配时返回 0
     */
    public static int getType(String name) {
        // Exact names are tested before prefixes and the first match wins, so the order matters
        // for any name that fits more than one rule.
        int type = 0;
        if (TextUtils.isEmpty(name))
            return type;
        if (Constants.DEVICE_NAME_XYJ.equals(name)) {
            type = Constants.DEVICE_TYPE_BLOOD_PRESSURE;
        } else if (Constants.DEVICE_NAME_TZZ.equals(name)) {
            type = Constants.DEVICE_TYPE_WEIGHT_SCALE;
        } else if (name.startsWith(Constants.DEVICE_NAME_XYY_PREFIX)) {
            type = Constants.DEVICE_TYPE_OXYGEN_SATURATION;
        } else if (name.equals(Constants.DEVICE_NAME_SNXTY)) {
            type = Constants.DEVICE_TYPE_BLOOD_SUGAR;
        } else if (name.startsWith(Constants.DEVICE_NAME_NEW_SPIRO)) {
            type = Constants.DEVICE_TYPE_NEW_SPIRO;
        } else if (name.startsWith(Constants.DEVICE_NAME_STETHOSCOPE)) {
            type = Constants.DEVICE_TYPE_STETHOSCOPE;
        }


        return type;
    }

}
