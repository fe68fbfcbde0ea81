/*
 * Stand-in for the Mintti stethoscope, on Robolectric's Bluetooth shadows. In normal mode it offers the
 * audio (0003), notify (0004), heart-rate (0005), control (0007), mode (0008), battery (2A19) and buttonless
 * DFU (0006) characteristics; in DFU mode, a Secure DFU control point and packet characteristic that take an
 * init packet and an image in objects and answer SELECT, CREATE, SET PRN, CRC, EXECUTE and RESET; the
 * made-up init packet starts with the image size (4 bytes, little-endian), and once that much of the image
 * is executed the device takes it and restarts in normal mode. It
 * answers from its own radio thread, after the request, as a device does; it advertises when asked.
 */
package com.dorsalia.btms.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.CRC32;

public class StethoscopeDevice {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID DFU_CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    private static final UUID DFU_PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final int MAX_OBJECT = 256;
    private static final int SAMPLE_RATE = 4000;

    private final BluetoothDevice device;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final Set<BluetoothGatt> answered = new HashSet<>();
    private volatile BluetoothGatt gatt;
    private volatile boolean dfuMode;
    private int battery = 87;
    private int sequence;
    private double phase;
    /** The last heart rate the app wrote back; -1 before any. */
    public volatile int heartRateShown = -1;
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int objectType;
    private int executed;
    /** The image executed by the last complete update. */
    public volatile byte[] firmware;

    public StethoscopeDevice(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("Mintti-Smartho");
    }

    /** A characteristic that hears what the app writes to it. */
    private class Inbox extends BluetoothGattCharacteristic {
        private final Consumer<byte[]> handler;
        private boolean answering;

        Inbox(int uuid, int properties, Consumer<byte[]> handler) {
            this(uuid(uuid), properties, handler);
        }

        Inbox(UUID uuid, int properties, Consumer<byte[]> handler) {
            super(uuid, properties, PERMISSION_READ | PERMISSION_WRITE);
            this.handler = handler;
            if ((properties & (PROPERTY_NOTIFY | PROPERTY_INDICATE)) != 0) {
                addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
        }

        @Override
        public boolean setValue(byte[] value) {
            boolean set = super.setValue(value);
            if (!answering && handler != null) {
                handler.accept(value.clone());
            }
            return set;
        }

        @Override
        public boolean setValue(int value, int formatType, int offset) {
            boolean set = super.setValue(value, formatType, offset);
            if (!answering && handler != null) {
                handler.accept(getValue().clone());
            }
            return set;
        }
    }

    /** A CCCD whose write the device confirms once more from its radio, a moment after the request. */
    private class ConfirmedConfig extends BluetoothGattDescriptor {
        ConfirmedConfig() {
            super(CCCD, PERMISSION_WRITE);
        }

