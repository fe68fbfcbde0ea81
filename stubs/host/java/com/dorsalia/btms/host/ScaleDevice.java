/*
 * Stand-in for the body-fat scale, on Robolectric's Bluetooth shadows: it answers the GATT connection the
 * app's scale service opens to its address, and sends measurements as notifications in the frame layout
 * that the scale library stand-in (WBYService) decodes.
 */
package com.dorsalia.btms.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ScaleDevice {
    private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final Set<BluetoothGatt> answered = new HashSet<>();

    public ScaleDevice(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Accepts each GATT connection not yet answered. */
    public void answerConnections() {
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (answered.add(gatt)) {
                BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
                service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
                shadowOf(gatt).addDiscoverableService(service);
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                        BluetoothProfile.STATE_CONNECTED);
            }
        }
    }

    /**
     * One measurement: the weight while it settles, the stable weight, then the body composition
     * (bmi bfr sfr uvi rom bmr bm vwc bodyAge pp adc); without it, a weight-only frame with adc 0.
     */
    public void weigh(double kg, double[] composition) {
        int raw = (int) Math.round(kg * 10);
        notifyAll(ByteBuffer.allocate(4).put((byte) 0x01).putShort((short) (raw - 7)).put((byte) 1).array());
        notifyAll(ByteBuffer.allocate(4).put((byte) 0x02).putShort((short) raw).put((byte) 1).array());
        double[] c = composition != null ? composition : new double[11];
        ByteBuffer fat = ByteBuffer.allocate(21).put((byte) 0x03);
        tenths(fat, c[0]).tenths(fat, c[1]).tenths(fat, c[2]);
        fat.put((byte) c[3]);
        tenths(fat, c[4]);
        fat.putShort((short) c[5]);
        tenths(fat, c[6]).tenths(fat, c[7]);
        fat.put((byte) c[8]);
        tenths(fat, c[9]);
        fat.putShort((short) c[10]);
        notifyAll(fat.array());
    }

    private ScaleDevice tenths(ByteBuffer out, double value) {
        out.putShort((short) Math.round(value * 10));
        return this;
    }

    private void notifyAll(byte[] frame) {
        for (BluetoothGatt gatt : answered) {
            if (shadowOf(gatt).isClosed()) {
                continue;
            }
            BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
            notify.setValue(frame);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
    }
}
