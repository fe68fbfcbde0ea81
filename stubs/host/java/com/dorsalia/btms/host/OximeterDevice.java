/*
 * Stand-in for the pulse oximeter, on Robolectric's Bluetooth shadows: it answers the GATT connection the
 * Valberia SDK opens, reads the commands the SDK writes (the BleCommandFactory stand-in's frames) and
 * answers them with the device packets BleStandardDevice parses: 0xF1 name, 0xF2 version, 0xEB 0x01
 * readings while the realtime stream runs (again on each keep-alive), and 0xEB 0x7F when it stops.
 * It never sends the authentication challenge (0xFE 0x09).
 */
package com.dorsalia.btms.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.valberia.b.a.a.BleCommandFactory;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class OximeterDevice {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final int VERSION = 11;

    private final BluetoothDevice device;
    private final Set<BluetoothGatt> answered = new HashSet<>();
    private BluetoothGatt gatt;
    private boolean streaming;
    private int spo2;
    private int pulseRate;
    private int pi;

    public OximeterDevice(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Accepts each GATT connection not yet answered. */
    public synchronized void answerConnections() {
        for (BluetoothGatt candidate : shadowOf(device).getBluetoothGatts()) {
            if (answered.add(candidate)) {
                gatt = candidate;
                streaming = false;
                BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
                service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                    @Override
                    public boolean setValue(byte[] value) {
                        command(value);
                        return super.setValue(value);
                    }
                });
                shadowOf(candidate).addDiscoverableService(service);
                shadowOf(candidate).getGattCallback().onConnectionStateChange(candidate, BluetoothGatt.GATT_SUCCESS,
                        BluetoothProfile.STATE_CONNECTED);
            }
        }
    }

    /** What the finger reads now: SpO2 (%), pulse rate (bpm) and PI; all 0 with the finger out. */
    public synchronized void read(int spo2, int pulseRate, int pi) {
        this.spo2 = spo2;
        this.pulseRate = pulseRate;
        this.pi = pi;
        if (streaming) {
            sendReading();
        }
    }

    private synchronized void command(byte[] frame) {
        if (frame.length < 3 || (frame[0] & 0xFF) != BleCommandFactory.HEADER) {
            return;
        }
        switch (frame[1]) {
            case BleCommandFactory.HANDSHAKE:
                byte[] name = new byte[10];
                name[0] = (byte) 0xF1;
                System.arraycopy("SpO2-OXI".getBytes(StandardCharsets.US_ASCII), 0, name, 1, 8);
                send(name);
                break;
            case BleCommandFactory.VERSION:
                send(new byte[]{(byte) 0xF2, 0, 0, 0, 0, 0, VERSION, 0});
                break;
            case BleCommandFactory.REALTIME:
                streaming = frame[2] == 1;
                if (streaming) {
                    sendReading();
                } else if (frame[2] == 127) {
                    send(new byte[]{(byte) 0xEB, 0x7F, 0});
                }
                break;
            case BleCommandFactory.KEEP_ALIVE:
                if (streaming) {
                    sendReading();
                }
                break;
            default:
                break;
        }
    }

    /** 0xEB 0x01: flag and the high bit of the pulse rate, pulse rate, SpO2, PI in two 7-bit parts, checksum. */
    private void sendReading() {
        byte[] packet = {(byte) 0xEB, 0x01, (byte) (((pulseRate >> 7) & 1) << 1), (byte) (pulseRate & 0x7F),
                (byte) (spo2 & 0x7F), (byte) (pi & 0x7F), (byte) ((pi >> 7) & 0x7F), 0};
        int sum = 0;
        for (int i = 0; i < packet.length - 1; i++) {
            sum += packet[i] & 0xFF;
        }
        packet[7] = (byte) (sum & 0x7F);
        send(packet);
    }

    private void send(byte[] packet) {
        if (gatt == null || shadowOf(gatt).isClosed()) {
            return;
        }
        BluetoothGattService service = gatt.getService(SERVICE);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
        notify.setValue(packet);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }
}