        @Override
        public boolean setValue(byte[] value) {
            boolean set = super.setValue(value);
            radio.schedule(() -> {
                BluetoothGatt g = gatt;
                if (g != null) {
                    callback().onDescriptorWrite(g, this, BluetoothGatt.GATT_SUCCESS);
                }
            }, 50, TimeUnit.MILLISECONDS);
            return set;
        }
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortId));
    }

    private BluetoothGattCallback callback() {
        return shadowOf(gatt).getGattCallback();
    }

    private BluetoothGattService normalService() {
        BluetoothGattService service = new BluetoothGattService(uuid(0x0001), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new Inbox(0x0003, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null));
        Inbox notify = new Inbox(0x0004, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        notify.getDescriptors().clear();
        // any message on 0004 confirms the connection parameters
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                if (value[0] != 0) {
                    answer(notify, new byte[]{0x01});
                }
                return super.setValue(value);
            }
        });
        service.addCharacteristic(notify);
        service.addCharacteristic(new Inbox(0x0005, BluetoothGattCharacteristic.PROPERTY_WRITE, v -> heartRateShown = v[0] & 0xFF));
        service.addCharacteristic(new Inbox(0x0007, BluetoothGattCharacteristic.PROPERTY_WRITE, null));
        Inbox[] mode = new Inbox[1];
        mode[0] = new Inbox(0x0008, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                v -> answer(mode[0], new byte[]{v[0]}));
        service.addCharacteristic(mode[0]);
        Inbox level = new Inbox(0x2A19, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        level.answering = true;
        level.setValue(new byte[]{(byte) battery});
        level.answering = false;
        service.addCharacteristic(level);
        Inbox buttonless = new Inbox(0x0006, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE, null) {
            @Override
            public boolean setValue(int value, int formatType, int offset) {
                boolean set = super.setValue(value, formatType, offset);
                if (value == 0x78) {
                    answer(this, new byte[]{0x20, 0x78, 0x01});
                    later(() -> restart(true));
                }
                return set;
            }
        };
        buttonless.getDescriptors().clear();
        buttonless.addDescriptor(new ConfirmedConfig());
        service.addCharacteristic(buttonless);
        return service;
    }

    private BluetoothGattService dfuService() {
        BluetoothGattService service = new BluetoothGattService(uuid(0xFE59), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        Inbox[] control = new Inbox[1];
        control[0] = new Inbox(DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                v -> answer(control[0], dfu(v)));
        control[0].getDescriptors().clear();
        control[0].addDescriptor(new ConfirmedConfig());
        service.addCharacteristic(control[0]);
        // Written packets only go into the current object. A Secure DFU target sends a checksum
        // notice after every PRN packets, but this stub never does, so SET PRN gets only a bare
        // success answer.
        service.addCharacteristic(new Inbox(DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                v -> (objectType == 1 ? command : data).write(v, 0, v.length)));
        return service;
    }

    /** A Secure DFU control-point request and its answer: 0x60, the request, 0x01 (success), values. */
    private synchronized byte[] dfu(byte[] request) {
        ByteBuffer answer = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x60).put(request[0]).put((byte) 1);
        switch (request[0]) {
            case 0x06: {
                ByteArrayOutputStream object = request[1] == 1 ? command : data;
                answer.putInt(MAX_OBJECT).putInt(object.size()).putInt(crc(object.toByteArray()));
                break;
            }
            // CREATE ignores the object size that a Secure DFU request carries after the type, and
            // never checks it against MAX_OBJECT. A real target takes that size as the length of
            // the new object.
            case 0x01:
                objectType = request[1];
                if (objectType == 1) {
                    command.reset();
                } else {
                    byte[] kept = data.toByteArray();
                    data.reset();
                    data.write(kept, 0, executed);
                }
                break;
            case 0x03: {
                byte[] object = (objectType == 1 ? command : data).toByteArray();
                answer.putInt(object.length).putInt(crc(object));
                break;
            }
            // EXECUTE of the init packet always succeeds here with no check of its contents,
            // whereas a real Secure DFU target validates the init packet before it accepts an
            // image.
            case 0x04:
                byte[] init = command.toByteArray();
                if (objectType == 2) {
                    executed = data.size();
                    if (init.length >= 4 && executed == ByteBuffer.wrap(init).order(ByteOrder.LITTLE_ENDIAN).getInt()) {
                        firmware = data.toByteArray();
                        data.reset();
                        executed = 0;
                        later(() -> restart(false));
                    }
                }
                break;
            case 0x67:
                later(() -> restart(false));
                break;
            default:
                break;
        }
        byte[] bytes = new byte[answer.position()];
        answer.flip();
        answer.get(bytes);
        return bytes;
    }

    private static int crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return (int) crc.getValue();
    }

    /** Notifies (or indicates) the value from the radio, after the request that caused it. */
    private void answer(BluetoothGattCharacteristic characteristic, byte[] value) {
        radio.schedule(() -> send(characteristic, value), 5, TimeUnit.MILLISECONDS);
    }

    /** What the device does once the request that caused it has been written and answered. */
    private void later(Runnable action) {
        radio.schedule(action, 100, TimeUnit.MILLISECONDS);
    }

    private void send(BluetoothGattCharacteristic characteristic, byte[] value) {
        BluetoothGatt g = gatt;
        if (g == null || shadowOf(g).isClosed()) {
            return;
        }
        synchronized (characteristic) {
            if (characteristic instanceof Inbox) {
                ((Inbox) characteristic).answering = true;
            }
            characteristic.setValue(value);
            if (characteristic instanceof Inbox) {
                ((Inbox) characteristic).answering = false;
            }
            callback().onCharacteristicChanged(g, characteristic);
        }
    }

    /** Drops the link and comes back in DFU mode (or in normal mode). */
    private void restart(boolean intoDfu) {
        BluetoothGatt g = gatt;
        dfuMode = intoDfu;
        if (g != null) {
            gatt = null;
            shadowOf(g).getGattCallback().onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS,
                    BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** Accepts each GATT connection not yet answered, with the services of its mode. */
    public synchronized void answerConnections() {
        for (BluetoothGatt candidate : shadowOf(device).getBluetoothGatts()) {
            if (answered.add(candidate)) {
                gatt = candidate;
                BluetoothGattService service = dfuMode ? dfuService() : normalService();
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    shadowOf(candidate).allowCharacteristicNotification(characteristic);
                }
                shadowOf(candidate).addDiscoverableService(service);
                shadowOf(candidate).getGattCallback().onConnectionStateChange(candidate, BluetoothGatt.GATT_SUCCESS,
                        BluetoothProfile.STATE_CONNECTED);
            }
        }
    }

    /** Advertises once to each running scan. */
    public void advertise() {
        byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -58, System.nanoTime());
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Sends one audio packet as it is. */
    public void sendAudio(byte[] packet) {
        send(gatt.getService(uuid(0x0001)).getCharacteristic(uuid(0x0003)), packet);
    }

    /**
     * Heart sounds at the rate for the seconds, in 158-byte packets: sequence in byte 2, the speaker
     * reference (silence) in bytes 8..37, 60 microphone samples (PCM16) in 38..157.
     */
    public void sendHeartSounds(int beatsPerMinute, int seconds) {
        int samplesPerBeat = SAMPLE_RATE * 60 / beatsPerMinute;
        int sample = 0;
        for (int packet = 0; packet < SAMPLE_RATE * seconds / 60; packet++) {
            ByteBuffer bytes = ByteBuffer.allocate(158).order(ByteOrder.LITTLE_ENDIAN);
            bytes.put(2, (byte) (sequence++ & 0xFF));
            bytes.position(38);
            for (int i = 0; i < 60; i++, sample++) {
                int inBeat = sample % samplesPerBeat;
                double envelope = inBeat < SAMPLE_RATE / 10 ? Math.sin(Math.PI * inBeat / (SAMPLE_RATE / 10.0)) : 0;
                phase += 2 * Math.PI * 60 / SAMPLE_RATE;
                bytes.putShort((short) (12000 * envelope * Math.sin(phase)));
            }
            sendAudio(bytes.array());
        }
    }

    /** The person turns the dial: the device reports its mode (0 bell, 1 diaphragm). */
    public void turnDial(int mode) {
        answer(gatt.getService(uuid(0x0001)).getCharacteristic(uuid(0x0008)), new byte[]{(byte) mode});
    }

    /** Waits until the radio has sent what it was asked to. */
    public void drain() {
        try {
            radio.submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
