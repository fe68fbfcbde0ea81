/*
 * Runs one firmware-update session from the GATT side: each connection, discovery, write,
 * notification and descriptor event updates the shared DfuManager fields and then wakes the
 * threads blocked on its lock through notifyWaiters. After discovery, characteristics are picked
 * by UUID, and a worker thread is started that either resets the device into update mode and
 * rescans for it, or loads the dat and bin files and runs sendInitPacket then sendFirmware. During
 * the firmware upload, the write and notification callbacks pace the packets themselves. Each
 * completed write or checksum notification copies the next slice of firmwareData and writes it,
 * until an object boundary, the end of the image, a PRN pause or a cancel.
 */
package com.kl.minttisdk.ble.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

public class DfuGattCallback extends BluetoothGattCallback {
    /**
     * Shared session state: every callback reads and writes its public fields, and the worker
     * threads started below wait on its lock.
     */
    private DfuManager manager;

    public DfuGattCallback(DfuManager manager) {
        this.manager = manager;
    }

    /**
     * 连接成功后开始寻找服务
     *
     * @param gatt
     * @param status
     * @param newState
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // A failed status only clears connected; the newState checks below still run, so a failed
        // status paired with STATE_CONNECTED ends with connected true again.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.i("Info", "连接失败");
            manager.connected = false;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.i("Info", "连接成功");
            manager.connected = true;
            // Stored before discovery so that onServicesDiscovered, its worker threads and the
            // DfuManager write methods can use the handle.
            manager.gatt = gatt;
            manager.gatt.discoverServices();
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("Info", "断开连接");
            manager.connected = false;
            // Per-session handles and flags are reset so that a reconnect through scanAndConnect
            // starts blank; buttonlessChar is not cleared here but by the worker threads.
            manager.controlPoint = null;
            manager.packetChar = null;
            manager.errorCode = 0;
            manager.writeCompleted = false;
            manager.dataWriteActive = false;
            manager.response = null;
            manager.remoteError = false;
            if (manager.gatt != null) {
                manager.gatt.close();
                manager.gatt = null;
            }
            // Wakes every waiting loop so it sees connected false and fails, or, in the reset
            // worker, so it can go on to rescan.
            manager.notifyWaiters();
        }
    }

    /**
     * 搜索到服务后选择Characteristic
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // Every service is scanned with no early exit, so if a UUID appears more than once the
        // last match is kept.
        List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
        for (int i = 0; i < bluetoothGattServices.size(); i++) {
            BluetoothGattService bluetoothGattService = bluetoothGattServices.get(i);
            List<BluetoothGattCharacteristic> characteristicList = bluetoothGattService.getCharacteristics();
            for (int k = 0; k < characteristicList.size(); k++) {
                BluetoothGattCharacteristic characteristic = characteristicList.get(k);
                UUID uuid = characteristic.getUuid();
                if (uuid.compareTo(UUID.fromString("00000006-0000-1000-8000-00805f9b34fb")) == 0) {
                    manager.buttonlessChar = characteristic;
                }
                if (uuid.compareTo(UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50")) == 0) {
                    manager.packetChar = characteristic;
                }
                if (uuid.compareTo(UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50")) == 0) {
                    manager.controlPoint = characteristic;
                }
            }
        }

        // 如果mButtonlessChar不为空，说明设备没有进入DFU模式，尝试进入
        // 如果mPacketChar不为空且mControlPoint不为空，说明设备处于DFU模式
        if (manager.buttonlessChar != null) {
            // Checked before the update-mode branch, so a device exposing the buttonless
            // characteristic takes this path even if the other two were also found.
            DfuManager.logMessage(manager, "准备复位设备并进入DFU模式");
            // The steps below block until later GATT callbacks call notifyWaiters, so they run on
            // their own thread rather than the callback thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // When recovered is set no reset is attempted: the link is dropped and
                    // buttonlessChar cleared.
                    if (manager.recovered) {
                        DfuManager.logMessage(manager, "恢复成功");
                        if (manager.gatt != null) {
                            manager.gatt.disconnect();
                        }
                        manager.buttonlessChar = null;
                    } else {
                        // 重置设备并进入dfu模式
                        if (manager.resetDeviceForDfu()) {
                            try {
                                // After a successful reset the device drops the link; this waits
                                // until onConnectionStateChange clears connected and wakes the
                                // lock, so the rescan starts only after the old connection is
                                // closed.
                                synchronized (manager.lock) {
                                    while (manager.connected)
                                        manager.lock.wait();
                                }
                            } catch (final InterruptedException e) {
                                DfuManager.logMessage(manager, "Sleeping interrupted");
                                return;
                            }
                            // Cleared so the next discovery starts without it; if the reconnected
                            // device no longer exposes it, the update-mode branch is taken.
                            manager.buttonlessChar = null;
                            manager.scanAndConnect(); // 设备已经断开，重新扫描并连接
                        } else {
                            // A failed reset is cleaned up here only when cancellation caused it;
                            // other failures leave the link and buttonlessChar as they are.
                            if (manager.cancelled) {
                                // Reset so the next attempt is not stopped at once by the wait
                                // loops, which all exit on cancelled.
                                manager.cancelled = false;
                                DfuManager.logMessage(manager, "用户提前取消更新！");
                                if (manager.gatt != null) {
                                    manager.gatt.disconnect();
                                }
                                manager.listener.onPrevious();
                                manager.buttonlessChar = null;
                            }
                        }
                    }
                }
            });
            thread.start();
        } else if (manager.packetChar != null && manager.controlPoint != null) {
            DfuManager.logMessage(manager, "设备已经进入DFU模式，准备进行升级");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 升级收到用户取消或者复位恢复
                    if (manager.cancelled || manager.recovered) {
                        DfuManager.logMessage(manager, "用户取消更新，复位设备使其进入正常模式");
                        // Both flags are cleared first, because writeOpCode and
                        // readNotificationResponse inside resetDfuModeDevice stop waiting while
                        // cancelled is true.
                        manager.cancelled = false;
                        manager.recovered = false;
                        // The reset reply arrives as a control-point notification, so
                        // notifications must be on before resetDfuModeDevice waits for it.
                        manager.enableNotifications();
                        manager.resetDfuModeDevice();
                        manager.listener.onPrevious();
                        return;
                    }
                    File[] list = new File(manager.folderPath).listFiles();
                    // a missing or unreadable folder lists nothing, and the read below fails
                    if (list == null) list = new File[0];
                    for (File file : list) {
                        // Files are matched by a substring of their name, bin before dat, and a
                        // later match overwrites an earlier one; a name such as "a.bin.dat"
                        // contains "bin" and becomes binFile.
                        if (file.getName().contains("bin")) {
                            manager.binFile = file;
                        } else if (file.getName().contains("dat")) {
                            manager.datFile = file;
                        }
                    }
                    try {
                        // 将dat文件读入到initPacket中（用于发送InitPacket）
                        FileInputStream fileInputStream = new FileInputStream(manager.datFile);
                        manager.initPacket = new byte[fileInputStream.available()];
                        fileInputStream.read(manager.initPacket);
                        fileInputStream.close();

                        // 将bin文件读入到firmwareData中（用于升级固件）
                        FileInputStream firmwareInputStream = new FileInputStream(manager.binFile);
                        // The whole image is buffered because the callbacks copy slices from
                        // firmwareData by firmwareOffset and recompute CRCs over its prefix.
                        manager.firmwareStream = new BufferedInputStream(firmwareInputStream);
                        manager.firmwareSize = manager.firmwareStream.available();
                        // The total size is reported before any progress arrives through onVolume.
                        manager.listener.onSeek(manager.firmwareSize);
                        DfuManager.logMessage(manager, "mFirmwareStream.available() = " + manager.firmwareStream.available());
                        manager.firmwareData = new byte[manager.firmwareSize];
                        // A short read ends the flow here, and the listener hears the end.
                        if (manager.firmwareSize != manager.firmwareStream.read(manager.firmwareData)) { // 读取升级文件失败
                            DfuManager.logMessage(manager, "读取固件数据到缓冲区中失败");
                            manager.listener.onPrevious();
                            return;
                        }
                    } catch (Exception e) {
                        // the dat or bin file is missing or unreadable: nothing is uploaded
                        e.printStackTrace();
                        manager.listener.onPrevious();
                        return;
                    }

                    // A new counter is made each run with the image size as its total;
                    // firmwareOffset restarts at 0, though sendFirmware may move it to a resume
                    // point.
                    manager.progress = new ProgressCounter(manager.firmwareSize);
                    manager.firmwareOffset = 0;

                    // 向设备写入初始化包
                    if (!manager.sendInitPacket()) {
                        DfuManager.logMessage(manager, "写入初始化包失败！");
                    } else {
                        // Switches onCharacteristicChanged so that checksum-type notifications
                        // drive the packet stream instead of being stored as init-packet replies.
                        manager.sendingFirmware = true;
                        boolean result = manager.sendFirmware();
                        if (result) {
                            DfuManager.logMessage(manager, "-------------------更新成功------------------");
                            manager.listener.onNext();
                        } else {
                            DfuManager.logMessage(manager, "-------------------更新失败------------------");
                            // The reset is only tried while the link is up, since
                            // resetDfuModeDevice fails at once otherwise.
                            if (manager.connected) {
                                manager.resetDfuModeDevice();
                            }

                        }
                    }
                    // These flags are cleared on every outcome of the init and firmware steps, so
                    // later callbacks see an idle session.
                    manager.sendingFirmware = false;
                    manager.dataWriteActive = false;
                    manager.cancelled = false;

                    // Reached on success as well, right after onNext.
                    manager.listener.onPrevious();
                }
            });
            thread.start();
        }

    }

    /**
     * 跟设备写入指令后，监听设备回传结果，并根据情况做出相应处理
     *
     * @param gatt
     * @param characteristic
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // 处理可能返回的空指令
        byte[] value = characteristic.getValue();
        // A notification without a value still wakes the waiters, but response stays null, so
        // readNotificationResponse keeps waiting.
        if (value == null) {
            DfuManager.logMessage(manager, "Empty response");
            manager.notifyWaiters();
            return;
        }

        final int responseType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0); // 字节0为指令回复类型，协议固定
        // Byte 0 of 0x60 marks a reply whose byte 1 echoes the request opcode and byte 2 carries
        // the status; 1 is the only status DfuManager accepts.
        if (responseType == 0x60) { // 字节0为回复指令，则进入此分支
            final int requestType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1); // 字节1为发送的requestType，协议固定

            // Opcode 3 matches CALC_CHECKSUM_CMD; during the firmware upload this branch also
            // handles the notification awaited after prnValue packets, resetting packetsSent and
            // writing the next packet.
            if (requestType == 3) {
                if (manager.sendingFirmware) {
                    final int newOffset = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 3);

                    final int newCRC = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 7);

                    // 这里的offset是设备收到的数据长度，本地对比一下可以判断校验是否正确
                    final CRC32 crc = new CRC32();
                    // The local CRC covers firmwareData up to firmwareOffset, the bytes already
                    // handed to writes; masking keeps the low 32 bits so it compares with the
                    // signed int from getIntValue.
                    crc.update(manager.firmwareData, 0, manager.firmwareOffset);
                    final int expectedCRC = (int) (crc.getValue() & 0xFFFFFFFFL);

                    // CRC校验
                    if (expectedCRC == newCRC) {
                        // The offset the device reports becomes the progress marker.
                        manager.progress.setMarker(newOffset);

                        try {
                            manager.packetsSent = 0; // 重置已经发送包的数量
                            if (manager.cancelled) {
                                DfuManager.logMessage(manager, "--------------取消发送数据------------------");
                                manager.notifyWaiters();
                                return;
                            }
                            // At an object boundary or the end, storing the reply and dropping
                            // dataWriteActive ends uploadFirmwareImage's wait, and sendFirmware
                            // then asks for the checksum.
                            final boolean isComplete = manager.progress.isComplete();
                            final boolean isAtInterval = manager.progress.isAtInterval();
                            if (isComplete || isAtInterval) {
                                DfuManager.logMessage(manager, "一个Object或整个固件发送完成，唤醒发送线程！");
                                manager.dataWriteActive = false;
                                manager.response = characteristic.getValue();
                                manager.notifyWaiters();
                                return;
                            } else {
                                // If fewer bytes remain than the 20-byte buffer, an exact-size
                                // array is copied; otherwise nextPacketSize picks the length and
                                // packetBuffer is reused.
                                int currentLength = manager.progress.stepsRemaining();
                                byte[] packet = manager.packetBuffer;
                                if (currentLength < manager.packetBuffer.length) {
                                    packet = new byte[currentLength];
                                    System.arraycopy(manager.firmwareData, manager.firmwareOffset, packet, 0,
                                            currentLength);
                                    manager.firmwareOffset += currentLength;
                                } else {
                                    currentLength = manager.nextPacketSize();
                                    System.arraycopy(manager.firmwareData, manager.firmwareOffset, packet, 0,
                                            currentLength);
                                    manager.firmwareOffset += currentLength;
                                }
                                DfuManager.writePacket(manager, packet, currentLength);
                            }
                        } catch (final Exception e) {
                            // A copy past the end of firmwareData lands here; errorCode 1 makes
                            // the sender's wait loop end with a failure once notifyWaiters runs
                            // below.
                            DfuManager.logMessage(manager, "Invalid HEX file");
                            manager.errorCode = 1;
                        }
                    } else {
                        DfuManager.logMessage(manager, "发送了12数据包后，得到的回复，检查CRC值失败");
                        // With dataWriteActive false, uploadFirmwareImage returns, and
                        // sendFirmware's own readChecksum then decides whether to retry the
                        // object.
                        manager.dataWriteActive = false;
                    }
                } else {
                    // Outside the firmware upload, a checksum reply is the one that sendInitPacket
                    // requests through readChecksum.
                    DfuManager.logMessage(manager, "init packet CRC回复");
                    manager.response = characteristic.getValue();
                }
            } else {
                // Once remoteError is set, replies to other opcodes are only logged, so waiters
                // wake with response still null and go on waiting until a disconnect, an error or
                // a cancel.
                if (manager.remoteError) {
                    DfuManager.logMessage(manager, "Remote Error Occurred");
                } else {
                    // 回复状态不为成功时，将remoteError置为true
                    final int status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    // A non-success status is still stored, so the caller reads byte 2 itself and
                    // fails.
                    if (status != 1) {
                        manager.remoteError = true;
                    }
                    manager.response = characteristic.getValue();
                }
            }
        } else {
            // Replies starting with 0x20 are stored as they are; resetDeviceForDfu expects 0x20,
            // 0x78, 0x01 after it writes 0x78.
            if (responseType == 0x20) {
                manager.response = characteristic.getValue();
            }
        }

        // Every path that reaches here wakes the waiters, including the CRC-mismatch and exception
        // paths.
        manager.notifyWaiters();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    /**
     * 向设备写入指令后，经设备返回写入是否成功
     *
     * @param gatt
     * @param characteristic
     * @param status
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // A failed write status sets no flag and only wakes the waiters, so writeOpCode keeps
        // waiting until a disconnect, an error or a cancel.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // 处于两种服务可能的写属性，分别是mButtonlessChar和mControlPoint
            // 都意味着之前写入指令成功
            if (manager.buttonlessChar != null && manager.buttonlessChar.getUuid().compareTo(characteristic.getUuid()) == 0) {
                manager.writeCompleted = true;
            }
            if (manager.controlPoint != null && manager.controlPoint.getUuid().compareTo(characteristic.getUuid()) == 0) {
                manager.writeCompleted = true;
            }

            // 数据和初始化包都通过mPacketChar写入，但对实际意义并不同，因此对两者进行区分
            if (manager.packetChar != null && manager.packetChar.getUuid().compareTo(characteristic.getUuid()) == 0) {
                // Checked first: writeInitPacket raises initWriteActive and waits for it to drop,
                // so each init chunk is written only after the previous one completes.
                if (manager.initWriteActive) {
                    manager.initWriteActive = false;
                } else if (manager.dataWriteActive) {
                    manager.progress.advance(characteristic.getValue().length); // 记录已发送的数据量，用于进度记录
                    manager.listener.onVolume(manager.progress.getCount()); // 更新进度到显示区
                    ++manager.packetsSent; // 已经发送出去的包数量
                    boolean isPrnValueMet = manager.prnValue > 0 && manager.packetsSent >= manager.prnValue; // 是否达到要求的预置PRN值
                    boolean isComplete = manager.progress.isComplete();
                    boolean isAtInterval = manager.progress.isAtInterval();
                    if (isPrnValueMet) {
                        // 等待设备的PRN通知
                        return;
                    }
                    // Mid-object, the next packet is written straight from this callback, and the
                    // return skips notifyWaiters because no waiter's condition has changed.
                    if (!isComplete && !isAtInterval) {
                        try {
                            if (manager.cancelled) {
                                DfuManager.logMessage(manager, "--------------取消发送数据------------------");
                                manager.notifyWaiters();
                                return;
                            }
                            // Same slicing as in the checksum branch of onCharacteristicChanged.
                            int currentLength = manager.progress.stepsRemaining();
                            byte[] packet = manager.packetBuffer;
                            if (currentLength < manager.packetBuffer.length) {
                                packet = new byte[currentLength];
                                System.arraycopy(manager.firmwareData, manager.firmwareOffset, packet, 0,
                                        currentLength);
                                manager.firmwareOffset += currentLength;
                            } else {
                                currentLength = manager.nextPacketSize();
                                System.arraycopy(manager.firmwareData, manager.firmwareOffset, packet, 0,
                                        currentLength);
                                manager.firmwareOffset += currentLength;
                            }
                            DfuManager.writePacket(manager, packet, currentLength);
                            return;
                        } catch (final Exception e) {
                            DfuManager.logMessage(manager, "Invalid HEX file");
                            // errorCode 1 then reaches notifyWaiters below, ending
                            // uploadFirmwareImage's wait with a failure.
                            manager.errorCode = 1;
                        }
                    } else {
                        DfuManager.logMessage(manager, "一个Object或整个固件发送完成，mProgressInfo.getBytesSent() = " + manager.progress.getCount());
                        // Dropping dataWriteActive ends uploadFirmwareImage's wait at an object
                        // boundary or at the end of the image.
                        manager.dataWriteActive = false;
                    }
                } else {
                    // A packet-characteristic write with neither flag raised only logs, then wakes
                    // the waiters.
                    DfuManager.logMessage(manager, "------------------------impossible event-------------------------------");
                }
            }
        }
        manager.notifyWaiters();

    }

    /**
     * 设备描述监听
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    /**
     * 设备描述写入监听
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // We've asked to enable indications for buttonless DFU characteristic
            if (manager.buttonlessChar != null && manager.buttonlessChar.getUuid().compareTo(descriptor.getCharacteristic().getUuid()) == 0) {
                DfuManager.logMessage(manager, "Indications enabled For Come in DFU Mode");
            } else {
                DfuManager.logMessage(manager, "Notification enabled For Get Respond");
            }
        } else {
            DfuManager.logMessage(manager, "Descriptor write error: " + status);
            // Failed statuses are OR-ed into errorCode, which ends the descriptor wait loops in
            // resetDeviceForDfu and enableNotifications.
            manager.errorCode |= status;
        }
        // Only wakes the loops; they re-read the descriptor's cached value to decide whether to
        // stop.
        manager.notifyWaiters();
    }

}
