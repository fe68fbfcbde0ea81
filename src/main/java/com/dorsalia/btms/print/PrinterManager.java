/*
 * Connects to a Bluetooth receipt printer and prints a spirometry report on it. connect() picks
 * one target device in this order: the saved address, then the bonded devices, then discovery,
 * which may include pairing. It then builds a candidate list, and tryNextCandidate() walks that
 * list one device at a time. Connection results come back as message codes to a main-looper
 * Handler, which marks the link up or down and moves to the next candidate after a failure.
 * printSpiroReport() needs a live connection and sends, in order, a title, info lines, a metric
 * table and two chart images. Each chart is reduced to black and white and sent in strips of at
 * most 240 rows.
 */
package com.dorsalia.btms.print;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.d.printer.Printer;
import com.dorsalia.btms.util.PLog;
import com.dorsalia.btms.util.Prefers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrinterManager {
    /**
     * Device of the latest connection attempt. isLikely58mmPrinter reads its name, and
     * disconnect() clears it.
     */
    private BluetoothDevice mDevice;
    private boolean isConnected = false;
    /**
     * Ordered devices to try. Each new connect, discovery or pairing result replaces the list, and
     * mCandIndex points at the next entry to use.
     */
    private List<BluetoothDevice> mCandidates = null;
    private int mCandIndex = 0;
    /**
     * Set while one attempt is pending, so tryNextCandidate cannot start a second connection at
     * the same time. Handler codes 101, 102 and 103 clear it.
     */
    private boolean isConnecting = false;

    // 根据打印机宽度调整图像像素（近似）
    private static final int TARGET_PIXEL_WIDTH_58MM = 384; // 常见 58mm/80mm 打印机打印宽度近似像素
    /**
     * Used together with a maximum image height of 540 rows. The 58mm width is paired with 320
     * rows.
     */
    private static final int TARGET_PIXEL_WIDTH_80MM = 576;


    /**
     * Compared only by hasSppUUID against the service UUIDs a device reports.
     */
    private static final java.util.UUID SPP_UUID = java.util.UUID.fromString("");

    private final Activity mActivity;
    /**
     * A new instance is created for each candidate attempt. It is set to null when a connection
     * fails or drops, so a non-null value alone does not mean the printer is connected.
     */
    private Printer mPrinter;

    public PrinterManager(Activity activity) {
        this.mActivity = activity;
    }

    // 自动连接打印机
    public void autoConnectPrinter() {
        // Runs exactly the same path as connect(). The only difference is the extra log line.
        PLog.d("PrinterManager: auto connecting printer...");
        connect();
    }

    public void connect() {
        // Does nothing when a link already exists. A pending attempt is not checked here, because
        // the isConnecting reset further down handles it.
        if (isConnected && mPrinter != null) return;

        // On Android 12 and later, the methods used below need BLUETOOTH_CONNECT. Without it, the
        // method stops after a toast.
        if (!checkBluetoothPermission()) {
            return;
        }

        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) {
            Toast.makeText(mActivity, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mAdapter.isEnabled()) {
            Toast.makeText(mActivity, "请先开启蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }

        BluetoothDevice targetDevice = null;
        // 1) 优先使用已保存的 MAC，并校验设备名称前缀
        String mac = Prefers.getString("printer_mac");
        // A saved address is accepted only if the device name it resolves to passes the prefix
        // check. A null name, which is possible if the name is not cached, also clears the saved
        // address.
        if (!TextUtils.isEmpty(mac)) {
            try {
                targetDevice = mAdapter.getRemoteDevice(mac);
                if (targetDevice != null) {
                    String name = targetDevice.getName();
                    PLog.d("PrinterManager: saved device name = " + name + ", mac = " + mac);
                    if (name == null || !name.startsWith("")) {
                        targetDevice = null;
                        PLog.d("PrinterManager: saved device is not MHT printer, clearing");
                        Prefers.putString("printer_mac", "");
                    }
                }
            } catch (Exception e) {
                // getRemoteDevice throws IllegalArgumentException for a malformed address. That
                // case falls through to the bonded-device search.
                PLog.d("PrinterManager: invalid saved mac " + mac + ", error: " + e.getMessage());
                targetDevice = null;
            }
        }
        // 2) 从已配对设备中按名称前缀筛选
        if (targetDevice == null) {
            // A SecurityException here ends connect() completely. Discovery is not tried, because
            // it would need the same permission.
            try {
                Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
                if (bonded != null && !bonded.isEmpty()) {
                    targetDevice = selectPrinterDevice(bonded);
                }
            } catch (SecurityException e) {
                PLog.d("PrinterManager: getBondedDevices permission error: " + e.getMessage());
                Toast.makeText(mActivity, "蓝牙权限不足，请在设置中允许蓝牙权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 3) 如果配对列表中没有，开启搜索
        if (targetDevice == null) {
            // Discovery is asynchronous. Connecting, or pairing first, continues inside the
            // receiver registered by searchMhtPrinters.
            PLog.d("PrinterManager: no MHT printer found, starting discovery...");
            searchMhtPrinters(mAdapter);
            return;
        }

        PLog.d("PrinterManager: connecting to MHT printer: " + targetDevice.getName());
        // 构造连接候选列表
        mCandidates = buildCandidateList(mAdapter, targetDevice);
        // Resets the cursor so the list starts from the chosen device. isConnecting is cleared
        // because tryNextCandidate returns early while it is set.
        mCandIndex = 0;
        isConnecting = false;
        tryNextCandidate();
    }

    // 选择打印机设备（按名称前缀）
    private BluetoothDevice selectPrinterDevice(Set<BluetoothDevice> devices) {
        // Returns the first device whose name passes the prefix check, in the Set's iteration
        // order. Null entries and null names are skipped, and null is returned when nothing
        // matches.
        ArrayList<BluetoothDevice> list = new ArrayList<>(devices);
        for (BluetoothDevice d : list) {
            if (d == null) continue;
            String n = d.getName();
            if (n != null && n.startsWith("")) return d;
        }
        PLog.d("PrinterManager: no MHT printer found in bonded devices");
        // 不使用其他打印机，返回 null
        return null;
    }

    // 检查蓝牙权限（Android 12+）
    private boolean checkBluetoothPermission() {
        // Below Android 12 no runtime check is made, and the method always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                if (mActivity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    PLog.d("PrinterManager: BLUETOOTH_CONNECT permission not granted");
                    Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (Exception e) {
                // If the check itself throws, the error is logged and the method still returns
                // true, so connect() goes ahead.
                PLog.d("PrinterManager: check permission error: " + e.getMessage());
            }
        }
        return true;
    }

    // 搜索名称前缀匹配的打印机
    private void searchMhtPrinters(BluetoothAdapter mAdapter) {
        PLog.d("PrinterManager: searching for MHT printers...");
        Toast.makeText(mActivity, "正在搜索MHT打印机...", Toast.LENGTH_SHORT).show();

        // Results arrive as ACTION_FOUND broadcasts and end with ACTION_DISCOVERY_FINISHED. Both
        // are handled by the receiver below.
        mAdapter.startDiscovery();

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Unnamed or non-matching devices return before the unregister call. The
                    // receiver therefore stays registered until a match is found or discovery
                    // ends.
                    if (device == null || device.getName() == null) return;
                    String name = device.getName();
                    if (!name.startsWith("")) return;
                    PLog.d("PrinterManager: found MHT printer: " + name + " " + device.getAddress());
                    // Discovery is stopped before connecting or pairing, because an active scan
                    // competes with the connection for the radio.
                    mAdapter.cancelDiscovery();
                    // A device that is already bonded is connected to directly. Any other device
                    // goes through autoPairDevice first.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        mCandidates = buildCandidateList(mAdapter, device);
                        mCandIndex = 0;
                        isConnecting = false;
                        tryNextCandidate();
                    } else {
                        autoPairDevice(device);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    PLog.d("PrinterManager: discovery finished, no MHT printers found");
                    Toast.makeText(mActivity, "未找到MHT开头的打印机", Toast.LENGTH_SHORT).show();
                } else {
                    // Unrelated actions return here, which keeps the receiver registered.
                    return;
                }
                // Reached only after a match or at the end of discovery. The receiver is removed
                // there, so one search reacts at most once.
                mActivity.unregisterReceiver(this);
            }
        };

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mActivity.registerReceiver(receiver, filter);
    }

    // 自动配对设备（静默）
    private void autoPairDevice(BluetoothDevice device) {
        // Registers a receiver for bond state changes and pairing requests, then starts bonding.
        // The receiver is removed on success, on failure, or when createBond cannot start.
        PLog.d("PrinterManager: auto pairing with " + device.getName());
        Toast.makeText(mActivity, "正在配对MHT打印机...", Toast.LENGTH_SHORT).show();

        BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                    // Only a BONDING-to-BONDED transition counts as success. Other transitions,
                    // such as a bond that already existed, leave the receiver waiting.
                    if (bondState == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                        PLog.d("PrinterManager: pairing successful with " + device.getName());
                        Toast.makeText(mActivity, "MHT打印机配对成功", Toast.LENGTH_SHORT).show();
                        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                        // After bonding, the candidate list is rebuilt from the adapter, so other
                        // bonded devices that pass the prefix check are tried after this one.
                        mCandidates = buildCandidateList(mAdapter, device);
                        mCandIndex = 0;
                        isConnecting = false;
                        tryNextCandidate();
                        try { mActivity.unregisterReceiver(this); } catch (Exception ignored) {}
                    } else if (bondState == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                        PLog.d("PrinterManager: pairing failed with " + device.getName());
                        Toast.makeText(mActivity, "MHT打印机配对失败", Toast.LENGTH_SHORT).show();
                        try { mActivity.unregisterReceiver(this); } catch (Exception ignored) {}
                    }
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    BluetoothDevice pairDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Pairing requests for other devices are ignored. The comparison is by address
                    // because the broadcast carries a separate BluetoothDevice object.
                    if (pairDevice != null && pairDevice.getAddress().equals(device.getAddress())) {
                        PLog.d("PrinterManager: received pairing request, auto setting PIN...");
                        try {
                            int pairingVariant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
                            PLog.d("PrinterManager: pairing variant = " + pairingVariant);

                            // 尝试通过反射设置 PIN
                            byte[] pinBytes = "0000".getBytes("UTF-8");
                            // setPin is looked up by reflection and given the four ASCII bytes of
                            // "0000". If the lookup or the call fails, the outer catch logs it and
                            // the later steps are skipped.
                            Method setPinMethod = BluetoothDevice.class.getMethod("setPin", byte[].class);
                            setPinMethod.invoke(device, (Object) pinBytes);
                            PLog.d("PrinterManager: setPin success");

                            // 同时尝试设置配对确认
                            try {
                                // Confirmation is attempted separately, so a failure here does not
                                // undo a PIN that was already set.
                                device.setPairingConfirmation(true);
                                PLog.d("PrinterManager: setPairingConfirmation success");
                            } catch (Exception e) {
                                PLog.d("PrinterManager: setPairingConfirmation error: " + e.getMessage());
                            }

                            // 尝试取消系统对话框（如果可能）
                            try {
                                // abortBroadcast only affects ordered broadcasts. That is why its
                                // failure is caught and logged instead of stopping the handler.
                                abortBroadcast();
                                PLog.d("PrinterManager: abortBroadcast success");
                            } catch (Exception e) {
                                PLog.d("PrinterManager: abortBroadcast error: " + e.getMessage());
                            }
                        } catch (Exception e) {
                            PLog.d("PrinterManager: auto PIN input error: " + e.getMessage());
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Priority 1000 places this receiver early among the ordered receivers of the pairing
        // request, ahead of lower-priority handlers.
        filter.setPriority(1000);
        mActivity.registerReceiver(pairingReceiver, filter);

        try {
            // createBond is called by reflection. If it returns false, that is turned into an
            // exception, so the same catch block reports the failure and unregisters the receiver.
            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
            if (!(Boolean) createBondMethod.invoke(device)) throw new IllegalStateException("createBond returned false");
        } catch (Exception e) {
            PLog.d("PrinterManager: auto pairing error: " + e.getMessage());
            Toast.makeText(mActivity, "自动配对失败，请手动配对MHT打印机", Toast.LENGTH_SHORT).show();
            try { mActivity.unregisterReceiver(pairingReceiver); } catch (Exception ignored) {}
        }
    }

    // 轮询连接候选设备
    private void tryNextCandidate() {
        // Returns without doing anything if there is no list, a link or attempt already exists, or
        // the list is used up. Once the list is used up, nothing more happens until connect() is
        // called again.
        if (mCandidates == null || mCandidates.isEmpty()) return;
        if (isConnected || isConnecting) return;
        if (mCandIndex >= mCandidates.size()) return;

        // The post-increment moves the cursor even if this attempt fails, so the next call tries
        // the following device.
        BluetoothDevice d = mCandidates.get(mCandIndex++);
        // Null entries are skipped by recursion. Each step takes one entry, so the recursion depth
        // is at most the list size.
        if (d == null) { tryNextCandidate(); return; }

        mDevice = d;

        // mHandler is given to the Printer. Result codes 101, 102 and 103 are handled by that
        // handler.
        mPrinter = new Printer(mActivity, mDevice, mHandler);
        // Set before connect(), so a failure message that arrives during the call finds the
        // attempt marked as pending.
        isConnecting = true;
        try {
            mPrinter.connect();
            // 记录当前尝试设备地址，便于成功后持久化
            Prefers.putString("printer_mac", mDevice.getAddress());
        } catch (Exception e) {
           // A connect() that throws synchronously moves straight to the next candidate.
           // Asynchronous failures reach the same step through handler code 102.
           isConnecting = false;
            tryNextCandidate();
        }
    }

    // 构建候选设备列表：优先首选设备，其次名称前缀匹配的已配对设备
    private List<BluetoothDevice> buildCandidateList(BluetoothAdapter mAdapter, BluetoothDevice primary) {
        // The chosen device always comes first. Bonded devices that pass the prefix check follow,
        // and any address already in the list is skipped. For example, primary A plus bonded {A,
        // B} gives [A, B].
        ArrayList<BluetoothDevice> out = new ArrayList<>();
        if (primary != null) out.add(primary);
           try {
            Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice d : bonded) {
                    if (d == null) continue;
                    String name = d.getName();
                    if (name != null && (name.startsWith(""))) {
                        boolean exists = false;
                        for (BluetoothDevice e : out) { if (e != null && TextUtils.equals(e.getAddress(), d.getAddress())) { exists = true; break; } }
                        if (!exists) out.add(d);
                    }
                }
            }
        } catch (SecurityException e) {
            PLog.d("PrinterManager: buildCandidateList permission error: " + e.getMessage());
            // Without permission, the partial list is returned. It still holds the primary device,
            // so the chosen target is always tried.
            return out;
        }
        return out;
    }

    // 判断是否为 58mm 宽度打印机（名称包含 58 或设置保存）
    private boolean isLikely58mmPrinter() {
        // A saved "58" or "80" overrides any guess from the name. Without one, the name is
        // checked, and with no usable name the method answers 80mm.
        try {
            String mm = Prefers.getString("printer_mm");
            if ("58".equals(mm)) return true;
            if ("80".equals(mm)) return false;

            if (mDevice == null) return false;
            String name = mDevice.getName();
            if (name == null) return false;
            String lower = name.toLowerCase();
            // The 80mm markers are checked before the 58mm markers. A name that matches both sets
            // is therefore treated as 80mm.
            if (lower.contains("80") || lower.contains("")
                    || lower.contains("") || lower.contains("")) return false;
            if (lower.contains("58") || lower.contains("")
                    || lower.contains("") || lower.contains("580")) return true;
            // 默认按 80 处理
            return false;
        } catch (Exception e) {
            // Any failure is treated as 80mm, which matches the default at the end of the method.
            return false;
        }
    }

    // 蓝牙/打印机回调处理
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so these state changes run on the UI thread, the same thread
        // as the broadcast receivers that start attempts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 101 marks a successful connection and ends the pending attempt.
                case 101:
                    isConnected = true;
                    isConnecting = false;
                    Toast.makeText(mActivity, "打印机连接成功", Toast.LENGTH_SHORT).show();
                    break;
                // 102 means the attempt failed. The printer is dropped, and the next entry in
                // mCandidates is tried.
                case 102:
                    isConnected = false;
                    mPrinter = null;
                    isConnecting = false;
                    Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
                    // 自动尝试下一个候选设备
                    tryNextCandidate();
                    break;
                // 103 is a drop after connecting. No other candidate is tried, so the caller must
                // call connect() again.
                case 103:
                    isConnected = false;
                    mPrinter = null;
                    isConnecting = false;
                    Toast.makeText(mActivity, "打印机连接断开", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Errors from the printer's own disconnect are ignored, and local state is cleared anyway.
     * isConnecting and the candidate list are left as they were.
     */
    public void disconnect() {
        try { if (mPrinter != null) mPrinter.disconnect(); } catch (Exception ignored) {}
        isConnected = false;
        mPrinter = null;
        mDevice = null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Plain data holder for one report, filled in by the caller. Images are base64 strings that
     * may include a data-URI prefix, which decodeBase64 strips.
     */
    public static class ReportPayload {
        public String testTime;
        public String userSummary;
        public double fvc; //用力肺活量
        public double fev1; //第1秒呼气量
        /**
         * Whole-number percentage, which the fallback printing path prints followed by "%".
         */
        public int fev1_over_fvc; // FEV1/FVC 百分比
        public double pef;
        public double fef2575;
        public double fef25;
        public double fef50; //50%FVC, max forced expiratory flow, 50%用力肺活量时的用力呼气流量
        public double fef75;
        public double fet; //用力呼气时间 Forced Expiration Time
        public double ev; //呼气量
        public double ev_over_fvc;
        public String qualityLevel;
        public String detectResult;
        public String flowImageBase64;
        public String volumeImageBase64;
        // 四列横版表格：通气指标与预计值（包含多次尝试）
        public static class PrintItem {
            public String name;        // 指标名
            public String unit;        // 单位
            /**
             * NaN prints as "--".
             */
            public double actual;      // 最佳实测值
            /**
             * Both null and 0.0 print as "--".
             */
            public Double predicted;   // 预测值（可缺省）
            /**
             * Only the first three entries are printed, one column each.
             */
            public List<Double> attempts; // 前几次尝试的数值（可缺省）
        }
        /**
         * When this list is non-null and non-empty, the table layout is used. Otherwise the single
         * metric fields are printed one per line.
         */
        public List<PrintItem> printData;
    }

    public void printSpiroReport(ReportPayload payload) {
        // Needs both a Printer object and a confirmed 101 message. A pending attempt is not
        // enough.
        if (mPrinter == null || !isConnected) {
            Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
            return;
        }
        PLog.d("PrinterManager: start printing report...");

        // Stores "80" as the paper width before any width check below runs, so later
        // isLikely58mmPrinter calls see this saved value.
        try { Prefers.putString("printer_mm", "80"); } catch (Exception ignored) {}

        // 初始化打印机
        mPrinter.reset();  // 初始化打印机
        // These fixed sleeps block the calling thread, which gives the printer time to take each
        // command before the next one is sent.
        sleepQuiet(200);   // 等待初始化完成

        // 发送初始化命令
        try {
            mPrinter.writeBytes(new byte[]{});
        } catch (Exception e) {
            PLog.d("PrinterManager: reset command error: " + e.getMessage());
        }

        // Short pause after the raw reset bytes, before any formatting commands are sent.
        sleepQuiet(100);

        // 标题加粗放大
        mPrinter.sendParameterCommand(8, 1);  // 文字加粗
        // Turns on enlarged characters for the title. The two calls right after the title restore
        // normal size and turn bold off.
        mPrinter.setCharSize(1, 1);          // 放大
        mPrinter.printText("肺功能测试报告\n\n");
        sleepQuiet(50);

        // 恢复正常大小与非加粗
        mPrinter.setCharSize(0, 0);
        // Bold is turned off after the size reset, so the info lines print in normal weight.
        mPrinter.sendParameterCommand(8, 0);
        sleepQuiet(30);

        // 基本信息（每部分之间留一个空行）
        mPrinter.printText("" + safe(payload.testTime) + "\n");
        // The second newline leaves a blank line between the info block and the metrics.
        mPrinter.printText("" + safe(payload.userSummary) + "\n\n");
        sleepQuiet(50);

        // 指标（优先使用四列横版表格）
        if (payload.printData != null && !payload.printData.isEmpty()) {
            // 按纸张宽度设置行距并切换小字体
            int spacingDots = isLikely58mmPrinter() ? 6 : 8; // 58mm 更紧凑
            // ESC 3 n sets line spacing to n dots: 6 for 58mm and 8 for 80mm.
            // resetLineSpacingDefault restores it after the table.
            setLineSpacingDots(spacingDots);
            // The small font applies only to the table and is reset straight after it, so later
            // text prints in the default font.
            setFontSmall();
            printFourColumn(payload.printData);
            resetLineSpacingDefault();
            resetFontDefault();
        } else {
            // Fallback when there is no table data. Each metric gets its own line with the same
            // line spacing as the table.
            int spacingDots = isLikely58mmPrinter() ? 6 : 8; // 58mm 更紧凑
            setLineSpacingDots(spacingDots);
            mPrinter.printText("" + payload.fvc + "\n");
            mPrinter.printText("" + payload.fev1 + "\n");
            mPrinter.printText("" + payload.fev1_over_fvc + "%\n");
            mPrinter.printText("" + payload.pef + "\n");
            mPrinter.printText("" + payload.fef2575 + "\n");
            mPrinter.printText("" + payload.fef25 + "\n");
            mPrinter.printText("" + payload.fef50 + "\n");
            mPrinter.printText("" + payload.fef75 + "\n");
            mPrinter.printText("" + payload.fet + "\n");
            mPrinter.printText("Vexp: " + payload.ev + "\n");
            mPrinter.printText("" + payload.ev_over_fvc);
            resetLineSpacingDefault();
        }
        sleepQuiet(150);

        // 图像打印
        // 根据打印机宽度自适应图片目标宽度（像素），在 58mm/80mm 间切换
        boolean is58mm = isLikely58mmPrinter();
        // The values are 384 dots wide and at most 320 rows for 58mm, or 576 dots and 540 rows for
        // 80mm.
        int targetWidthPx = is58mm ? TARGET_PIXEL_WIDTH_58MM : TARGET_PIXEL_WIDTH_80MM;
        int targetMaxHeight = is58mm ? 320 : 540;

        // Each image is skipped if its string is empty or fails to decode. The text sections still
        // print either way.
        if (!TextUtils.isEmpty(payload.flowImageBase64)) {
            mPrinter.sendParameterCommand(8, 1);
            Bitmap b = decodeBase64(payload.flowImageBase64);
            if (b != null) {
                // Height is the larger of the cap and the height that keeps the aspect ratio. For
                // example, an 800×600 source at width 576 gives 432, so 540 is used.
                Bitmap scaled = scaleBitmapNearest(b, targetWidthPx, Math.max(targetMaxHeight, (b.getHeight() * targetWidthPx) / Math.max(1, b.getWidth())));
                enhanceForCharts(scaled);
                try {
                    // Passes the decoded bitmap b. printImageCanvasStream does its own scaling to
                    // targetWidthPx and its own thresholding.
                    printImageCanvasStream(b, targetWidthPx, targetMaxHeight);
                } catch (Exception e) {
                    PLog.d("PrinterManager.print.flow.canvas.error: " + e.getMessage());
                }
                // Bold is turned off here only when decoding succeeded. The unconditional call
                // further down covers the other cases.
                mPrinter.sendParameterCommand(8, 0);
            }
        }
        if (!TextUtils.isEmpty(payload.volumeImageBase64)) {
            mPrinter.sendParameterCommand(8, 1);
            Bitmap b = decodeBase64(payload.volumeImageBase64);
            if (b != null) {
                Bitmap scaled = scaleBitmapNearest(b, targetWidthPx, Math.max(targetMaxHeight, (b.getHeight() * targetWidthPx) / Math.max(1, b.getWidth())));
                enhanceForCharts(scaled);
                try {
                    printImageCanvasStream(b, targetWidthPx, targetMaxHeight);
                } catch (Exception e) {
                    PLog.d("PrinterManager.print.volume.canvas.error: " + e.getMessage());
                }
                // Feeds one line after the volume chart so the conclusion does not start right
                // against the image.
                mPrinter.printText("\n");
                mPrinter.sendParameterCommand(8, 0);
            }
        }
        // Makes sure bold is off before the conclusion, whichever image branches ran.
        mPrinter.sendParameterCommand(8, 0);

        // 结论（每部分之间留一个空行）
        mPrinter.printText("" + safe(payload.qualityLevel) + "\n");
        // Ends with a blank line, followed by the trailing paper feed.
        mPrinter.printText("" + safe(payload.detectResult) + "\n\n");
        // 结尾走纸
        mPrinter.printText("");
        mPrinter.printText("");
        mPrinter.printText("\n\n");
    }

    /**
     * Interruptions are swallowed, so the pause may be cut short without the caller knowing.
     */
    private void sleepQuiet(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ignored) {
        }
    }
    /**
     * Returns exactly len characters, which keeps the table columns aligned. For example, "FEV1"
     * at 7 becomes "FEV1" plus three spaces, "FEV1/FVC" becomes "FEV1/FV", and null becomes seven
     * spaces.
     */
    private String pad(String s, int len) {
        if (s == null) s = "";
        if (s.length() >= len) return s.substring(0, len); // 超长截断（禁止超纸宽）
        StringBuilder sb = new StringBuilder(len);
        sb.append(s);
        while (sb.length() < len) sb.append(' ');
        return sb.toString();
    }

    private String safe(String s) { return s == null ? "" : s; }

    /**
     * Null input throws inside the try and returns null, the same result as bytes that cannot be
     * decoded.
     */
    private Bitmap decodeBase64(String base64) {
        try {
            // Removes everything up to the first comma, such as a data-URI header, so only the
            // base64 body is decoded.
            int idx = base64.indexOf(",");
            if (idx >= 0) base64 = base64.substring(idx + 1);
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap src = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (src == null) return null;
            // Redrawn onto white because a transparent pixel reads as RGB 0, which the black tests
            // below would treat as ink.
            Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            android.graphics.Canvas c = new android.graphics.Canvas(out);
            c.drawColor(android.graphics.Color.WHITE);
            c.drawBitmap(src, 0, 0, null);
            return out;
        } catch (Exception e) {
            PLog.d("PrinterManager.decodeBase64.error: " + e.getMessage());
            return null;
        }
    }

    private String formatActual(double actual, String unit) {
        // A missing value, passed in as NaN, prints as "--" instead of a number.
        if (Double.isNaN(actual)) return "--";
        String s = String.format(java.util.Locale.getDefault(), "", actual);
        // The percent sign is added whenever the unit contains "%". The same rule applies to the
        // attempt columns.
        if (unit != null && unit.contains("%")) s += "%";
        return s;
    }
    private String formatPredicted(Double predicted) {
        if (predicted == null) return "--";
        // A zero prediction counts as missing, the same as null.
        if (predicted == 0.0) return "--";
        // The value is rounded to the nearest whole number before formatting.
        return String.format(java.util.Locale.getDefault(), "", Math.round(predicted));
    }

    // 图表笔画增强：阈值化后对黑色像素做 4-邻域膨胀，黑像素过少时改用抖动
    private Bitmap enhanceForCharts(Bitmap src) {
        // Any exception returns the source, only padded for printing.
        try {
            // 先灰度（黑阈值尽量保留细线）
            Bitmap bw = toMonochrome(src, 170);
            // Share of black pixels after thresholding at 170. Below 0.004, which is 460 pixels
            // for a 384×300 image, dithering is used instead.
            float ratio = blackRatio(bw);
            // 采用抖动替代阈值化，能更好保留中间调与细线
            if (ratio < 0.004f) {
                return ensurePrintableBitmap(toDitheredMonochrome(src, 1.1f, 1.0f));
            }

            int w = bw.getWidth();
            int h = bw.getHeight();
            int[] pix = new int[w * h];
            bw.getPixels(pix, 0, w, 0, 0, w, h);
            // Results go into a separate array, so pixels turned black in this pass do not spread
            // further in the same pass.
            int[] out = new int[w * h];

            // 膨胀：4-邻域中存在黑像素时置黑
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    int v = pix[i];
                    // toMonochrome produces pure black or pure white, so the below-30 test simply
                    // selects the black pixels.
                    boolean isBlack = ((v >> 16) & 0xFF) < 30 && ((v >> 8) & 0xFF) < 30 && (v & 0xFF) < 30;
                    if (isBlack) { out[i] = Color.BLACK; continue; }
                    // 邻域检查（4-邻域）
                    boolean keep = false;
                        // A white pixel turns black if its left, right, top or bottom neighbour is
                        // black. This thickens every line by one pixel on each side.
                        if (x > 0) keep |= isBlack(pix[i - 1]);
                        if (x + 1 < w) keep |= isBlack(pix[i + 1]);
                        if (y > 0) keep |= isBlack(pix[i - w]);
                        if (y + 1 < h) keep |= isBlack(pix[i + w]);
                    out[i] = keep ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap eroded = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            eroded.setPixels(out, 0, w, 0, 0, w, h);

            // Both paths end in ensurePrintableBitmap, so callers always get a width that is a
            // multiple of 8.
            return ensurePrintableBitmap(eroded);
        } catch (Exception e) {
            return ensurePrintableBitmap(src);
        }
    }

    /**
     * True when all three channels are below 30. Alpha is ignored.
     */
    private boolean isBlack(int c) {
        return ((c >> 16) & 0xFF) < 30 && ((c >> 8) & 0xFF) < 30 && (c & 0xFF) < 30;
    }

    /**
     * Checks only the UUIDs the device has cached. A null array or any exception gives false.
     */
    private boolean hasSppUUID(BluetoothDevice device) {
        try {
            android.os.ParcelUuid[] uuids = device.getUuids();
            if (uuids != null) {
                for (android.os.ParcelUuid u : uuids) {
                    if (u != null && SPP_UUID.equals(u.getUuid())) return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Alpha is ignored. For example, pure red gives gray 76, which is black at threshold 170, and
     * (200,200,200) gives 200, which is white.
     */
    private Bitmap toMonochrome(Bitmap src, int threshold) {
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            Bitmap bin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            int[] pix = new int[w * h];
            src.getPixels(pix, 0, w, 0, 0, w, h);
            for (int i = 0; i < pix.length; i++) {
                int c = pix[i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // 标准灰度公式
                int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                // Pixels exactly at the threshold become white.
                pix[i] = gray < threshold ? Color.BLACK : Color.WHITE;
            }
            bin.setPixels(pix, 0, w, 0, 0, w, h);

            return bin;
        } catch (Exception e) {
            // On failure the original bitmap comes back unchanged, so the result may still be in
            // color.
            return src;
        }
    }

    /**
     * Pads the width up to a multiple of 8, because each raster byte carries 8 horizontal dots.
     * For example, 381 becomes 384, and the added columns stay white.
     */
    private Bitmap ensurePrintableBitmap(Bitmap src) {
        try {
            int srcW = src.getWidth();
            int srcH = src.getHeight();
            int newW = ((srcW + 7) / 8) * 8;
            // RGB_565 has no alpha, so the white fill also covers any transparent source pixels.
            Bitmap out = Bitmap.createBitmap(newW, srcH, Bitmap.Config.RGB_565);
            android.graphics.Canvas c = new android.graphics.Canvas(out);
            c.drawColor(android.graphics.Color.WHITE);
            c.drawBitmap(src, 0, 0, null);
            return out;
        } catch (Exception e) {
            return src;
        }
    }

    /**
     * Fallback printer that sends a bitmap as 240-row slices without thresholding it.
     */
    private void printBitmapChunked(Bitmap bmp) {
        if (bmp == null || mPrinter == null) return;
        // Width alignment is done here, so callers may pass any bitmap.
        bmp = ensurePrintableBitmap(bmp);
        final int chunkHeight = 240; // 每次打印的最大行数
        int y = 0;
        int h = bmp.getHeight();
        while (y < h) {
            // The last slice takes whatever rows remain. For example, 500 rows are sent as 240,
            // 240 and 20.
            int hh = Math.min(chunkHeight, h - y);
            try {
                Bitmap part = Bitmap.createBitmap(bmp, 0, y, bmp.getWidth(), hh);
                mPrinter.printBitmap(part);
                y += hh;
            } catch (Exception e) {
                PLog.d("PrinterManager.print.chunk.error: " + e.getMessage());
                // Stops at the first failed slice, so the image may be left incomplete instead of
                // printing out of order.
                break;
            }
        }
    }

    // 四列横版表格打印
    // 表头：指标 | 单位 | 最佳 | 预测% | 1 | 2 | 3
    private void printFourColumn(List<ReportPayload.PrintItem> items) {
        // Line width is the sum of the columns plus one space after each. For 58mm that is
        // 7+4+8+7+4=30 plus 3×6=18, giving 48 characters. For 80mm it is 40+24=64.
        boolean is58 = isLikely58mmPrinter();
        // 按纸宽分配列宽
        final int nameLen = is58 ? 7 : 11;
        final int unitLen = is58 ? 4 : 6;
        final int bestLen = is58 ? 8 : 10;
        final int predLen = is58 ? 7 : 9;
        final int attemptLen = is58 ? 5 : 7;
        // 找出列表中尝试次数的最大值（用于表头列数），最多 3 列
        int maxAttempts = 0;
        for (ReportPayload.PrintItem it : items) {
            if (it != null && it.attempts != null) {
                if (it.attempts.size() > maxAttempts) maxAttempts = it.attempts.size();
            }
        }
        // The header shows as many attempt columns as the longest attempts list, up to a maximum
        // of 3. A list with no attempts gives no attempt columns.
        if (maxAttempts > 3) maxAttempts = 3;
        // 表头
        StringBuilder header = new StringBuilder();
        // The header labels are cut or padded to the same widths as the data cells, so the columns
        // line up.
        header.append(pad("--", nameLen)).append(" ")
              .append(pad("Unit", unitLen)).append(" ")
              .append(pad("Best", bestLen)).append(" ")
              .append(pad("Pred%", predLen)).append(" ");
        for (int i = 0; i < maxAttempts; i++) {
            header.append(pad("" + (i + 1), attemptLen)).append(" ");
        }
        header.append("\n");
        mPrinter.printText(header.toString());
        // 行
        for (ReportPayload.PrintItem it : items) {
            // A null item still prints a row, with blank name and unit and "--" values, so the row
            // count always matches the list.
            String name = it != null && it.name != null ? it.name : "";
            String unit = it != null && it.unit != null ? it.unit : "";
            // Shared formatting, so a "%" unit appends the sign to both the best value and the
            // attempt values.
            String best = formatActual(it == null ? Double.NaN : it.actual, unit);
            String pred = formatPredicted(it == null ? null : it.predicted);
            StringBuilder row = new StringBuilder();
            row.append(pad(name, nameLen)).append(" ")
               .append(pad(unit, unitLen)).append(" ")
               .append(pad(best, bestLen)).append(" ")
               .append(pad(pred, predLen)).append(" ");
            for (int i = 0; i < maxAttempts; i++) {
                Double v = null;
                // Rows with fewer attempts than the header shows get "--" in the missing cells,
                // which keeps every row the same length.
                if (it != null && it.attempts != null && i < it.attempts.size()) v = it.attempts.get(i);
                String av = formatActual(v == null ? Double.NaN : v, unit);
                row.append(pad(av, attemptLen)).append(" ");
            }
            row.append("\n");
            mPrinter.printText(row.toString());
        }
    }
    // ==== 图片处理与打印增强 ====
    private float blackRatio(Bitmap bmp) {
        // Counts pixels with all channels below 20, divided by the pixel count. An empty bitmap or
        // an exception returns 0.
        try {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int[] pix = new int[w * h];
            bmp.getPixels(pix, 0, w, 0, 0, w, h);
            int black = 0;
            for (int c : pix) {
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                if (r < 20 && g < 20 && b < 20) black++;
            }
            return pix.length > 0 && w > 0 && h > 0 ? (black * 1.0f / (w * h)) : 0f;
        } catch (Exception e) {
            return 0f;
        }
    }
    /**
     * Like enhanceForCharts, but with threshold 180, no line thickening, and dithering only when
     * allowed and below 1.5% black.
     */
    private Bitmap enhanceForThermalPrint(Bitmap src, boolean allowDither) {
        try {
            Bitmap bw = toMonochrome(src, 180);
            float ratio = blackRatio(bw);
            if (allowDither && ratio < 0.015f) {
                bw = toDitheredMonochrome(src, 1.15f, 1.0f);
                ratio = blackRatio(bw);
            }
            return ensurePrintableBitmap(bw);
        } catch (Exception e) {
            return ensurePrintableBitmap(src);
        }
    }
    /**
     * Each pixel is first turned into a luminance value with gamma and contrast applied around
     * 128, then clamped to 0–255. For example, 100 with contrast 1.1 becomes 128 + (−28 × 1.1) =
     * 97.2.
     */
    private Bitmap toDitheredMonochrome(Bitmap src, float contrastFactor, float gamma) {
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            int total = w * h;
            int[] pixels = new int[total];
            // 将彩色/灰度转换为浮点亮度，并进行 gamma+对比度提升
            float[] lum = new float[total];
            src.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                // 标准灰度
                float y = 0.299f * r + 0.587f * g + 0.114f * b;
                // gamma 提升中间调
                y = 255f * (float) Math.pow(y / 255f, gamma);
                // 对比度提升（围绕 128 展开）
                y = 128f + (y - 128f) * contrastFactor;
                if (y < 0) y = 0;
                if (y > 255) y = 255;
                lum[i] = y;
            }
            // Floyd-Steinberg 抖动
            int[] out = new int[total];
            // Error is pushed only rightward and downward. Each pixel therefore has all of its
            // incoming error before it is read.
            for (int yIdx = 0; yIdx < h; yIdx++) {
                for (int xIdx = 0; xIdx < w; xIdx++) {
                    int i = yIdx * w + xIdx;
                    float old = lum[i];
                    // Values of 128 or more become white. For example, 100 becomes black with
                    // error 100, and the right neighbour gains 43.75.
                    int newVal = old >= 128 ? 255 : 0;
                    float err = old - newVal;
                    out[i] = newVal == 0 ? Color.BLACK : Color.WHITE;
                    // 扩散误差
                    if (xIdx + 1 < w) lum[i + 1] += err * 7f / 16f;
                    // Pixels below the current row get 3/16, 5/16 and 1/16 of the error.
                    // Neighbours outside the image drop their share.
                    if (yIdx + 1 < h) {
                        if (xIdx > 0) lum[i + w - 1] += err * 3f / 16f;
                        lum[i + w] += err * 5f / 16f;
                        if (xIdx + 1 < w) lum[i + w + 1] += err * 1f / 16f;
                    }
                }
            }
            // Returns a full-size bitmap without padding. Callers pad it with
            // ensurePrintableBitmap.
            Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            dst.setPixels(out, 0, w, 0, 0, w, h);
            return dst;
        } catch (Exception e) {
            return src;
        }
    }
    /**
     * Scales the image to the target width, thresholds it at 170, and redraws it strip by strip.
     * Each strip is sent as it is finished. targetMaxHeight does not limit the height used here.
     */
    private void printImageCanvasStream(Bitmap src, int targetWidthPx, int targetMaxHeight) {
        if (src == null || mPrinter == null) return;
        try {
            int w = targetWidthPx;
            // Height keeps the aspect ratio. For example, 800×600 at width 576 gives 432 rows,
            // which are sent as strips of 240 and 192.
            int h = Math.round(src.getHeight() * w / Math.max(1, src.getWidth()));
            Bitmap scaled = scaleBitmapNearest(src, w, h);
            // Thresholding comes after scaling, so nearest-neighbour scaling cannot bring back
            // grey pixels.
            Bitmap bw = toMonochrome(scaled, 170);
            // 像素快速访问数组
            int fw = bw.getWidth();
            int fh = bw.getHeight();
            int[] pixels = new int[fw * fh];
            bw.getPixels(pixels, 0, fw, 0, 0, fw, fh);

            // 宽度对齐到8的倍数
            int alignedW = ((fw + 7) / 8) * 8;

            // One solid black paint with anti-aliasing turned off, so the drawn rectangles cover
            // exactly the pixels they span.
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(android.graphics.Paint.Style.FILL);
            paint.setAntiAlias(false); // 关闭抗锯齿

            // Start row of the next strip. It advances only after a successful send.
            int fromY = 0;
            // 按条带打印，每条最多 240 行
            while (fromY < fh) {
                // Strip height is at most 240 rows. The last strip takes whatever remains.
                int chunk = Math.min(240, fh - fromY);
                // Each strip has the aligned width and a white background, so the padding columns
                // print blank.
                Bitmap chunkBmp = Bitmap.createBitmap(alignedW, chunk, Bitmap.Config.RGB_565);
                android.graphics.Canvas c = new android.graphics.Canvas(chunkBmp);
                c.drawColor(Color.WHITE);
                for (int yy = 0; yy < chunk; yy++) {
                    int fyIdx = (fromY + yy) * fw;
                    int x = 0;
                    // Each run of consecutive black pixels in a row becomes one rectangle one
                    // pixel tall. For example, pixels W W B B B W give a rectangle from x=2 to
                    // x=5.
                    while (x < fw) {
                        // 跳过白色
                        while (x < fw && !isBlack(pixels[fyIdx + x])) x++;
                        if (x >= fw) break;
                        int start = x;
                        while (x < fw && isBlack(pixels[fyIdx + x])) x++;
                        int end = x;
                        // 用 drawRect 绘制连续的黑色像素段
                        if (end > start) c.drawRect(start, yy, end, yy + 1, paint);
                    }
                }
                try {
                    // 逐条提交位图
                    mPrinter.printBitmap(chunkBmp);
                    // Moves on only after printBitmap returns without throwing.
                    fromY += chunk;
                } catch (Exception e) {
                    PLog.d("PrinterManager.print.canvas_stream.error: " + e.getMessage());
                    // A failed send ends the image and leaves any remaining strips unprinted.
                    break;
                }
            }

        } catch (Exception e) {
            // Any error during scaling or conversion falls back to sending the original,
            // unthresholded bitmap in 240-row slices.
            PLog.d("PrinterManager.print.canvas_stream.fallback: " + e.getMessage());
            // 回退到分块位图打印
            try { printBitmapChunked(src); } catch (Exception ignored) {}
        }
    }

    /**
     * Ends the small-font section of the table. Errors are logged only.
     */
    private void resetFontDefault() {
        try {
            if (mPrinter != null) {
                mPrinter.writeBytes(new byte[]{});
            }
        } catch (Exception e) {
            PLog.d("PrinterManager.esc.resetFontDefault.error: " + e.getMessage());
        }
    }
    // 设置行距（点数，越小越紧凑）
    private void setLineSpacingDots(int dots) {
        // Does nothing without a printer object. Write errors are logged, and the report carries
        // on.
        try {
            if (mPrinter != null) {
                // The parameter is a single byte, so values are clamped to 0–255. For example, 300
                // becomes 255 and −1 becomes 0.
                int d = Math.max(0, Math.min(255, dots));
                mPrinter.writeBytes(new byte[]{0x1B, 0x33, (byte) d});
            }
        } catch (Exception e) {
            PLog.d("PrinterManager.esc.setLineSpacing.error: " + e.getMessage());
        }
    }
    // 恢复默认行距
    private void resetLineSpacingDefault() {
        // Called after both the table path and the plain-text metric path, so later sections do
        // not inherit the tighter spacing.
        try {
            if (mPrinter != null) {
                mPrinter.writeBytes(new byte[]{});
            }
        } catch (Exception e) {
            PLog.d("PrinterManager.esc.resetLineSpacing.error: " + e.getMessage());
        }
    }
    // 设置文本小字体
    private void setFontSmall() {
        // Sent only before the table. resetFontDefault is paired with it right after the table.
        try {
            if (mPrinter != null) {
                mPrinter.writeBytes(new byte[]{});
            }

        } catch (Exception e) {
            PLog.d("PrinterManager.esc.setFontSmall.error: " + e.getMessage());
        }
    }
    /**
     * Scales to exactly the given size without keeping the aspect ratio. Filtering is off, so
     * edges stay hard and no grey pixels are added.
     */
    private Bitmap scaleBitmapNearest(Bitmap src, int maxWidth, int maxHeight) {
        try {
            // Sizes of zero or less are raised to 1, which keeps createScaledBitmap from rejecting
            // them.
            int w = Math.max(1, maxWidth);
            int h = Math.max(1, maxHeight);
            return Bitmap.createScaledBitmap(src, w, h, false);
        } catch (Exception e) {
            return src;
        }
    }
}
