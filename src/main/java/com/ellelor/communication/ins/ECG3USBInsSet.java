/*
 * Drives an ECG device over a USB link: identity checks, reading device identity, downloading
 * recorded files, filtering them offline, and deleting or formatting the device card. syncData
 * asks for file information, and the reply gives the lengths of a B part and an A part. The B part
 * and then the A part are fetched in windows of up to 100 packets, buffered, and appended to files
 * in the data directory. After the A part, the device file is deleted, and the status reply calls
 * queueSync, which asks for the next file or marks the end. queueSync also queues the finished
 * name for a background thread that filters it with ECGOffline and collects the results into a
 * JSON array. The reply handler and the filter thread share the progress, queue and result fields,
 * and resetState clears them once the last queued file has been filtered.
 */
package com.ellelor.communication.ins;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.ecg.ECGOffline;
import com.ellelor.communication.base.protocol.ECGUSBCommProtocol;
import com.ellelor.communication.cloud.upload.CloudLogUploadManager;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies arrive through haveNewData, because the protocol built in the constructor is given this
 * object as its data callback. Each request is a byte array starting with 0xAB, handed to the
 * protocol's packageData.
 */
public class ECG3USBInsSet extends IdentifyIns implements NewDataCallback {

    /**
     * Reply codes. haveNewData maps each incoming cmd through fromValue, and codes with no
     * constant become Unknown, which the default case hands to processCommonData.
     */
    private enum Command {
        Unknown(0),

        Verification_Feedback(251),
        Verification_Success(253),
        Verification_Failed(254),

        GetIDPS_Success(176),

        AskFileInfo_Success(177),
        ReceiveFileInfo_Success(178),

        ReceiveData(179),
        ReceiveError(180),
        DeleteFile_ACK(181),

        Device_status(183),

        Format_ACK(184),

        /**
         * 0xFFFFFFFF is the int -1, the value getErrorDescription lists as "crc error" when
         * notifyError passes it on.
         */
        CRC_ERROR(0xFFFFFFFF);

        int mValue;

        Command(int i) {
            mValue = i;
        }

        /**
         * Linear search over all constants, returning the first match; any value not listed, 0
         * included, yields Unknown.
         */
        static Command fromValue(int value) {
            for (Command command : Command.values()) {
                if (command.mValue == value)
                    return command;
            }
            return Unknown;
        }

        @Override
        public String toString() {
            // For example, ReceiveData prints as "ReceiveData(0xB3)".
            return String.format("%s(0x%02X)", name(), mValue);
        }
    }

    private Context context = null;
    private File dataDir = null;

    private String address = "";
    private String deviceName = "";
    private String uuid="";
    private BaseComm comm = null;
    private InsCallback insCallback = null;
    private BaseCommCallback commCallback = null;
    private ECGUSBCommProtocol protocol=null;

    /**
     * Taken from byte 0 of the file-info reply. When it is true, queueSync asks for the next
     * file's information before queuing the current one.
     */
    private boolean fileListReady = false;
    private long totalMemory = 0;
    private long leftMemory = 0;
    /**
     * Number of bytes in each of the two length fields of the file-info reply.
     */
    private int lengthFieldSize = 0;
    /**
     * aLength and bLength hold the byte lengths of the .DAT and .txt parts of the current device
     * file. The reply handler adds into them with +=, so askFileInfo zeroes them before each
     * request.
     */
    private long aLength = 0;
    private long bLength = 0;
    /**
     * Set by askFileInfo and cleared by a Device_status reply or resetState. While it is set,
     * syncData ignores calls.
     */
    private boolean busy = false;

    /**
     * Built from the timestamp bytes of the first B packet. It is also the base name of the
     * written files and the key used in progressByFile and in both queues.
     */
    private String fileName = "";
    /**
     * Index of the first packet in the current request window of up to 100 packets.
     */
    private long blockStart = 0;
    /**
     * Packet count of the current part, rounded up from its length in 2048-byte steps by
     * initTransfer.
     */
    private long totalPackets = 0;
    /**
     * Chooses the part being fetched, 0x0B for B and 0x0A for A, and with it the extension used by
     * buildFileName.
     */
    private byte fileType = 0x0B;
    private float syncProgress = 0;
    // flushed once 4096000 bytes are buffered; the extra room takes the last packet
    private byte[] dataBuffer = new byte[4098048];
    /**
     * Number of valid bytes in dataBuffer that have not yet been written to disk.
     */
    private int bufferIndex = 0;
    /**
     * Count of packets accepted in the current part, which is also the index expected in the next
     * packet.
     */
    private long lastPacketIndex = 0;
    private Timer timer = null;
    private TimerTask timeoutTask = null;
    private long requestLength = 0;
    /**
     * Set once per session from the device's used memory. It scales the receive-phase progress
     * step.
     */
    private long estimatedPackets = 0;
    /**
     * Set by queueSync when no further files remain, so that the filter loop treats an empty queue
     * as the end of the sync.
     */
    private boolean allDataReceived = false;

    /**
     * Progress weight per downloaded file, added to syncProgress once that file is filtered.
     */
    private LinkedHashMap<String,Float> progressByFile = new LinkedHashMap<String,Float>();

    /**
     * Names waiting to be filtered, drained by the filter thread. pendingSync receives the same
     * names and is consulted only to refuse duplicates.
     */
    private LinkedBlockingQueue<String> pendingFilter = new LinkedBlockingQueue<String>();
    private LinkedBlockingQueue<String> pendingSync = new LinkedBlockingQueue<String>();
    private Thread syncThread = null;
    private ECGOffline offlineProcessor = null;
    /**
     * Created lazily by addOfflineFileInfo and sent by finishSync. It stays null if no file was
     * filtered successfully.
     */
    private JSONArray offlineDataArray = null;

