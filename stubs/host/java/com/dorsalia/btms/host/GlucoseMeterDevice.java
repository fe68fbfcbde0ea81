/*
 * Stand-in for the WlOne glucose meter, on Robolectric's Bluetooth shadows: it advertises to running
 * scans, answers the GATT connection (service ffe0, notify ffe1) and sends a reading as the SN frame that
 * the Dortano SDK's EakaDataHandler reads: 'S' 'N', length, two bytes, kind 0x04, seven bytes of which the
 * last two are mmol/L in tenths, checksum.
 */
package com.dorsalia.btms.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GlucoseMeterDevice {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final Set<BluetoothGatt> answered = new HashSet<>();
    private BluetoothGatt gatt;

    public GlucoseMeterDevice(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("WlOne");
    }

    /** Advertises once to each running scan. */
    public void advertise() {
        byte[] name = "WlOne".getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, System.nanoTime());
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Accepts each GATT connection not yet answered. */
    public void answerConnections() {
        for (BluetoothGatt candidate : shadowOf(device).getBluetoothGatts()) {
            if (answered.add(candidate)) {
                gatt = candidate;
                BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(notify);
                shadowOf(candidate).allowCharacteristicNotification(notify);
                shadowOf(candidate).addDiscoverableService(service);
                shadowOf(candidate).getGattCallback().onConnectionStateChange(candidate, BluetoothGatt.GATT_SUCCESS,
                        BluetoothProfile.STATE_CONNECTED);
            }
        }
    }

    /** A measurement of mmol/L. */
    public void measure(double mmolPerLitre) {
        int tenths = (int) Math.round(mmolPerLitre * 10);
        byte[] body = {11, 0, 0, 0x04, 0, 0, 0, 0, 0, (byte) (tenths >> 8), (byte) tenths};
        byte sum = 0;
        for (byte b : body) {
            sum += b;
        }
        byte[] frame = new byte[body.length + 3];
        frame[0] = 'S';
        frame[1] = 'N';
        System.arraycopy(body, 0, frame, 2, body.length);
        frame[frame.length - 1] = sum;
        if (gatt != null && !shadowOf(gatt).isClosed()) {
            BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
            notify.setValue(frame);
            // The frame is delivered whether or not the app enabled notifications by writing the
            // CCCD. A real BLE peripheral notifies only after that descriptor is written.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
    }
}
