/*
 * Runs Bluetooth device scans in one of two ways: classic discovery through BluetoothHelper and an
 * RxJava pipeline, or BLE scanning through the FastBle BleManager. Matches are reported to a
 * BluetoothEventListener. Both paths filter by a name fragment or a MAC address, and both turn the
 * timeout argument into milliseconds by multiplying it by 100. State is shared across calls on one
 * lazily created instance: scanSubscription tracks the classic pipeline, discovery holds the
 * current helper, and the scanning flag gates BLE callbacks. stopScan tears down whichever scan is
 * active, and isScanning reports true while any of the three is live.
 */
package com.dortano.multicriteriasdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.dortano.multicriteriasdk.connection.BluetoothHelper;
import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceScanner {
    private static final String TAG = "e";

    private static class ScannerHolder {
        /**
         * Filled on the first getInstance call and reused afterwards; nothing shown resets it.
         */
        private static DeviceScanner instance = null;
    }

    /**
     * Set when a BLE scan starts and cleared by stopScan. BLE results and the finish callback are
     * dropped while it is false, so a stopped scan stays silent even if BleManager still delivers
     * callbacks.
     */
    public boolean scanning = false;

    public static DeviceScanner getInstance() {
        if (ScannerHolder.instance == null) {
            LogUtils2.debug(TAG,"getInstance: ");
            ScannerHolder.instance = new DeviceScanner();
        }
        return ScannerHolder.instance;
    }
    private Context context;
    private BluetoothHelper discovery;

    /**
     * Replaces discovery with a fresh helper on each call, so stopScan and the completion handlers
     * act only on the most recent classic scan. If discovery cannot start, the listener is told at
     * once that the scan finished, and no subscription is made.
     */
    @SuppressLint("CheckResult")
    private void scanClassic(Context context, final String chs, int scanTimeout, final String mac, @NonNull final BluetoothEventListener listener) {
        discovery = new BluetoothHelper(context);
        if (!discovery.startDiscovery()) {
            LogUtils2.debug(TAG," startDiscovery error");
            listener.onScanFinished();
            return;
        }
        // Each discovered device goes through the filter and is deduplicated by address, so it is
        // reported once per scan. The stream ends after scanTimeout * 100 ms, e.g. 30 gives 3000
        // ms. Work is subscribed on the io scheduler, and callbacks are delivered on the main
        // thread.
        scanSubscription = discovery.discoverDevices().filter(new io.reactivex.functions.Predicate<BluetoothDevice>() {
            @Override
            public boolean test(BluetoothDevice scanResult) {
                LogUtils2.debug(TAG,"scanDevice: scanResult"+scanResult.getName());
                // A non-empty mac takes priority: only an exact address match passes, and chs is
                // ignored. Otherwise unnamed devices are dropped, an empty chs accepts every named
                // device, and a non-empty chs accepts any name containing it.
                if (TextUtils.isEmpty(mac)) {
                    //比较name
                    if (TextUtils.isEmpty(scanResult.getName())) {
                        return false;
                    }
                    if (TextUtils.isEmpty(chs)) {
                        return true;
                    }
                    if (scanResult.getName().startsWith(chs) || scanResult.getName().contains(chs)) {
                        LogUtils2.log("scan device add :" + scanResult.getName());
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    //比较address
                    return mac.equals(scanResult.getAddress());
                }
            }
        }).distinct(new io.reactivex.functions.Function<BluetoothDevice, String>() {
            @Override
            public String apply(BluetoothDevice bluetoothDevice) {
                return bluetoothDevice.getAddress();
            }
        }).take(scanTimeout * 100, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(device -> onDeviceFound(listener, device), throwable -> onScanError(listener,throwable), () -> onScanComplete(listener));
    }

    /**
     * Completion and errors both cancel the system discovery before signalling the listener, so
     * the radio is not left discovering after the time window closes.
     */
    private void onScanComplete(BluetoothEventListener listener) {
        LogUtils2.debug(TAG,"scanDevice: complete");
        discovery.cancelDiscovery();
        listener.onScanFinished();
    }

    private static void onDeviceFound(BluetoothEventListener listener, BluetoothDevice device) {
        listener.onDeviceFound(device);
    }

    private void onScanError(BluetoothEventListener listener,Throwable throwable){
        LogUtils2.debug(TAG,"scanDevice: throwable"+throwable.toString());
        discovery.cancelDiscovery();
        listener.onScanFinished();
    }
    /**
     * Installs a scan rule on the shared BleManager before scanning. The timeout of scanTimeout *
     * 100 ms therefore applies to this scan and to any later one until another rule is set.
     */
    private void scanBle(final Context context, final String chs, int scanTimeout, final String mac, @NonNull final BluetoothEventListener listener) {
        LogUtils2.debug(TAG,"scanBleDevice: ");
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(false)      // 连接时的autoConnect参数
                .setScanTimeOut(scanTimeout * 100)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                scanning = true;

            }
            @Override
            public void onScanning(BleDevice result) {
                // Results that arrive after stopScan has cleared the flag are ignored.
                if(!scanning){
                    return;
                }
                String name = result.getDevice().getName();
                String address = result.getDevice().getAddress();
                LogUtils2.debug(TAG,"scanDevice: scanResult----"+name);
                LogUtils2.debug(TAG,"scanDevice: name----"+chs);
                if(TextUtils.isEmpty(name)){
                    return;
                }
                boolean match = false;;
                // Unlike the classic path, a non-empty chs wins here and mac is compared only when
                // chs is empty; with both empty, every named device matches.
                if(TextUtils.isEmpty(chs)){
                    if(!TextUtils.isEmpty(mac)){
                        match = TextUtils.isEmpty(name) ? false : mac.equals(address);
                    } else {
                        match = true;
                    }
                }else {
                    match = TextUtils.isEmpty(name) ?  false : name.startsWith(chs) || name.contains(chs);
                }
                if(match){
                    LogUtils2.log("scan device add :" + name);
                    // Each match delivers the raw scan record first, then the device itself.
                    listener.onDataReceived(result.getDevice(), result.getScanRecord());
                    listener.onDeviceFound(result.getDevice());

                }

            }
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The listener hears onScanFinished only when the scan is still flagged and the
                // result list is null or empty; a scan that found devices ends without that
                // callback.
                if(scanning) {
                    if( scanResultList != null && scanResultList.size() != 0){
                        return;
                    }
                    listener.onScanFinished();
                }
            }
        });
    }

    /**
     * Stores the context and creates a helper, so isScanning and stopScan have a discovery object
     * to query before any classic scan runs.
     */
    public void init(Context context){
        this.context = context;
        discovery = new BluetoothHelper(context);
    }

    /**
     * isBle selects the BLE path; name is the name fragment and mac the exact address filter, and
     * their precedence differs between the two paths.
     */
    public void scanDevices(Context context, boolean isBle, String name, int scanTimeout, String mac, @NonNull final BluetoothEventListener callback) {
        if (isBle) {
            scanBle(context, name, scanTimeout, mac, callback);
        } else {
            scanClassic(context, name, scanTimeout, mac, callback);
        }
    }

    public void stop(){
        stopScan();
    }

    /**
     * The classic subscription is disposed and discovery cancelled only if a classic scan was
     * started. The scanning flag is always cleared. The BLE scan is cancelled only if BleManager
     * reports that it is scanning.
     */
    public void stopScan() {
        if (scanSubscription != null) {
            if (!scanSubscription.isDisposed()) {
                scanSubscription.dispose();
            }
            if(discovery!= null && discovery.isDiscovering()){
                discovery.cancelDiscovery();
            }
            scanSubscription = null;
        }
        scanning = false;
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * True if any of three sources is active: a live classic subscription, the helper still
     * discovering, or BleManager in the scanning state. ConnectManager relies on this to skip
     * reconnect ticks while a scan runs.
     */
    public boolean isScanning() {
        if (scanSubscription != null) {

            if (!scanSubscription.isDisposed()) {
                LogUtils2.debug(TAG,"isScaning: true");
                return true;
            }
        }
        if(discovery!= null && discovery.isDiscovering()){
            LogUtils2.debug(TAG,"isScaning: true");
            return true;
        }
        if(BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING){
            LogUtils2.debug(TAG,"isScaning: true");
            return true;
        }
        return false;
    }

    /**
     * Holds the classic RxJava pipeline so stopScan can dispose it; stopScan also sets it back to
     * null.
     */
    private io.reactivex.disposables.Disposable scanSubscription;


}