    /**
     * The same callbacks, connection and protocol are passed to the IdentifyIns base through
     * initIdentify, which runs after every field is set.
     */
    public ECG3USBInsSet(String uuid, BaseComm comm, Context context,
                         String address, String deviceName,
                         BaseCommCallback commCallback,
                         InsCallback insCallback) {
        this.uuid = uuid;
        this.comm = comm;
        protocol=new ECGUSBCommProtocol(comm, this);
        this.context = context;
        this.address = address;
        this.deviceName = deviceName;
        this.insCallback = insCallback;
        this.commCallback = commCallback;
        this.offlineProcessor = new ECGOffline();
        initIdentify(insCallback, address,deviceName, comm,protocol,this.context);
    }

    @Override
    public String getCommandDescription(int cmd) {
        // Maps outgoing command codes to the public method that sends them. 0xB1, 0xB3 and 0xB5
        // all belong to one sync run, and other codes go to the base class.
        switch (cmd) {
            case 0xB0:
                return "getIdps()";
            case 0xB1:
            case 0xB3:
            case 0xB5:
                return "syncData()";
            case 0xB8:
                return "deleteAll()";
            default:
                return super.getCommandDescription(cmd);
        }
    }

    /**
     * Adds the file's weight to the running total and returns the new total. The name must be in
     * progressByFile, which processFilterQueue checks before calling this.
     */
    private float addFileProgress(String fileName) {
        syncProgress += progressByFile.get(fileName);
        return syncProgress;
    }

