/*
 * Stand-in for the Aicare scale library's WBYService (vendor library, not served), on the real Android BLE
 * API. Started with the scale's address, it connects, turns on the notifications of the scale's first
 * notifying characteristic, decodes its frames and sends the library's broadcasts:
 * CONNECT_STATE_CHANGED (1 connected, 3 ready for the user, 0 disconnected), WEIGHT_DATA, FAT_DATA and
 * CONNECT_ERROR. The vendor's frame layout is in no file; this one is the stand-in's own:
 *   0x01|0x02, weight (uint16, big-endian), decimals          changing | stable weight
 *   0x03, bmi bfr sfr (uint16 x10), uvi (uint8), rom (uint16 x10), bmr (uint16), bm vwc (uint16 x10),
 *         bodyAge (uint8), pp (uint16 x10), adc (uint16)      body composition
 */
package aicare.net.cn.iweightlibrary.wby;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import aicare.net.cn.iweightlibrary.entity.BodyFatData;
import aicare.net.cn.iweightlibrary.entity.DecimalInfo;
import aicare.net.cn.iweightlibrary.entity.User;
import aicare.net.cn.iweightlibrary.entity.WeightData;

import java.nio.ByteBuffer;

public class WBYService extends Service {
    private static final String PREFIX = "aicare.net.cn.fatscale.";
    public static final String EXTRA_DEVICE_ADDRESS = PREFIX + "extra.DEVICE_ADDRESS";

    private final WBYBinder binder = new WBYBinder();
    private BluetoothGatt gatt;
    private String address;
    private boolean connected;

    public class WBYBinder extends Binder {
        public boolean isConnected() {
            return connected;
        }

        public void disconnect() {
            if (gatt != null) {
                gatt.disconnect();
            }
        }

        /** Writes the user to the scale's first writable characteristic. */
        public void syncUser(User user) {
            if (gatt == null) {
                return;
            }
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        characteristic.setValue(user.toBytes());
                        gatt.writeCharacteristic(characteristic);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String target = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        if (target != null && gatt == null) {
            address = target;
            gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, callback);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connected = false;
        super.onDestroy();
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                send(new Intent(PREFIX + "action.CONNECT_ERROR")
                        .putExtra(PREFIX + "extra.ERROR_MSG", "GATT status " + status)
                        .putExtra(PREFIX + "extra.ERROR_CODE", status));
                return;
            }
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            sendState(connected ? 1 : 0);
            if (connected) {
                g.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        g.setCharacteristicNotification(characteristic, true);
                        sendState(3);
                        return;
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            decode(characteristic.getValue());
        }
    };

    private void decode(byte[] frame) {
        ByteBuffer in = ByteBuffer.wrap(frame);
        int cmd = in.get();
        if (cmd == 0x01 || cmd == 0x02) {
            WeightData data = new WeightData(cmd, in.getShort() & 0xffff, new DecimalInfo(in.get()));
            send(new Intent(PREFIX + "action.WEIGHT_DATA").putExtra(PREFIX + "extra.WEIGHT_DATA", data));
        } else if (cmd == 0x03) {
            BodyFatData data = new BodyFatData(tenths(in), tenths(in), tenths(in), in.get() & 0xff, tenths(in),
                    in.getShort() & 0xffff, tenths(in), tenths(in), in.get() & 0xff, tenths(in), in.getShort() & 0xffff);
            send(new Intent(PREFIX + "action.FAT_DATA").putExtra(PREFIX + "extra.FAT_DATA", data)
                    .putExtra(PREFIX + "extra.IS_HISTORY", false));
        }
    }

    private static double tenths(ByteBuffer in) {
        return (in.getShort() & 0xffff) / 10.0;
    }

    private void sendState(int state) {
        send(new Intent(PREFIX + "action.CONNECT_STATE_CHANGED")
                .putExtra(PREFIX + "extra.CONNECT_STATE", state)
                .putExtra(EXTRA_DEVICE_ADDRESS, address));
    }

    private void send(Intent intent) {
        sendBroadcast(intent);
    }
}
