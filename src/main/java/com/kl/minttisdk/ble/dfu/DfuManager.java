/*
 * Drives a firmware update as a series of blocking steps on a worker thread. Each step writes to
 * the device, then waits on lock until DfuGattCallback raises a flag, stores a reply, or reports
 * an error, a disconnect or a cancel. sendInitPacket enables control-point notifications, selects
 * the command object and writes the init packet in 20-byte chunks. It checks the CRC over up to
 * three tries, then executes the object. sendFirmware sets the PRN count and selects the data
 * object. It uploads the image one object at a time, comparing CRCs and resuming or retrying from
 * the offset the device reports. resetDeviceForDfu and scanAndConnect switch the device into
 * update mode and find it again.
 */
package com.kl.minttisdk.ble.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kl.minttisdk.ble.BleDevice;
import com.kl.minttisdk.ble.BleManager2;
import com.kl.minttisdk.ble.core.ControlListener;
import com.kl.minttisdk.ble.callback.DeviceListener;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;
import java.util.zip.CRC32;

public class DfuManager {
    private static final String TAG = "MinttiDfuManager";
    /**
     * Command templates with the opcode in byte 0; createObject, setPacketReceiptNotifications and
     * selectObject overwrite their later bytes in place before each write.
     */
    public static final byte[] CREATE_INIT_CMD = new byte[]{01, 01, 00, 00, 00, 00};
    public static final byte[] CREATE_DATA_CMD = new byte[]{01, 02, 00, 00, 00, 00};
    public static final byte[] SET_PRN_CMD = new byte[]{02, 00, 00};
    public static final byte[] CALC_CHECKSUM_CMD = new byte[]{03};
    public static final byte[] EXECUTE_CMD = new byte[]{04};
    public static final byte[] SELECT_CMD = new byte[]{06, 00};
    public static final byte[] RESET_DFU_CMD = new byte[]{0x67};

    /**
     * Packets per receipt notification; 0, the constructor's value, turns off the PRN pause in
     * onCharacteristicWrite.
     */
    public int prnValue;

    /**
     * These flags are written from both the worker thread and the GATT callback thread, and every
     * wait loop rechecks them after each wake-up.
     */
    public boolean connected;
    public boolean connecting;
    public boolean recovered;
    public boolean remoteError;
    public boolean cancelled;
    public boolean dataWriteActive;
    public boolean initWriteActive;
    public boolean writeCompleted;
    public boolean sendingFirmware;

    /**
     * Any nonzero value ends every wait loop with a failure; writeOpCode, writeInitPacket and
     * uploadFirmwareImage reset it to 0 before writing.
     */
    public int errorCode;

    /**
     * Monitor for every wait loop here and in DfuGattCallback; notifyWaiters wakes all of them.
     */
    public Object lock;
    /**
     * Last stored notification value; requests clear it before writing, and
     * readNotificationResponse returns it once it is non-null.
     */
    public byte[] response;
    /**
     * Index of the next unsent byte of firmwareData, advanced both here and in the GATT callbacks.
     */
    public int firmwareOffset;
    public Context context;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic buttonlessChar;
    public BluetoothGattCharacteristic controlPoint;
    public BluetoothGattCharacteristic packetChar;

    public byte[] firmwareData;

    public ProgressCounter progress;
    public int packetsSent;
    public int firmwareSize;
    /**
     * Reused for every full packet by sendPacket, the init-packet loop and the callbacks.
     */
    public byte[] packetBuffer;
    public byte[] initPacket;
    public int initPacketSize;
    public InputStream firmwareStream;
    public String folderPath;
    public File binFile;
    public File datFile;

    public ControlListener listener;
    public String mac;

    public DfuManager(Context context, String mac, String folderPath, ControlListener listener) {
        this.connected = false;
        this.connecting = false;
        this.recovered = false;
        this.sendingFirmware = false;
        this.lock = new Object();
        this.errorCode = 0;
        this.response = null;
        this.firmwareOffset = 0;
        this.writeCompleted = false;

        this.prnValue = 0;
        // 20 bytes per packet; nextPacketSize and the init-packet loop also assume 20.
        this.packetBuffer = new byte[20];
        this.folderPath = folderPath;

        this.context = context;
        this.listener = listener;
        this.mac = mac;
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }


    /**
     * 写入DataPacket
     *
     * @param packet 写入数据
     * @param size   写入数据长度
     */
    private void sendPacket(final byte[] packet, int size) {
        // A size of zero or less writes nothing.
        if (size <= 0)
            return;

        byte[] data = packet;
        // setValue writes the whole array, so a packet shorter than the 20-byte buffer is first
        // copied into an exact-size array.
        if (data.length != size) {
            data = new byte[size];
            System.arraycopy(packet, 0, data, 0, size);
        }

        // 设置数据包写入模式，WRITE_TYPE_NO_RESPONSE则无响应，否则有response
        packetChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        packetChar.setValue(data);
        // The next packet is written from onCharacteristicWrite or onCharacteristicChanged, not
        // here.
        gatt.writeCharacteristic(packetChar);
    }

    /**
     * 选择Object（即发送初始化包和数据包之前，需要先选择哪一个Object）,并返回对应的Object
     *
     * @param type Object类型，可选NRF_OBJECT_COMMAND（0x01）、NRF_OBJECT_DATA（0x02）
     */
    private ObjectInfo selectObject(final int type) {
        if (!connected) {
            log("Unable to read object info: device disconnected");
            return null;
        }

        // Byte 1 holds the object type: 1 from sendInitPacket, 2 from sendFirmware.
        SELECT_CMD[1] = (byte) type;
        if (!writeOpCode(controlPoint, SELECT_CMD)) {
            return null;
        }
        byte[] response = readNotificationResponse();
        if (response == null) {
            log("SelectObject readNotificationResponse is null");
            return null;
        }
        // Byte 2 is the status; only 1 counts as success.
        final int status = response[2];
        if (status == 1) {
            final ObjectInfo info = new ObjectInfo();
            // maxSize, offset and crc are read as 32-bit values at bytes 3, 7 and 11 of
            // controlPoint's cached value, not from the response array.
            info.maxSize = controlPoint.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 3);
            info.offset = controlPoint.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 7);
            info.crc = controlPoint.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 11);
            return info;
        } else {
            log("-------------SelectObject Error----------------");
        }
        return null;
    }

    /**
     * maxSize is the largest object the device takes; sendFirmware uses it as the progress
     * interval and the chunk size.
     */
    private class ObjectInfo extends Checksum {
        public int maxSize;
    }

    /**
     * Offset and CRC reported by the device for the bytes it holds.
     */
    private class Checksum {
        public int offset;
        public int crc;
    }

    /**
     * 创建Object
     *
     * @param type Object类型，可选NRF_OBJECT_COMMAND（0x01）、NRF_OBJECT_DATA（0x02）
     * @param size Object大小
     * @return 创建是否成功
     */
    private boolean createObject(final int type, final int size) {
        if (!connected) {
            log("Unable to create object: device disconnected");
            return false;
        }
        // Type 1 picks the init template and any other type the data template; the size then fills
        // bytes 2 to 5.
        final byte[] data = type == 1 ? CREATE_INIT_CMD : CREATE_DATA_CMD;
        encodeObjectSize(data, size);
        if (!writeOpCode(controlPoint, data)) {
            log("WriteCreateObjRequest writeOpCode Error");
            return false;
        }
        byte[] response = readNotificationResponse();
        if (response == null) {
            log("WriteCreateObjRequest readNotificationResponse Error");
            return false;
        }
        final int status = response[2];
        if (status == 1) {
            return true;
        } else {
            log("-------------WriteCreateObjRequest Error----------------");
        }
        return false;
    }

    /**
     * Little-endian 32-bit encoding: size 0x01020304 gives 04, 03, 02, 01 at indices 2 to 5.
     */
    private void encodeObjectSize(final byte[] data, final int size) {
        data[2] = (byte) (size & 0xFF);
        data[3] = (byte) ((size >> 8) & 0xFF);
        data[4] = (byte) ((size >> 16) & 0xFF);
        data[5] = (byte) ((size >> 24) & 0xFF);
    }

    /**
     * 设置发送firmware前多少个PreceiveNotify才返回一个docipline返回，0为全部都返回
     */
    private boolean setPacketReceiptNotifications(final int number) {
        if (!connected) {
            log("SetPacketReceiptNotifications: device disconnected");
            return false;
        }

        log("Sending the number of packets before notifications (Op Code = 2, Value = " + number + ")");
        encodePrn(SET_PRN_CMD, number);
        if (!writeOpCode(controlPoint, SET_PRN_CMD)) {
            log("SetPacketReceiptNotifications writeOpCode Error");
            return false;
        }
        byte[] response = readNotificationResponse();
        if (response == null) {
            log("-------------SetPacketReceiptNotifications readNotificationResponse Error----------------");
            return false;
        }
        final int status = response[2];
        if (status == 1) {
            return true;
        } else {
            log("-------------SetPacketReceiptNotifications Error----------------");
        }
        return false;
    }

    /**
     * Little-endian 16-bit encoding into bytes 1 and 2, with higher bits dropped: 300 (0x12C)
     * gives 2C, 01.
     */
    private void encodePrn(final byte[] data, final int prn) {
        data[1] = (byte) (prn & 0xFF);
        data[2] = (byte) ((prn >> 8) & 0xFF);
    }

    /**
     * 计算并返回校验值
     *
     * @return 校验结果
     */
    private Checksum readChecksum() {
        if (!connected) {
            log("Unable to read Checksum: device disconnected");
            return null;
        }

        if (!writeOpCode(controlPoint, CALC_CHECKSUM_CMD)) {
            log("ReadChecksum writeOpCode Error");
            return null;
        }
        byte[] response = readNotificationResponse();
        if (response == null) {
            log("ReadChecksum readNotificationResponse Error");
            return null;
        }
        final int status = response[2];
        if (status == 1) {
            final Checksum value = new Checksum();
            // Offset and CRC are read at bytes 3 and 7 of controlPoint's cached value.
            value.offset = controlPoint.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 3);
            value.crc = controlPoint.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 7);
            return value;
        } else {
            log("-------------ReadChecksum Error----------------");
        }
        return null;
    }

    /**
     * Converts given byte array to a HEX string.
     *
     * @param bytes array to be converted
     * @return a HEX string
     */
    public String toHex(final byte[] bytes) {
        if (bytes == null)
            return "";
        final int length = bytes.length;
        if (length == 0)
            return "";
        // Each byte takes two hex digits and a dash, except the last: {0x0A, 0xFF} gives "0A-FF",
        // 2 * 3 - 1 = 5 chars.
        final char[] out = new char[length * 3 - 1];
        for (int j = 0; j < length; j++) {
            final int v = bytes[j] & 0xFF;
            out[j * 3] = HEX_CHARS[v >>> 4];
            out[j * 3 + 1] = HEX_CHARS[v & 0x0F];
            if (j != length - 1)
                out[j * 3 + 2] = '-';
        }
        return new String(out);
    }

    public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    // 扫描设备，找到目标地址后重新连接
    public void scanAndConnect() {
        // A cancelled session starts no scan.
        if (this.cancelled) return;
        if (!this.connected) {
            // connecting stops a second connectGatt when the scan reports the target more than
            // once.
            this.connecting = false;
            BleManager2.getInstance().startScan(new DeviceListener() {
                @Override
                public void onRssi(int rssi) {

                }

                @Override
                public void onDeviceFound(BleDevice device) {
                    String advMac = device.getMac();
                    if (!TextUtils.isEmpty(advMac)) {
                        if (advMac.equals(mac) && !connecting && !cancelled) {
                            BleManager2.getInstance().stopScan();
                            connecting = true;
                            // The reconnect uses this manager's gattCallback, so services are
                            // discovered again and onServicesDiscovered picks the next step.
                            device.getBluetoothDevice().connectGatt(context, false, gattCallback);
                        }
                    }

                    // A cancel during the scan takes effect on the next reported device: the scan
                    // stops and the flag is cleared.
                    if (cancelled) {
                        BleManager2.getInstance().stopScan();
                        cancelled = false;
                    }
                }
            });
        }
    }

    public boolean writeOpCode(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        if (!connected) {
            log("Unable to writeOpCode: device disconnected");
            return false;
        }
        // Cleared before writing so the wait below reacts only to this write's callback, and the
        // following readNotificationResponse waits for a fresh reply.
        this.response = null;
        errorCode = 0;
        this.writeCompleted = false;
        // The default write type asks for a write response, and its callback is what sets
        // writeCompleted in onCharacteristicWrite.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
        try {
            synchronized (lock) {
                while ((!writeCompleted && connected && errorCode == 0) && !cancelled)
                    lock.wait();
            }
        } catch (final InterruptedException e) {
            log("Sleeping interrupted");
            return false;
        }
        // After the wait, errorCode, then a disconnect, then a cancel each turn the result into
        // false, in that order.
        if (errorCode != 0) {
            log("mError != 0 in writeOpCode");
            return false;
        }

        if (!connected) {
            log("mConnect == false in writeOpCode");
            return false;
        }

        if (cancelled) {
            log("mCancel == true in writeOpCode");
            return false;
        }
        return true;
    }

    public boolean resetDeviceForDfu() {
        listener.onPlay();
        gatt.setCharacteristicNotification(buttonlessChar, true);
        BluetoothGattDescriptor descriptor = buttonlessChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
        // Indications count as on when the cached descriptor holds two bytes with byte 0 positive
        // and byte 1 zero, as ENABLE_INDICATION_VALUE does.
        boolean indicationsEnabled = descriptor.getValue() != null && descriptor.getValue().length == 2 && descriptor.getValue()[0] > 0 && descriptor.getValue()[1] == 0;

        if (!indicationsEnabled) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            try {
                synchronized (lock) {
                    // onDescriptorWrite only wakes this loop; the descriptor is re-read on each
                    // pass, and the loop ends on a matching value, an error, a disconnect or a
                    // cancel.
                    while (connected && !indicationsEnabled && errorCode == 0 && !cancelled) {
                        lock.wait();
                        indicationsEnabled = descriptor.getValue() != null && descriptor.getValue().length == 2 && descriptor.getValue()[0] > 0 && descriptor.getValue()[1] == 0;
                    }
                }
            } catch (final InterruptedException e) {
                log("Sleeping interrupted");
                return false;
            }
        }
        if (cancelled) {
            log("ResetDeviceForDfu Cancel");
            return false;
        }
        if (connected == false) {
            log("ResetDeviceForDfu Device Disconnect");
            return false;
        }
        if (errorCode != 0) {
            log("ResetDeviceForDfu mError");
            return false;
        }
        if (indicationsEnabled) {
            // Cleared here because this write does not go through writeOpCode; unlike the wait
            // above, the wait below does not check cancelled.
            writeCompleted = false;
            response = null;
            // 写入复位进入DFU模式的指令（0x78）
            buttonlessChar.setValue(0x78, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            gatt.writeCharacteristic(buttonlessChar);
            try {
                synchronized (lock) {
                    while ((connected && !writeCompleted && errorCode == 0))
                        lock.wait();
                }
            } catch (final InterruptedException e) {
                log("Sleeping interrupted");
                return false;
            }
        }

        // The reply is stored by the 0x20 branch of onCharacteristicChanged.
        byte[] value = readNotificationResponse();
        if (value == null) {
            log("ResetDeviceForDfu readNotificationResponse Error");
            return false;
        } else {
            // Success needs exactly 0x20, 0x78, 0x01 in bytes 0 to 2; any other reply returns
            // false with no further cleanup.
            if (value[0] == 0x20 && value[1] == 0x78 && value[2] == 0x01) {
                log("复位设备成功，准备重新连接");
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * 设置Init Packet
     */
    public boolean sendInitPacket() {
        listener.onPause();
        final CRC32 crc32 = new CRC32(); // 循环冗余校验
        ObjectInfo info;
        boolean resuming = false; // 是否已发送过部分Init Packet
        boolean initPacketSent = false; // 是否已发送过完整的Init Packet

        // 设置InitPacket大小
        initPacketSize = initPacket.length;
        log("mInitPacketSizeInBytes = " + initPacketSize);

        // 开启Control Point通知
        if (!enableNotifications()) {
            return false;
        }

        // 选择Command Object
        info = selectObject(1);
        if (info == null) {
            log("SendInitPacket SelectObject Error");
            return false;
        }

        // 如果selectObject返回maxSize小于initPacketSize，报错
        if (info.maxSize < initPacketSize) {
            log("mInitPacketSizeInBytes is too large");
            return false;
        }

        // 检查 Init packet 之前是否已经发送过（即offset是否大于0）
        if (info.offset > 0 && info.offset <= initPacketSize) {
            final byte[] locBuffer = new byte[info.offset];
            for (int i = 0; i < info.offset; ++i) {
                locBuffer[i] = (byte) (initPacket[i] & 0xFF);
            }

            // 计算校验值
            crc32.update(locBuffer);
            // The cast keeps the low 32 bits, matching the signed int that getIntValue gives for
            // the device's CRC.
            final int crc = (int) crc32.getValue();
            // 检查Init packet之前是否发送过，并且为同一个文件
            if (info.crc == crc) {
                log("Init packet CRC is the same as local");
                if (info.offset == initPacketSize) {
                    // 发送完整的Init packet
                    log("-> Whole Init packet was sent before");
                    initPacketSent = true;
                } else {
                    // 发送部分Init packet
                    log("-> " + info.offset + " bytes of Init packet were sent before");
                    resuming = true;
                }
            } else {
                // 初始化从0开始传输
                crc32.reset();
                info.offset = 0;
            }
        }

        // 判断是不是已经发送完整的InitPacket
        if (initPacketSent)
            return true;

        // 设置数据包通知
        if (!setPacketReceiptNotifications(0)) {
            log("SendInitPacket SetPacketReceiptNotifications Error");
            return false;
        }

        // Up to three attempts: on a CRC mismatch the object is created again and sent from offset
        // 0, and a third mismatch fails.
        for (int i = 1; i <= 3; ++i) {
            // A resumed attempt skips createObject once and continues from info.offset.
            if (!resuming) {
                log("Creating Init packet object (Op Code = 1, Type = 1, Size = " + initPacketSize + ")");
                if (!createObject(1, initPacketSize)) {
                    log("SendInitPacket WriteCreateObjRequest Error");
                    return false;
                }
            } else {
                resuming = false;
            }

            // 将Init Packet分成20字节传输
            log("Sending " + (initPacketSize - info.offset) + " bytes of init packet...");
            // A 45-byte init packet sent from offset 0 goes as chunks of 20, 20 and 5; k counts
            // the bytes copied into packetBuffer.
            for (int j = info.offset; j < initPacketSize; ) {
                int k = 0;
                for (; k < 20; ++k) {
                    if (j + k >= initPacketSize)
                        break;

                    packetBuffer[k] = (byte) (initPacket[j + k] & 0xFF);
                }
                j += k;

                if (!writeInitPacket(packetChar, packetBuffer, k)) {
                    log("SendInitPacket WriteInitPacket Error");
                    return false;
                }
                // The CRC grows chunk by chunk; when resuming, it already covers the first
                // info.offset bytes.
                crc32.update(packetBuffer, 0, k);
            }
            // 发送校验信息
            final int crc = (int) crc32.getValue();
            final Checksum checksum = readChecksum();
            if (checksum == null) {
                log("SendInitPacket ReadChecksum Error");
                return false;
            }
            if (checksum.crc != crc) {
                if (i >= 3) {
                    log("-----------------CRC does not match!--------------------");
                    return false;
                }

                info.offset = 0;
                info.crc = 0;
                crc32.reset();
                resuming = false;
            } else {
                log("写入init packet 成功");
                break;
            }
        }

        // Reached only after a CRC match; this tells the device to act on the whole init object.
        if (!executeObject()) {
            log("SendInitPacket WriteExecute Error");
            return false;
        }

        return true;
    }

    /**
     * 设置Firmware Packet
     */
    public boolean sendFirmware() {
        listener.onStop();
        ObjectInfo info;
        final CRC32 crc32 = new CRC32();

        // The device is told how many packets to take before sending a receipt; 0 asks for none.
        if (!setPacketReceiptNotifications(prnValue)) {
            log("SendFirmware SetPacketReceiptNotifications Error");
            return false;
        }

        // 选择Data Object
        info = selectObject(2);
        if (info == null) {
            log("SendFirmware SelectObject Error");
            return false;
        }
        // maxSize becomes the interval at which isAtInterval, in the callbacks, stops the stream
        // for a checksum.
        progress.setInterval(info.maxSize);

        int chunkSize = info.maxSize; // 每次发送Data packet的数据大小

        // How many data chunks will be required?
        final int maxCount = (firmwareSize + chunkSize - 1) / chunkSize; // 发送Data packet的最大次数
        int currentCount = 0; // 当前发送过多少次Data packet

        boolean resumeData = false; // 是否重新开始发送
        try {
            if (info.offset > 0) {
                // Offset 5000 with maxSize 4096 gives currentCount 1, bytesDownloaded 4096,
                // residue 904 and chunkSize 904; offset 8192 gives currentCount 2, residue 0, and
                // bytesDownloaded backs off to 4096.
                currentCount = info.offset / info.maxSize;
                int bytesDownloaded = info.maxSize * currentCount; // 回退到上一个成功的数据包大小
                final int residue = info.offset % info.maxSize;
                if (residue == 0) {
                    bytesDownloaded -= info.maxSize;
                } else {
                    chunkSize = residue;
                }
                firmwareOffset = info.offset;

                // A CRC over the first info.offset bytes tells whether the device holds a prefix
                // of this same image.
                crc32.update(firmwareData, 0, firmwareOffset);
                final int crc = (int) crc32.getValue();
                if (info.crc == crc) {
                    log(info.offset + " bytes of data sent before, CRC match");
                    // 仅更新进度
                    progress.setCount(info.offset);
                    progress.setMarker(info.offset);
                    firmwareOffset = info.offset;

                    // 如果上一个Object已完整发送且固件还未发送完，直接运行executeObject，否则继续发送
                    resumeData = chunkSize != info.maxSize || firmwareOffset >= firmwareSize;
                    if (!resumeData) {
                        log("Executing data object (Op Code = 4)");
                        if (!executeObject()) {
                            log("SendFirmware WriteExecute Error");
                            return false;
                        }
                    }
                } else {
                    log(info.offset + " bytes sent before, CRC does not match");
                    // 重新发送最后一段数据包
                    progress.setCount(bytesDownloaded);
                    progress.setMarker(bytesDownloaded);
                    info.offset -= chunkSize;
                    info.crc = 0;
                    firmwareOffset = bytesDownloaded;
                    log("Resuming from byte " + info.offset + "...");
                }
            } else {
                progress.setCount(0);
                progress.setMarker(0);
            }

            // If the device already holds the whole image, only the execute step remains.
            if (info.offset < firmwareSize) {
                int retryCount = 1; // 当前Object的CRC校验次数
                // Each pass creates an object, or resumes one, streams it through
                // uploadFirmwareImage, then compares checksums.
                while (progress.stepsRemaining() > 0) {
                    if (!resumeData) {
                        int currentChunkSize = progress.stepsRemaining();
                        log("Creating Data object (Op Code = 1, Type = 2, Size = " + currentChunkSize + ") (" + (currentCount + 1) + "/" + maxCount + ")");
                        if (!createObject(2, currentChunkSize)) {
                            log("SendFirmware resumeSendingData WriteCreateObjRequest Error");
                            return false;
                        }

                    } else {
                        resumeData = false;
                    }

                    log("Uploading firmware...");
                    if (!uploadFirmwareImage()) {
                        log("SendFirmware UploadFirmwareImage Error");
                        return false;
                    }

                    log("Sending Calculate Checksum command (Op Code = 3)");
                    final Checksum checksum = readChecksum();
                    if (checksum == null) {
                        log("SendFirmware ReadChecksum Error");
                        return false;
                    }
                    crc32.reset();
                    // The local CRC covers the prefix the device reports, so a match with a device
                    // offset below getCount means trailing packets were lost, not corrupted.
                    crc32.update(firmwareData, 0, checksum.offset);
                    final int crc = (int) crc32.getValue();
                    if (checksum.crc == crc) {
                        if (progress.getCount() - checksum.offset > 0) {
                            // 最后一个数据包丢失，因此我们需要恢复发送该对象
                            log("----------------------Packets Lost Retry------------------------------");
                            // Rewinding to the device's offset with resumeData set resends the
                            // rest of the same object without creating it again.
                            progress.setCount(checksum.offset);
                            firmwareOffset = checksum.offset;
                            resumeData = true;
                        } else {
                            ++currentCount;
                            // 告诉DFU开启一个新的Data Object
                            log("-------------Executing data object (Op Code = 4) currentChunk = " + currentCount + "-----------------");
                            if (!executeObject()) {
                                log("SendFirmware WriteExecute Error");
                                return false;
                            }
                            // retryCount is per object, so it restarts after each executed object.
                            retryCount = 1;
                        }
                    } else {
                        // retryCount starts at 1 and grows on each mismatch, so the third mismatch
                        // on one object ends the update.
                        if (retryCount >= 3) {
                            log("-----------------------写入数据CRC校验失败，停止更新----------------------------------");
                            return false;
                        }
                        log("-----------------------写入数据CRC校验失败，Retry----------------------------------");
                        ++retryCount;
                        // 回退到当前Object的起始位置
                        firmwareOffset = progress.getInterval() * currentCount;
                        progress.setCount(progress.getInterval() * currentCount);
                    }
                }
            } else {
                log("Executing data object (Op Code = 4)");
                if (!executeObject()) {
                    log("SendFirmware WriteExecute Error");
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception in the resume or upload steps, such as a copy past the end of
            // firmwareData, fails the update.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Starts uploading the firmware image. This method prepares a single packet and sets it to
     * writeCharacteristic method which will initiate sending it. The next packet will be send in
     * {@link DfuGattCallback#onCharacteristicWrite(BluetoothGatt, BluetoothGattCharacteristic, int)} callback.
     */
    public boolean uploadFirmwareImage() {
        response = null;
        errorCode = 0;
        // Raising dataWriteActive tells onCharacteristicWrite to keep streaming packets until it,
        // or a checksum notification, drops the flag or stores a response.
        dataWriteActive = true;
        packetsSent = 0;

        final byte[] buffer = packetBuffer;
        int chunkSize = 0;
        try {
            // Only the first packet is sent here; the callbacks send the rest of the object.
            chunkSize = nextPacketSize();
            System.arraycopy(firmwareData, firmwareOffset, buffer, 0,
                    chunkSize);
            firmwareOffset += chunkSize;
            sendPacket(buffer, chunkSize);

            synchronized (lock) {
                // The wait ends at an object boundary or at the end of the image (dataWriteActive
                // false or a stored reply), or on a disconnect, an error or a cancel.
                while (dataWriteActive
                        && response == null
                        && connected
                        && errorCode == 0 && !cancelled)
                    lock.wait();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }

        if (errorCode != 0) {
            log("Uploading Firmware Image failed");
            return false;
        }

        if (!connected) {
            log("Uploading Firmware Image failed: device disconnected");
            return false;
        }

        if (cancelled) {
            log("Uploading Firmware Image failed: mCancel");
            return false;
        }
        return true;
    }

    /**
     * 根据指令发送packetBuffer
     */
    private boolean writeInitPacket(final BluetoothGattCharacteristic characteristic, byte[] packet, final int size) {
        byte[] data = packet;
        if (data.length != size) {
            data = new byte[size];
            System.arraycopy(packet, 0, data, 0, size);
        }
        response = null;
        errorCode = 0;
        // onCharacteristicWrite drops initWriteActive, so each init chunk waits for its own write
        // callback before the next is sent.
        this.initWriteActive = true;
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(data);
        log("Sending init packet (Value = " + toHex(data) + ")");
        gatt.writeCharacteristic(characteristic);
        try {
            synchronized (lock) {
                while (initWriteActive && connected && errorCode == 0 && !cancelled)
                    lock.wait();
            }
        } catch (final InterruptedException e) {
            log("Sleeping interrupted");
            return false;
        }
        if (errorCode != 0) {
            log("Unable to write Init DFU Parameters");
            return false;
        }
        if (!connected) {
            log("Unable to write Init DFU Parameters: device disconnected");
            return false;
        }
        if (cancelled) {
            log("Unable to write Init DFU Parameters: mCancel");
            return false;
        }
        return true;

    }

    /**
     * 发送Object
     *
     * @return 是否发送成功
     */
    private boolean executeObject() {
        if (!connected) {
            log("Unable to WriteExecute: device disconnected");
            return false;
        }
        if (!writeOpCode(controlPoint, EXECUTE_CMD)) {
            log("WriteExecute writeOpCode Error");
            return false;
        }
        byte[] response = readNotificationResponse();
        if (response == null) {
            log("WriteExecute readNotificationResponse Error");
            return false;
        }
        // Byte 2 is the status; only 1 counts as success.
        final int status = response[2];
        if (status == 1) {
            return true;
        } else {
            log("-------------WriteExecute Error----------------");
        }
        return false;
    }

    public boolean resetDfuModeDevice() {
        // controlPoint is null when discovery did not find it, or after a disconnect has cleared
        // it.
        if (!connected || controlPoint == null) {
            log("Unable to ResetDfuModeDevice: device disconnected");
            return false;
        }
        if (!writeOpCode(controlPoint, RESET_DFU_CMD)) {
            log("ResetDfuModeDevice writeOpCode Error");
            return false;
        }
        byte[] response = readNotificationResponse();
        if (response == null) {
            log("ResetDfuModeDevice readNotificationResponse is null");
            return false;
        }
        final int status = response[2];
        if (status == 1) {
            return true;
        } else {
            log("-------------ResetDfuModeDevice Error----------------");
        }
        return false;
    }

    public byte[] readNotificationResponse() {
        try {
            synchronized (lock) {
                // Returns at once if a reply is already stored; writeOpCode clears response before
                // writing, so an earlier reply is not returned.
                while (response == null && connected && errorCode == 0 && !cancelled)
                    lock.wait();
            }
        } catch (InterruptedException e) {
            log("Sleeping interrupted");
            return null;
        }
        // errorCode, then a disconnect, then a cancel each win over a stored response.
        if (errorCode != 0) {
            log("mError != 0 in readNotificationResponse");
            return null;
        }
        if (!connected) {
            log("mConnect == false in readNotificationResponse");
            return null;
        }
        if (cancelled) {
            log("mCancel == true in readNotificationResponse");
            return null;
        }
        return response;
    }

    /**
     * Enables control-point notifications through its 0x2902 descriptor, waiting until its cached
     * value shows them on; false when they are not (an error, a drop or an interrupt). This wait
     * does not check cancelled.
     */
    public boolean enableNotifications() {
        gatt.setCharacteristicNotification(controlPoint, true);
        BluetoothGattDescriptor descriptor = controlPoint.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
        // ENABLE_NOTIFICATION_VALUE is the two bytes {1, 0}, which this check accepts.
        boolean notificationsEnabled = (descriptor.getValue() != null && descriptor.getValue().length == 2 && descriptor.getValue()[0] > 0 && descriptor.getValue()[1] == 0);
        if (!notificationsEnabled) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            try {
                synchronized (lock) {
                    while (((!notificationsEnabled && connected) && errorCode == 0)) {
                        lock.wait();
                        notificationsEnabled = (descriptor.getValue() != null && descriptor.getValue().length == 2 && descriptor.getValue()[0] > 0 && descriptor.getValue()[1] == 0);
                    }
                }
            } catch (final InterruptedException e) {
                log("Sleeping interrupted");
                return false;
            }
        }
        return notificationsEnabled;
    }

    /**
     * notifyAll wakes every waiting thread; each loop rechecks its own condition and waits again
     * if it is not met.
     */
    public void notifyWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * The remainder modulo 20 goes first, then full 20-byte packets: firmwareSize 105 at offset 0
     * gives 105 % 20 = 5, then 100 bytes left give 20 each.
     */
    public int nextPacketSize() {
        final int bytesRemaining = (this.firmwareSize - this.firmwareOffset) % 20;
        return (bytesRemaining == 0 ? 20 : bytesRemaining);
    }

    /**
     * These static bridges let DfuGattCallback reach the private log and sendPacket methods.
     */
    public static void logMessage(DfuManager manager, String msg) {
        manager.log(msg);
    }

    public static void writePacket(DfuManager manager, byte[] packet, int size) {
        manager.sendPacket(packet, size);
    }

    public static boolean setCancelled(DfuManager manager, boolean cancelled) {
        manager.cancelled = cancelled;
        // Returns the value it just set.
        return cancelled;
    }

    /**
     * Created in a field initializer with this instance, so the callback shares this manager's
     * state; scanAndConnect passes it to connectGatt.
     */
    public BluetoothGattCallback gattCallback = new DfuGattCallback(this);

}