    /**
     * Filters the name at the head of the queue, then calls itself until the queue is empty. It
     * returns true only when it has called finishSync, and returns false at once for an empty name
     * or one without a progress weight.
     */
    private boolean processFilterQueue() {
        Log.p("ECG3USBInsSet", Log.Level.INFO, "filterData", pendingFilter.size(), allDataReceived);
        // An empty queue means either that every file has been queued and filtered, so the sync
        // finishes, or that more files may still arrive from the device.
        if (pendingFilter.size() == 0) {
            if (allDataReceived) {
                finishSync();
                return true;
            } else {
                return false;
            }
        }
        String mName = pendingFilter.poll();
        if (TextUtils.isEmpty(mName) || !progressByFile.containsKey(mName)) {
            return false;
        }
        // The .DAT file holds the A part and the .txt file the B part, both appended by
        // flushBuffer under this name.
        File dataFile = new File(getDataDir(), mName + ".DAT");
        File analyseFile = new File(getDataDir(), mName + ".txt");
        int flag = 0;
        try {
            FileInputStream fisAnalyseFile = new FileInputStream(analyseFile);
            byte[] tempData = new byte[(int) analyseFile.length()];
            fisAnalyseFile.read(tempData);
            fisAnalyseFile.close();
            // The B file is deleted as soon as it is read, so it is removed even if a later step
            // fails.
            analyseFile.delete();
            // the last 7 bytes hold a timestamp: year (2 bytes), month, day, hour, minute, second
            String strStartDate = String.format("%s%s%s%s%s%s",
                    (tempData[tempData.length - 7] & 0xFF) * 256 + (tempData[tempData.length - 6] & 0xFF),
                    ByteBufferUtil.int2String(tempData[tempData.length - 5] & 0xFF),
                    ByteBufferUtil.int2String(tempData[tempData.length - 4] & 0xFF),
                    ByteBufferUtil.int2String(tempData[tempData.length - 3] & 0xFF),
                    ByteBufferUtil.int2String(tempData[tempData.length - 2] & 0xFF),
                    ByteBufferUtil.int2String(tempData[tempData.length - 1] & 0xFF));
            // Only the bytes between a leading 7-byte block and the trailing timestamp are saved.
            // A 30-byte file writes bytes 7 to 22 and sets bit 0x10, while a file of 14 bytes or
            // fewer writes nothing.
            if (tempData.length > 14) {
                File obFile = new File(getDataDir(), "OBData_" + mName + ".txt");
                FileOutputStream fosObFile = new FileOutputStream(obFile);
                fosObFile.write(tempData, 7, tempData.length - 14);
                fosObFile.close();
                flag |= 0x10;
            }
            FileInputStream fisDataFile = new FileInputStream(dataFile);
            tempData = new byte[(int) dataFile.length()];
            fisDataFile.read(tempData);
            fisDataFile.close();
            dataFile.delete();
            // The second argument is half the byte length of the A part.
            float samplingRate = ByteBufferUtil.getSimplingRate(mName, tempData.length / 2, strStartDate);
            // Each set bit in the result stands for an output below: 0x01 for analysis data, 0x02
            // for heart rates, 0x04 for features and 0x08 for lead-off points.
            int flags = offlineProcessor.offlineDataFiltering(tempData, ByteBufferUtil.getSimpleNumber(mName, 250f));
            if (flags <= 0) {
                Log.e("ECG3USBInsSet", "filter result nothing " + flags);
                // the file is dropped like one that fails to read; the queue goes on below
                throw new IllegalStateException("filter result nothing " + flags);
            }
            // A bit is copied into flag only after its file is written, so flag records which
            // result files exist. For example, filter bits 0x05 plus a saved trace give 0x15.
            if ((flags & 0x01) != 0) {
                File analyseResult = new File(getDataDir(), "ECGAnalyseResult_" + mName + ".txt");
                FileOutputStream fosAnalyseResult = new FileOutputStream(analyseResult);
                fosAnalyseResult.write(offlineProcessor.getOfflineData());
                fosAnalyseResult.close();
                flag |= 1;
            }
            if ((flags & 0x02) != 0) {
                int[] ecgHrs = offlineProcessor.getOfflineHR();
                // The last four values go to the Detail file and the rest to the EveryHour file,
                // so 28 values split into 24 and 4. With four or fewer values neither file is
                // written and bit 0x02 stays clear.
                if (ecgHrs.length > 4) {
                    File hrFile = new File(getDataDir(), "ECGHREveryHour_" + mName + ".txt");
                    FileOutputStream fosHrFile = new FileOutputStream(hrFile);
                    fosHrFile.write(ByteBufferUtil.getAPBytes(ByteBufferUtil.intBufferCut(ecgHrs, 0, ecgHrs.length - 4)));
                    fosHrFile.close();
                    File hrDetailFile = new File(getDataDir(), "ECGDetail_" + mName + ".txt");
                    FileOutputStream fosHrDetailFile = new FileOutputStream(hrDetailFile);
                    fosHrDetailFile.write(ByteBufferUtil.getAPBytes(ByteBufferUtil.intBufferCut(ecgHrs, ecgHrs.length - 4, 4)));
                    fosHrDetailFile.close();
                    flag |= 2;
                } else {
                    Log.w("ECG3USBInsSet", "HR length error, less than 4");
                }
            }
            if ((flags & 0x04) != 0) {
                File ecgOBFile = new File(getDataDir(), "ECGOBByFilter_" + mName + ".txt");
                FileOutputStream fosECGOBFile = new FileOutputStream(ecgOBFile);
                fosECGOBFile.write(ByteBufferUtil.getAPBytes(offlineProcessor.getOfflineFeature()));
                fosECGOBFile.close();
                flag |= 4;
            }
            if ((flags & 0x08) != 0) {
                File ecgLeadOffBegin = new File(getDataDir(), "ECGLeadOffBegin_" + mName + ".txt");
                FileOutputStream fosECGLeadOffBegin = new FileOutputStream(ecgLeadOffBegin);
                int[] leadoff = offlineProcessor.getOfflineLeadoff();
                // The begin and end files are both derived by ByteBufferUtil from the same
                // lead-off array.
                byte[] buffer = ByteBufferUtil.getAPBytes(ByteBufferUtil.getLeadOffBeginPoints(leadoff));
                fosECGLeadOffBegin.write(buffer);
                fosECGLeadOffBegin.close();

                File ecgLeadOffEnd = new File(getDataDir(), "ECGLeadOffEnd_" + mName + ".txt");
                FileOutputStream fosECGLeadOffEnd = new FileOutputStream(ecgLeadOffEnd);
                buffer = ByteBufferUtil.getAPBytes(ByteBufferUtil.getLeadOffEndPoints(leadoff));
                fosECGLeadOffEnd.write(buffer);
                fosECGLeadOffEnd.close();
                flag |= 8;
            }
            Log.p("ECG3USBInsSet", Log.Level.ERROR, "debug", mName, samplingRate, strStartDate, progressByFile.get(mName));
            // Reached only on success, so a skipped file neither appears in the result array nor
            // adds its progress weight.
            addOfflineFileInfo(mName, samplingRate, strStartDate, flag);
            notifySyncProgress(addFileProgress(mName));
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // When the queue is empty but more files may come, the thread interrupts itself and ends,
        // so the next queueSync starts a new thread.
        if (pendingFilter.size() == 0) {
            if (allDataReceived) {
                finishSync();
                return true;
            } else {
                syncThread.interrupt();
                return false;
            }
        } else {
            // The recursion depth equals the number of names queued at the time.
            return processFilterQueue();
        }
    }

    /**
     * Free bytes on the data partition. Before API 18 the int getters are used, with a cast to
     * long before multiplying.
     */
    private long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long baselineCapacity = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            baselineCapacity = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } else {
            baselineCapacity = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        }
        return baselineCapacity;
    }

    /**
     * Runs after a delete status reply, whether success or failure, or when the 10-second delete
     * timer fires. It either requests the next file, reports that nothing was found, or marks the
     * end of the device data.
     */
    private void queueSync() {
        if (fileListReady) {
            // syncData leads to askFileInfo, which clears the lengths and fileListReady but not
            // fileName, so the name queued below is still the file just downloaded.
            syncData();
        } else if (aLength == 0 && bLength == 0) {
            Log.e("ECG3USBInsSet", "no data");
            notifyError(502);
            return;
        } else {
            // With no further files, the filter loop may finish on an empty queue. An empty
            // progressByFile means no file reached its A transfer, and error 502 is sent instead.
            allDataReceived = true;
            if (progressByFile.size() == 0) {
                Log.e("ECG3USBInsSet", "no valid data");
                notifyError(502);
                return;
            }
        }
        // pendingSync stops one name being queued twice, for example when both a status reply and
        // the delete timer call this method.
        if (!TextUtils.isEmpty(fileName) && !pendingSync.contains(fileName)) {
            pendingSync.offer(fileName);
            pendingFilter.offer(fileName);
        } else {
            Log.w("ECG3USBInsSet", "sync the same file double time " + fileName);
        }
        // A live thread picks up the new name as it keeps polling the queue.
        if (syncThread != null && syncThread.isAlive()) {
            return;
        }
        syncThread = new Thread(new Runnable() {
            public void run() {
                try {
                    processFilterQueue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        syncThread.start();
    }

    /**
     * Sends the final notification at 100% with the collected array, then clears all session state
     * so a new sync starts from scratch.
     */
    private void finishSync() {
        JSONObject jsAction = new JSONObject();
        try {
            jsAction.put("offline_data_sync_progress", 100);
            jsAction.put("offline_data_sync_finish", true);
            jsAction.put("offline_datas", offlineDataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        insCallback.onNotify(ECG3USBInsSet.this.address, ECG3USBInsSet.this.deviceName, "action_sync_offline_data", jsAction.toString());
        resetState();
    }

    /**
     * Called only from finishSync. It leaves timers and written result files untouched.
     */
    private void resetState() {
        fileListReady = false;
        leftMemory = 0;
        totalMemory = 0;
        lengthFieldSize = 0;
        aLength = 0;
        bLength = 0;
        busy = false;
        fileName = "";
        blockStart = 0;
        totalPackets = 0;
        fileType = 0x0B;
        syncProgress = 0;
        bufferIndex = 0;
        lastPacketIndex = 0;
        estimatedPackets = 0;
        allDataReceived = false;
        progressByFile.clear();
        pendingFilter.clear();
        pendingSync.clear();
        offlineDataArray = null;
    }

    public void destroy() {
        if (comm != null) {
            comm.disconnect(address);
        }
    }

    /**
     * Starts the identification exchange. The Verification_Feedback reply continues it in
     * haveNewData, and the success or failure reply decides the connection state.
     */
    public void identify() {
        startCommandTimeout(0xFA, 4000, 251, Command.Verification_Success.mValue, Command.Verification_Failed.mValue);
        byte[] bytes = buildIdentifyCommand((byte) 0xAB);
        protocol.packageData(bytes);
    }

    /**
     * The file-info fields are cleared before the request because the reply handler adds into
     * them. The reply is awaited under a 4-second command timeout.
     */
    private void askFileInfo() {
        busy = true;
        bLength = 0;
        aLength = 0;
        fileListReady = false;
        totalMemory = 0;
        leftMemory = 0;
        lengthFieldSize = 0;
        Log.p("ECG3USBInsSet", Log.Level.INFO, "askFileInfo");
        byte[] bytes = new byte[2];
        bytes[0] = (byte) 0xAB;
        bytes[1] = (byte) 0xB1;
        protocol.packageData(address, bytes);
        startCommandTimeout(Command.AskFileInfo_Success.mValue, 4000, Command.ReceiveFileInfo_Success.mValue);
    }

    /**
     * For example, bLength 5000 gives 5000/2048 = 2 with a remainder, so 3 packets, while 4096
     * gives exactly 2. Any other type leaves totalPackets unchanged.
     */
    private void initTransfer(byte type) {
        fileType = type;
        blockStart = 0;
        bufferIndex = 0;
        lastPacketIndex = 0;
        if (type == 0x0B) {
            totalPackets = (bLength % 2048 == 0) ? (bLength / 2048) : (bLength / 2048 + 1);
        } else if (type == 0x0A) {
            totalPackets = (aLength % 2048 == 0) ? (aLength / 2048) : (aLength / 2048 + 1);
        }
    }

    /**
     * Nine bytes: 0xAB, 0xB3, the type, then start, count and reserved as big-endian 16-bit
     * values. Only the low 16 bits are sent, so a start of 100 becomes 0x00 0x64.
     */
    private void askData(byte type, long startIndex, long count, long reserved) {
        Log.p("ECG3USBInsSet", Log.Level.INFO, "askData", type, startIndex, count, reserved);
        requestLength = count;
        byte[] bytes = new byte[9];
        bytes[0] = (byte) 0xAB;
        bytes[1] = (byte) 0xB3;
        bytes[2] = type;
        bytes[3] = (byte) ((startIndex >> 8) & 0xFF);
        bytes[4] = (byte) (startIndex & 0xFF);
        bytes[5] = (byte) ((count >> 8) & 0xFF);
        bytes[6] = (byte) (count & 0xFF);
        bytes[7] = (byte) ((reserved >> 8) & 0xFF);
        bytes[8] = (byte) (reserved & 0xFF);
        protocol.packageData(address, bytes);
        startCommandTimeout(Command.ReceiveData.mValue, 4000, Command.ReceiveData.mValue);
    }

    /**
     * Sent with control 1 after a ReceiveError reply. No timeout is started.
     */
    private void transmitControl(int control) {
        Log.p("ECG3USBInsSet", Log.Level.INFO, "transmitControl");
        byte[] bytes = new byte[3];
        bytes[0] = (byte) 0xAB;
        bytes[1] = (byte) 0xB6;
        bytes[2] = (byte) (control & 0xFF);
        protocol.packageData(address, bytes);
    }

    /**
     * Starts a 10-second command timeout and a 10-second timer of its own. The timer calls
     * queueSync unless a Device_status reply cancels it first.
     */
    private void askDeleteFile() {
        Log.p("ECG3USBInsSet", Log.Level.INFO, "deleteFile");
        byte[] bytes = new byte[2];
        bytes[0] = (byte) 0xAB;
        bytes[1] = (byte) 0xB5;
        protocol.packageData(address, bytes);
        startCommandTimeout(Command.DeleteFile_ACK.mValue, 10000, Command.DeleteFile_ACK.mValue);
        startTimeout(10000);
    }

    /**
     * Skips the 3-byte packet header of type and index. For example, with bufferIndex 4095000 a
     * 2045-byte payload fits and brings it to 4097045, and the next packet flushes first. The
     * second check refuses a payload that still does not fit after a flush.
     */
    private void appendData(byte[] data) {
        int length = data.length - 3;
        if (length <= 0) {
            return;
        }
        if (bufferIndex >= 4096 * 1000 || length > dataBuffer.length - bufferIndex) {
            flushBuffer();
        }
        if (length > dataBuffer.length - bufferIndex) {
            Log.e("ECG3USBInsSet", "packet length error, length = " + length);
            return;
        }
        System.arraycopy(data, 3, dataBuffer, bufferIndex, length);
        bufferIndex += length;
    }

    /**
     * Both branches add the same entry, and the first call also creates the array. The start time
     * is the name from the first B packet, and the finish time is the B part's trailing timestamp.
     */
    private void addOfflineFileInfo(String fileName, float f, String strStartDate, int flag) {
        try {
            if (offlineDataArray == null) {
                offlineDataArray = new JSONArray();
                JSONObject js = new JSONObject();
                js.put("offline_data_file_name", fileName);
                js.put("offline_data_simpling_rate", Float.valueOf(f));
                js.put("offline_data_start_time", fileName);
                js.put("offline_data_finish_time", strStartDate);
                js.put("offline_data_flag", flag);
                offlineDataArray.put(js);
            } else {
                JSONObject js = new JSONObject();
                js.put("offline_data_file_name", fileName);
                js.put("offline_data_simpling_rate", Float.valueOf(f));
                js.put("offline_data_start_time", fileName);
                js.put("offline_data_finish_time", strStartDate);
                js.put("offline_data_flag", flag);
                offlineDataArray.put(js);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any type other than 0x0A or 0x0B returns the bare name.
     */
    private String buildFileName() {
        String n = fileName;
        if (fileType == 0x0A) {
            n = fileName + ".DAT";
        } else if (fileType == 0x0B) {
            n = fileName + ".txt";
        }
        return n;
    }

    /**
     * The file is opened in append mode, so successive flushes of one part land in one file.
     * bufferIndex is reset only after a successful write, so a failed write keeps the bytes for
     * the next flush.
     */
    private void flushBuffer() {
        Log.e("ECG3USBInsSet", "currentDataBufferIndex = " + bufferIndex);
        try {
            File file = new File(getDataDir(), buildFileName());
            FileOutputStream fos = new FileOutputStream(file, true);
            fos.write(dataBuffer, 0, bufferIndex);
            fos.close();
            bufferIndex = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void haveNewData(int cmd, int result, byte[] bytes) {
        Command command = Command.fromValue(cmd);
        stopCommandTimeout(cmd);
        JSONObject js = new JSONObject();
        switch (command) {
            case Verification_Feedback:
                // Answers the device's verification request and waits 4 seconds for 0xFD or 0xFE,
                // which are Verification_Success and Verification_Failed.
                byte[] oBytes = buildVerificationResponse(bytes,"ECG3",(byte)0xAB);
                startCommandTimeout(0xFC, 4000, 0xFD, 0xFE);
                protocol.packageData(oBytes);
                break;
            case Verification_Success:
                // The connected state is reported only here, after verification succeeds, and the
                // protocol is marked as identified.
                commCallback.onConnectionStateChange(address, deviceName, 1, 0, null);
                protocol.setIdentified(true);
                break;
            case Verification_Failed:
                comm.disconnect(address);
                reportError(1011, "certification", "FE");
                break;
            case GetIDPS_Success:
                // Layout: five 16-byte zero-padded strings at offsets 0, 16, 32, 48 and 64, then 3
                // firmware bytes at 80 and 3 hardware bytes at 83, so at least 86 bytes are read.
                byte[] protocolstring = new byte[16];
                byte[] accessoryname = new byte[16];
                byte[] manufacture = new byte[16];
                byte[] modenumber = new byte[16];
                byte[] serialnumber = new byte[16];
                byte[] firmwareversion = new byte[3];
                byte[] hardwareversion = new byte[3];
                System.arraycopy(bytes, 0, protocolstring, 0, protocolstring.length);
                System.arraycopy(bytes, 16, accessoryname, 0, accessoryname.length);
                System.arraycopy(bytes, 16 + 16, manufacture, 0, manufacture.length);
                System.arraycopy(bytes, 16 + 16 + 16, modenumber, 0, modenumber.length);
                System.arraycopy(bytes, 16 + 16 + 16 + 16, serialnumber, 0, serialnumber.length);
                System.arraycopy(bytes, 16 + 16 + 16 + 16 + 16, firmwareversion, 0, firmwareversion.length);
                System.arraycopy(bytes, 16 + 16 + 16 + 16 + 16 + 3, hardwareversion, 0, hardwareversion.length);
                try {
                    js.put("protocolstring", decodeCString(protocolstring));
                    js.put("accessoryname", decodeCString(accessoryname));
                    js.put("manufacture", decodeCString(manufacture));
                    js.put("modenumber", decodeCString(modenumber));
                    js.put("serialnumber", decodeCString(serialnumber));
                    // Each version byte is printed as a character, so the bytes '1', '0', '2' give
                    // "1.0.2".
                    js.put("firmwareversion", String.format("%c.%c.%c", firmwareversion[0], firmwareversion[1], firmwareversion[2]));
                    js.put("hardwareversion", String.format("%c.%c.%c", hardwareversion[0], hardwareversion[1], hardwareversion[2]));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                insCallback.onNotify(address, deviceName, "action_get_idps", js.toString());
                break;
            case ReceiveFileInfo_Success:
                // Layout: byte 0 is the more-files flag, bytes 1–4 and 5–8 are total and free
                // memory in big-endian order, byte 9 must be 2, byte 10 is the length field size,
                // and the A and B lengths follow.
                if (bytes.length < 11 || (bytes[9] & 0xFF) != 2) {
                    notifyError(505);
                    reportError(2001, "B2 full data length error", "B2");
                    return;
                }
                fileListReady = (bytes[0] & 0xFF) != 0;
                totalMemory = ((bytes[1] & 0xFF) << 24) + ((bytes[2] & 0xFF) << 16) + ((bytes[3] & 0xFF) << 8) + (bytes[4] & 0xFF);
                leftMemory = ((bytes[5] & 0xFF) << 24) + ((bytes[6] & 0xFF) << 16) + ((bytes[7] & 0xFF) << 8) + (bytes[8] & 0xFF);
                if (totalMemory < leftMemory) {
                    notifyError(506);
                    reportError(2001, "SDCard mem error, totalMem less than leftMem", "B2");
                    return;
                }
                // The used amount is scaled by 1024 before it is compared with free phone bytes.
                // For example, total 5000 and free 3000 need 2048000 bytes.
                if ((totalMemory - leftMemory) * 1024 > getAvailableStorage()) {
                    notifyError(507);
                    reportError(2001, "phone storage space not enough to sync offline data", "B2");
                    return;
                }
                // big-endian lengths of file A and file B, each lengthFieldSize bytes long
                lengthFieldSize = (bytes[10] & 0xFF);
                // Both length fields must be present, so a field size of 3 needs at least 17
                // bytes.
                if (bytes.length < 11 + 2 * lengthFieldSize) {
                    notifyError(505);
                    reportError(2001, "B2 file length field error", "B2");
                    return;
                }
                // Big-endian assembly. With a field size of 3, A bytes 0x01 0x00 0x00 give 65536.
                for (int i = 0; i < lengthFieldSize; ++i) {
                    aLength += ((bytes[11 + i] & 0xFF) << ((lengthFieldSize - 1 - i) * 8));
                    bLength += ((bytes[11 + lengthFieldSize + i] & 0xFF) << (((lengthFieldSize - 1) - i) * 8));
                }
                // Only the first file reply of a session sets this, so the progress scale stays
                // fixed until resetState. Used memory 1000 gives 500, and each packet then adds
                // 0.1.
                if (estimatedPackets == 0) {
                    estimatedPackets = (totalMemory - leftMemory) / 2;
                }
                // The B part is always fetched first, starting with a window of up to 100 packets.
                // A B part under 14 bytes cannot hold the two 7-byte blocks that
                // processFilterQueue reads, so the file is deleted instead.
                if (bLength != 0 && aLength != 0) {
                    if (bLength < 14) {
                        Log.w("ECG3USBInsSet", "File B length error, not full!");
                        reportError(2001, "File B length less than 14", "B2");
                        askDeleteFile();
                        return;
                    } else {
                        initTransfer((byte) 0x0B);
                        askData(fileType, blockStart, (totalPackets < 100) ? totalPackets : 100, 0);
                    }
                } else {
                    reportError(2001, "BLength = " + bLength + " ALength = " + aLength, "B2");
                    askDeleteFile();
                    return;
                }
                break;
            case ReceiveData:
                // Byte 0 is the part type and bytes 1–2 are the big-endian packet index. The first
                // B packet must also carry the timestamp bytes 3 to 9.
                if (bytes.length < 3 || (lastPacketIndex == 0 && bytes[0] == 0x0B && bytes.length < 10)) {
                    Log.e("ECG3USBInsSet", "Package length error! length = " + bytes.length);
                    reportError(2001, "Package length error! length = " + bytes.length, "B3");
                    return;
                }
                // A packet whose index is not the expected one is reported and dropped without
                // being stored.
                if (lastPacketIndex != (((bytes[1] & 0xFF) << 8) + (bytes[2] & 0xFF))) {
                    Log.e("ECG3USBInsSet", "Package Index error!  lastIndex = " + lastPacketIndex + " currentPacketIndex = " + (((bytes[1] & 0xFF) << 8) + (bytes[2] & 0xFF)));
                    reportError(2001, "Package Index error!  lastIndex = " + lastPacketIndex + " currentPacketIndex = " + (((bytes[1] & 0xFF) << 8) + (bytes[2] & 0xFF)), "B3");
                    return;
                }
                // The file name is built from the timestamp: the year from two bytes, then month,
                // day, hour and minute.
                if (lastPacketIndex == 0 && bytes[0] == 0x0B) {
                    fileName = String.format("%s%s%s%s%s%s",
                            ((bytes[3] & 0xFF) << 8) + (bytes[4] & 0xFF),
                            ByteBufferUtil.int2String(bytes[5] & 0xFF),
                            ByteBufferUtil.int2String(bytes[6] & 0xFF),
                            ByteBufferUtil.int2String(bytes[7] & 0xFF),
                            ByteBufferUtil.int2String(bytes[8] & 0xFF),
                            ByteBufferUtil.int2String(bytes[9] & 0xFF));
                    Log.v("ECG3USBInsSet", "fileName = " + fileName);
                }
                ++lastPacketIndex;
                // The packets of a session add up to about 50 points in total. The value is capped
                // at 100 only in the notification, not in syncProgress.
                syncProgress += 50f / estimatedPackets;
                try {
                    js.put("offline_data_sync_progress", Float.valueOf(syncProgress > 100 ? 100 : syncProgress));
                    js.put("offline_data_sync_finish", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                insCallback.onNotify(ECG3USBInsSet.this.address, ECG3USBInsSet.this.deviceName, "action_sync_offline_data", js.toString());
                appendData(bytes);
                // This completion check runs before the window check, so a packet that ends both a
                // window and the part finishes the transfer.
                if (totalPackets == lastPacketIndex) {
                    Log.v("ECG3USBInsSet", "transmit finish " + totalPackets);
                    // Flushing first means the file on disk holds the whole B part before its
                    // trailing timestamp is read.
                    flushBuffer();
                    if (bytes[0] == 0x0B) {
                        File file = new File(getDataDir(), buildFileName());
                        String nameAfterDeleting = "";
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            byte[] tempData = new byte[(int) file.length()];
                            fis.read(tempData);
                            fis.close();
                            nameAfterDeleting = String.format("%s%s%s%s%s%s",
                                    (tempData[tempData.length - 7] & 0xFF) * 256 + (tempData[tempData.length - 6] & 0xFF),
                                    ByteBufferUtil.int2String(tempData[tempData.length - 5] & 0xFF),
                                    ByteBufferUtil.int2String(tempData[tempData.length - 4] & 0xFF),
                                    ByteBufferUtil.int2String(tempData[tempData.length - 3] & 0xFF),
                                    ByteBufferUtil.int2String(tempData[tempData.length - 2] & 0xFF),
                                    ByteBufferUtil.int2String(tempData[tempData.length - 1] & 0xFF));
                        } catch (Exception ex) {

                        }
                        // If the first-packet timestamp equals the trailer, the file is treated as
                        // invalid and deleted without an A transfer. Otherwise its weight is
                        // stored; for example, a combined length of 204800 with estimatedPackets
                        // 500 gives 204800*50/1024000 = 10.
                        if (!fileName.equals(nameAfterDeleting)) {
                            Log.e("ECG3USBInsSet", "fileName ---> " + fileName + " progress ----->" + (float) ((aLength + bLength) * 100 * 0.5 / (estimatedPackets * 2048)));
                            progressByFile.put(fileName, (float) ((aLength + bLength) * 100 * 0.5 / (estimatedPackets * 2048)));
                            // The A part keeps fileName, so its .DAT file pairs with the .txt file
                            // written for the B part.
                            initTransfer((byte) 0x0A);
                            askData(fileType, blockStart, (totalPackets < 100) ? totalPackets : 100, 0);
                        } else {
                            reportError(2001, "file start eq end", "B3");
                            askDeleteFile();
                            return;
                        }
                    } else if (bytes[0] == 0x0A) {
                        // After the A part, the device file is deleted, and the Device_status
                        // reply to that leads to queueSync.
                        askDeleteFile();
                    }
                } else if ((blockStart + 100 - 1) == ((bytes[1] & 0xFF) << 8) + (bytes[2] & 0xFF)) {
                    blockStart += 100;
                    askData(fileType, blockStart, (totalPackets - blockStart < 100) ? (totalPackets - blockStart) : 100, 0);
                }
                break;
            case ReceiveError:
                // The device's code is reported as the error number, and getErrorDescription names
                // codes 1 and 2.
                notifyError(bytes[0] & 0xFF);
                transmitControl(0x01);
                reportError(2001, "num" + (bytes[0] & 0xFF), "B4");
                break;
            case DeleteFile_ACK:
                Log.v("ECG3USBInsSet", "deleting file ...");
                break;
            case Device_status:
                // Cancels the 10-second delete timer or the 120-second format timer so it does not
                // fire after this reply.
                cancelTimeout();
                // The acknowledgement echoes the low byte of the reply code.
                sendAck((byte) (cmd & 0xFF));
                Log.v("ECG3USBInsSet", "Device_status " + (bytes[0] & 0xFF) + " " + getResultDescription(bytes[0] & 0xFF));
                busy = false;
                // Status 1 and status 2 both continue the sync; a failed delete is only reported
                // to the log upload.
                if ((bytes[0] & 0xFF) == 0x01) {
                    queueSync();
                } else if ((bytes[0] & 0xFF) == 0x02) {
                    reportError(2001, "delete file failed", "B7");
                    queueSync();
                } else if ((bytes[0] & 0xFF) == 0x03) {
                    try {
                        js.put("format_result", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    insCallback.onNotify(address, deviceName, "action_format_sdcard", js.toString());
                } else if ((bytes[0] & 0xFF) == 0x04) {
                    try {
                        js.put("format_result", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    insCallback.onNotify(address, deviceName, "action_format_sdcard", js.toString());
                    reportError(2001, "format sdcard failed", "B7");
                }
                break;
            case Format_ACK:
                Log.v("ECG3USBInsSet", "formatting sdcard ...");
                break;
            case CRC_ERROR:
                notifyError(0xFFFFFFFF);
                // Besides the error notification, the connection callback receives state 2, the
                // same state the format timer sends.
                commCallback.onConnectionStateChange(address, deviceName, 2, 0, null);
                break;
            default:
                processCommonData(cmd, result, bytes);
                break;
        }
    }

    @Override
    public void haveNewDataUuid(String uuid, byte[] datas) {

    }


    /**
     * Uses packageDataAsk rather than packageData, with the same two-byte layout as the other
     * requests.
     */
    private void sendAck(byte b) {
        Log.p("ECG3USBInsSet", Log.Level.INFO, "ack", b);
        byte[] bytes = new byte[2];
        bytes[0] = (byte) 0xAB;
        bytes[1] = b;
        protocol.packageDataAsk(bytes);
    }

    /**
     * Any exception from the upload is caught and printed, so reporting never breaks reply
     * handling.
     */
    private void reportError(int err, String errText, String position) {
        try {
            CloudLogUploadManager.getInstance().uploadLog(address, deviceName, "" + err, errText, position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only one timer exists at a time. Its task acts only for delays of 120000 and 10000, so any
     * other delay schedules a task that does nothing.
     */
    private void startTimeout(long delay) {
        cancelTimeout();
        timer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (delay == 120000) {
                    commCallback.onConnectionStateChange(address, deviceName, 2, 0, null);
                    reportError(2001, "format", "timeout");
                } else if (delay == 10000) {
                    queueSync();
                    reportError(2001, "delete", "timeout");
                }
            }
        };
        try {
            timer.schedule(timeoutTask, delay);
        } catch (Exception ex) {
        }
    }

    /**
     * Cancels both the task and its timer thread, then clears the fields so the next startTimeout
     * builds fresh ones.
     */
    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Capped at 100 before sending, since the filter weights and packet steps can add up past 100.
     */
    private void notifySyncProgress(float progress) {
        JSONObject jsProgress = new JSONObject();
        if (progress > 100) {
            progress = 100;
        }
        try {
            jsProgress.put("offline_data_sync_progress", Float.valueOf(progress));
            jsProgress.put("offline_data_sync_finish", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        insCallback.onNotify(address, deviceName, "action_sync_offline_data", jsProgress.toString());
    }

    private void notifyError(int error) {
        JSONObject js = new JSONObject();
        try {
            js.put("error_number", error);
            js.put("description", getErrorDescription(error));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        insCallback.onNotify(address, deviceName, "action_error", js.toString());
    }

    /**
     * Codes not listed give "Unknown", including device codes other than 1 and 2 passed on from
     * ReceiveError.
     */
    private String getErrorDescription(int error) {
        String description = "Unknown";
        switch (error) {
            case 502:
                description = "there is no valid offline data";
                break;
            case 1:
                description = "transmit file error";
                break;
            case 505:
                description = "command length error";
                break;
            case 506:
                description = "ECG SDCard memory error";
                break;
            case 507:
                description = "phone storage space not enough to sync offline data";
                break;
            case 2:
                description = "ECG SDCard state error";
                break;
            case -1:
                description = "crc error";
                break;
        }
        return description;
    }

    private String getResultDescription(int result) {
        String description = "Unknown";
        switch (result) {
            case 0x01:
                description = "delete file success";
                break;
            case 0x02:
                description = "delete file failed";
                break;
            case 0x03:
                description = "format data success";
                break;
            case 0x04:
                description = "format data failed";
                break;
        }
        return description;
    }

    /**
     * Public entry point for a sync. A call made while a file-info request is still active is only
     * logged.
     */
    public void syncData() {
        if (!busy) {
            askFileInfo();
        } else {
            Log.w("ECG3USBInsSet", "busy");
        }
    }

    /**
     * Runs on its own thread and reports whether the data directory was emptied through
     * action_delete_data.
     */
    public void deleteAll() {
        Log.p("ECG3USBInsSet", Log.Level.INFO, "deleteAll");
        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsAction = new JSONObject();
                try {
                    jsAction.put("delete_result", deleteRecursive(getDataDir()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                insCallback.onNotify(address, deviceName, "action_delete_data", jsAction.toString());
            }
        });
        deleteThread.start();
    }

    /**
     * Deletes files depth first and leaves the directories themselves in place. It stops at the
     * first failure, and because result starts as false, an empty directory also returns false.
     */
    private boolean deleteRecursive(File file) {
        boolean result = false;
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                result = deleteRecursive(f);
                if (!result) {
                    return result;
                }
            } else {
                result = f.delete();
                if (!result) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Lazily points at an "ECGUSB" directory under the app's internal files directory, and creates
     * it on any call that finds it missing.
     */
    private File getDataDir() {
        if (dataDir == null) {
            dataDir = new File(context.getFilesDir().getAbsolutePath() + File.separator + "ECGUSB");
        }
        if (!dataDir.exists()) {
            dataDir.mkdir();
        }
        return dataDir;
    }

    /**
     * The command timeout waits 120 seconds for a 0xB7 status. The separate timer reports
     * connection state 2 unless a Device_status reply cancels it first.
     */
    public void formatSDCard() {
        Log.p("ECG3USBInsSet", Log.Level.INFO, "formatSDCard");
        byte[] bytes = new byte[2];
        bytes[0] = (byte) 0xAB;
        bytes[1] = (byte) 0xB8;
        protocol.packageData(address, bytes);
        startCommandTimeout(Command.Format_ACK.mValue, 120000, 0xB7);
        startTimeout(120000);
    }

    /**
     * The reply is parsed in the GetIDPS_Success case of haveNewData and forwarded as
     * action_get_idps.
     */
    public void getIdps() {
        Log.p("ECG3USBInsSet", Log.Level.INFO, "getIdps");
        byte[] bytes = new byte[2];
        bytes[0] = (byte) 0xAB;
        bytes[1] = (byte) 0xB0;
        protocol.packageData(address, bytes);
        startCommandTimeout(Command.GetIDPS_Success.mValue, 4000, Command.GetIDPS_Success.mValue);
    }

    /**
     * Cuts at the first zero byte, or keeps all bytes if there is none, and decodes the result as
     * UTF-8.
     */
    private String decodeCString(byte[] bytes) throws UnsupportedEncodingException {
        int length = bytes.length;
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] == 0) {
                length = i;
                break;
            }
        }
        return new String(ByteBufferUtil.bufferCut(bytes, 0, length), "UTF-8");
    }
}
