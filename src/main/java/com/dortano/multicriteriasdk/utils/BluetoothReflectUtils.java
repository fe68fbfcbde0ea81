/*
 * Calls BluetoothDevice pairing methods by reflection, looking them up on the class the caller
 * passes and invoking them on the given device; failed lookups or invocations propagate as the
 * declared Exception.
 */
package com.dortano.multicriteriasdk.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * BluetoothDevice's hidden pairing calls; setPin and setPairingPin are one call.
 */
public class BluetoothReflectUtils {
    public static boolean createBond(Class<?> cls, BluetoothDevice device) throws Exception {
        // getMethod finds public methods, inherited ones included, while the other helpers use
        // getDeclaredMethod, which only sees methods declared by cls itself.
        Method createBond = cls.getMethod("createBond");
        return (Boolean) createBond.invoke(device);
    }

    public static boolean setPin(Class<?> cls, BluetoothDevice device, String pin) throws Exception {
        Method setPin = cls.getDeclaredMethod("setPin", byte[].class);
        // The pin goes over as its bytes in the platform default charset.
        return (Boolean) setPin.invoke(device, new Object[]{pin.getBytes()});
    }

    public static boolean setPairingPin(Class<?> cls, BluetoothDevice device, String pin) throws Exception {
        return setPin(cls, device, pin);
    }

    public static void setPairingConfirmation(Class<?> cls, BluetoothDevice device, boolean confirm) throws Exception {
        Method setPairingConfirmation = cls.getDeclaredMethod("setPairingConfirmation", boolean.class);
        setPairingConfirmation.invoke(device, confirm);
    }
}
