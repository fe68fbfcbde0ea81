/*
 * Keeps a set of SNDevice entries connected over BLE by pairing each MAC with a BleProtocol
 * handler and running a 500 ms timer whose ticks decide which missing device to scan for and
 * reconnect. Handler events enter through the relay callback and are broadcast to every registered
 * BleEventListener, one of which forwards data and state to SnDeviceReceiver. init must run first,
 * since it creates the listener list and maps. connectAll registers devices and starts the timer,
 * disconnectAll stops it once none remain pending, and finish tears everything down. Scanning goes
 * through the shared DeviceScanner, and ticks are skipped while it is busy.
 */
package com.dortano.multicriteriasdk.ble;

import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.dortano.multicriteriasdk.BluetoothEventListener;
import com.dortano.multicriteriasdk.DeviceScanner;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.DeviceHandlerFactory;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ConnectManager {
    private static final String TAG = "a";
    private Context context;

    private static class ConnectManagerHolder {
        private static ConnectManager instance = null;
    }
    protected ConnectManager(){}

    /**
     * API 17 and below uses the default adapter; 18 and above takes the adapter from the system
     * BluetoothManager service, which needs a context.
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        if (Build.VERSION.SDK_INT <= 17) {
            return BluetoothAdapter.getDefaultAdapter();
        } else if (Build.VERSION.SDK_INT >= 18) {
            final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            return manager.getAdapter();
        } else {
            return null;
        }
    }

    /**
     * Created on the first call and reused afterwards; init must still be called on the instance
     * before any device is connected.
     */
    public static ConnectManager getInstance() {
        if (ConnectManagerHolder.instance == null) {
            LogUtils2.debug(TAG,"getInstance: ");
            ConnectManagerHolder.instance = new ConnectManager();
        }
        return ConnectManagerHolder.instance;
    }

    /**
     * Relay listener built in initCallback and exposed by getCallback; each event it receives is
     * passed on to every entry in listeners.
     */
    private BleEventListener callback = null;
    private BluetoothAdapter bluetoothAdapter;
    private List<BleEventListener> listeners;
    /**
     * Maps each MAC to the handler of a device registered by connectAll; disconnectAll removes
     * entries and finish clears them.
     */
    private HashMap<String, BleProtocol> connections;
    /**
     * Stops startConnectThread from starting a second timer. It is false while a timer runs and
     * becomes true again after a stop, a completion or an error.
     */
    private boolean threadIdle = true;
    private Observable<Long> connectTimer;
    private io.reactivex.disposables.Disposable connectSubscription;
    /**
     * Maps each MAC to a device that should stay connected. The timer runs only while this map is
     * non-empty, and reConnect works on a copy of it.
     */
    private HashMap<String, SNDevice> pendingDevices;


    private boolean paused = false;
    /**
     * Devices found by the broad scan used when more than three pending devices are missing; they
     * are reconnected one at a time, picked at random on every sixth tick.
     */
    private Map<String ,SNDevice> nearbyDevices = new HashMap<>();
    /**
     * Only builds and stores the handler through DeviceHandlerFactory; the connection attempt
     * itself happens later, when reConnect calls reconnectDevice. If the handler is null, the
     * device gets no connection entry and later lookups log an error.
     */
    private void connectDevice(SNDevice device) throws BleStepException {
        LogUtils2.debug(TAG,"connectThenStart-------device---type"+device.toString());
        BleProtocol.ProtocolFactory factory = DeviceHandlerFactory.createHandler(this,device);
        BleProtocol handler = factory.createProtocol();
        if(handler != null){
            saveConnection(device,handler);
        }
    }



    private void notifyData(SNDevice device, BleDataType dataType, Object bundle) {
        for (BleEventListener listener : listeners) {
            listener.onData(device, dataType, bundle);
        }
    }

    private void notifyEvent(SNDevice device, BleStep event) {
        for (BleEventListener listener : listeners) {
            listener.onStep(device, event);
        }
    }

    /**
     * A second device with the same MAC replaces the earlier handler.
     */
    private void saveConnection(SNDevice device, BleProtocol handler){
        connections.put(device.getMac(), handler);
    }

    private void notifyState(SNDevice device, BoothDeviceConnectState deviceState) {
        for (BleEventListener listener : listeners) {
            listener.onStateChange(device, deviceState);
        }
    }

    /**
     * Routes raw bytes, such as a scan record, to the device's handler, passing null as the first
     * argument.
     */
    private void parseData(SNDevice device,byte[] data) {
        LogUtils2.debug(TAG,"parseData: ");
        BleProtocol connection = getConnection(device);
        if ( connection != null ) {
            LogUtils2.debug(TAG,"parseData -------="+device.toString());
            connection.parseNotification(null,data);
        } else {
            LogUtils2.error(TAG,"parseData no adapter error...");
        }
    }

    private void disconnectDevice(SNDevice device){
        LogUtils2.debug(TAG,"disconnectDevice: ");
        BleProtocol connection = getConnection(device);
        if ( connection != null ) {
            LogUtils2.debug(TAG,"disconnectDevice ----------="+device.toString());
            connection.disconnect();
        } else {
            LogUtils2.error(TAG,"disconnectDevice no adapter error...");
        }
    }

    /**
     * Runs on every timer tick with the tick count, which starts at 0 and grows by one every 500
     * ms. It returns early while DeviceScanner is busy, while paused is set or while Bluetooth is
     * off, so the ticks that would have matched a schedule are lost rather than delayed.
     */
    @SuppressLint("CheckResult")
    private void reConnect(Long count) {
        if(DeviceScanner.getInstance().isScanning()){
            return;
        }
        if(paused){
            return;
        }
        if(!isBluetoothEnabled()){
            LogUtils2.debug(TAG,"reConnect: bluetooth is close");
            return;
        }

        // Works on a copy, so removing already connected devices here leaves pendingDevices
        // untouched.
        final HashMap<String, SNDevice> currentDevs = (HashMap<String, SNDevice>) pendingDevices.clone();
        if(currentDevs.size() == 0){
            LogUtils2.debug(TAG,"reConnect: -----没有需要连接的ble设备-----");
            return;
        }
        LogUtils2.debug(TAG,"reConnect: -----需要连接的ble设备数目-----"+currentDevs.size());
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return;
        }
        // Devices the system already reports as connected are dropped from the working set. On
        // every fifth tick (every 2.5 s), their connection state is broadcast again as state 2.
        List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(7);
        LogUtils2.debug(TAG,"---reConnect----真实已经连接的ble设备数目为----------="+devices.size());
        for (BluetoothDevice dev : devices) {
            SNDevice device = currentDevs.get(dev.getAddress());
            currentDevs.remove(dev.getAddress());
            if(count%5 == 0){
                if(device != null){
                    notifyState(device, new BoothDeviceConnectState(2));
                }
            }
        }
        if(currentDevs.size() == 0){
            LogUtils2.debug(TAG,"---reConnect----所有设备已经连接---------");
            return;
        }
        int readCount = currentDevs.size();
        LogUtils2.debug(TAG,"---reConnect----需要连接的ble设备数目--------"+readCount);
        LogUtils2.debug(TAG,"---reConnect----能搜素到的待连接ble设备数目-----="+nearbyDevices.size());
        // When the broad scan has found candidates, one of them is picked at random on every sixth
        // tick (every 3 s), reconnected and removed from nearbyDevices.
        if(nearbyDevices.size() > 0){
            if((count % 6) != 0){
                LogUtils2.debug(TAG,"---reConnect----没到去连接能搜素到的待连接ble设备时间-----");
                return;
            }
            String[] keys = nearbyDevices.keySet().toArray(new String[]{});
            String ranDev = keys[new Random().nextInt(keys.length)];
            SNDevice device = nearbyDevices.get(ranDev);
            LogUtils2.debug(TAG,"---reConnect----去连接一台能搜素到的待连接ble设备:"+device.toString());
            reconnectDevice(device);
            nearbyDevices.remove(ranDev);
            return;
        }

        // With more than three devices missing, a single unfiltered BLE scan of 3000 ms (30 * 100)
        // is started on every twelfth tick (every 6 s) to fill nearbyDevices, instead of scanning
        // for each device.
        if(readCount > 3){
            if(count % 12 == 0){
                DeviceScanner.getInstance().scanDevices(context, true, "", 30, "", new BluetoothEventListener() {
                    @Override
                    public void onScanFinished() {
                        LogUtils2.debug(TAG,"---reConnect----搜素完成 ，能搜素到的待连接ble设备数目---="+nearbyDevices.size());
                    }

                    @Override
                    public void onDeviceFound(BluetoothDevice dev) {
                        for(String key:currentDevs.keySet()){
                            SNDevice snDevice = currentDevs.get(key);
                            if(TextUtils.isEmpty(dev.getAddress())){
                                continue;
                            }
                            if(dev.getAddress().equals(snDevice.getMac())){
                                LogUtils2.debug(TAG,"---reConnect--搜素到ble设备加入能搜素到的待连接ble设备列表---="+dev.toString());
                                // Only devices with the "低功耗蓝牙" type description are queued for
                                // connection; the "无需连接的低功耗蓝牙" type is handled from its scan
                                // record in onDataReceived.
                                if("低功耗蓝牙".equals(snDevice.getBoothType().getDesc())){
                                    if(nearbyDevices.get(snDevice.getMac()) == null){
                                        LogUtils2.debug(TAG,"scanDevices.put: "+snDevice.getMac());
                                        nearbyDevices.put(snDevice.getMac(),snDevice);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onDataReceived(BluetoothDevice device, byte[] data) {
                        for(String key:currentDevs.keySet()){
                            SNDevice snDevice = currentDevs.get(key);
                            if(snDevice.getMac().equals(device.getAddress())){
                                if("无需连接的低功耗蓝牙".equals(snDevice.getBoothType().getDesc())){
                                    parseData(snDevice,data);
                                    break;
                                }
                            }
                        }
                    }
                });
            }else {
                LogUtils2.debug(TAG,"---reConnect--需要连接ble设备数目--count > 3-----没到搜素时间");
            }
            return;
        }
        // For one to three missing devices, the tick count is reduced to a slot number aLong. One
        // device scans every 10th tick with aLong = count / 10, two every 6th tick with count / 6,
        // and three every 5th tick with count / 5. Only the branch for the current readCount
        // applies, because aLong starts as count.
        Long aLong = count;
        if(readCount == 1){ //30 20 20
            if(count % 10 != 0){
                LogUtils2.debug(TAG,"---reConnect--需要连接ble设备数目为1-----没到搜素时间");
                return;
            }
            aLong = count/10;
        }

        if(readCount == 2){
            if(aLong % 6 != 0){
                LogUtils2.debug(TAG,"---reConnect--需要连接ble设备数目为2-----没到搜素时间");
                return;
            }
            aLong = aLong / 6;
        }
        if(readCount == 3){
            if(aLong % 5 != 0){
                LogUtils2.debug(TAG,"---reConnect--需要连接ble设备数目为3-----没到搜素时间");
                return;
            }
            aLong = aLong /5;
        }
        LogUtils2.debug(TAG,"---reConnect----aLong=---------"+aLong);
        int index = 0;
        // The device at 1-based position index in the key set's iteration order is chosen when
        // aLong % readCount equals index % readCount, so successive slots rotate through the
        // devices. For two devices, tick 18 gives aLong 3 and 3 % 2 = 1, picking the first; tick
        // 24 gives aLong 4 and picks the second. With one device the test always passes.
        if(currentDevs.size() > 0){
            Set<String> keySet = currentDevs.keySet();
            for(String key :keySet){
                SNDevice device = currentDevs.get(key);
                index++;
                if(aLong%readCount == index%readCount){
                    LogUtils2.debug(TAG,"---reConnect----找到当前时间点去连接的设备-------");
                    // Scan length alternates with the slot: 2000 ms for an odd aLong, 1500 ms for
                    // an even one.
                    int scanTime = 20;
                    if(aLong % 2 == 0){
                        scanTime = 15;
                    }
                    DeviceScanner.getInstance().scanDevices(context, true, "", scanTime, "", new BluetoothEventListener() {
                        @Override
                        public void onScanFinished() {
                            LogUtils2.debug(TAG,"scan complete: ");
                        }

                        @Override
                        public void onDeviceFound(BluetoothDevice dev) {
                            // Finding the chosen device starts its reconnect and cancels the scan
                            // at once.
                            if(device.getMac().equals(dev.getAddress())){
                                LogUtils2.debug(TAG,"getScanResult: "+dev.getAddress());
                                reconnectDevice(device);
                                BleManager.getInstance().cancelScan();
                            }
                        }
                        @Override
                        public void onDataReceived(BluetoothDevice device, byte[] data) {
                            for(String key:currentDevs.keySet()){
                                SNDevice snDevice = currentDevs.get(key);
                                LogUtils2.debug(TAG,"getData:----= "+snDevice.toString());
                                // The loop stops at the first pending device with this address;
                                // only the connectionless type parses the data and cancels the
                                // scan.
                                if(snDevice.getMac().equals(device.getAddress())){
                                    if("无需连接的低功耗蓝牙".equals(snDevice.getBoothType().getDesc())){
                                        parseData(snDevice,data);
                                        BleManager.getInstance().cancelScan();
                                    }
                                    break;

                                }
                            }

                        }
                    });
                    break;
                }

            }
        }

    }

    private void removeDevice(SNDevice device) {
        LogUtils2.debug(TAG,"removeDevices: ");
        BleProtocol connection = getConnection(device);
        if ( connection != null ) {
            LogUtils2.debug(TAG,"removeDevices-------="+device.toString());
            connection.close();
        } else {
            LogUtils2.error(TAG,"removeDevices no adapter error...");
        }
    }

    /**
     * Devices of the "无需连接的低功耗蓝牙" type are never connected; their data arrives only through
     * parseData, from scan records.
     */
    private void reconnectDevice(SNDevice device) {
        LogUtils2.debug(TAG,"reconnectDevice: ");
        if("无需连接的低功耗蓝牙".equals(device.getBoothType().getDesc())){
            LogUtils2.debug(TAG,"reconnectDevice: 无需连接的低功耗设备");
            return;
        }
        BleProtocol connection = getConnection(device);
        if ( connection != null ) {
            LogUtils2.debug(TAG,"reconnectDevice -------="+device.toString());
            connection.startConnect(device);
        } else {
            LogUtils2.error(TAG,"reconnectDevice no adapter error...");
        }
    }

    private void onConnectThreadEnd() {
        threadIdle = true;
        LogUtils2.error(TAG,"----connectThread-------------");
    }

    /**
     * Waits 2 s on the delivering thread, then marks the timer idle and calls startConnectThread,
     * so ticking resumes with a fresh subscription.
     */
    private void onConnectError(Throwable throwable) throws InterruptedException {
        Thread.sleep(2000);
        threadIdle  = true;
        startConnectThread();
        LogUtils2.error(TAG,"----connectThread---onError----------="+throwable.toString());
    }

    private BleProtocol getConnection(SNDevice device) {
        return connections.get(device.getMac());
    }

    private void removeConnection(SNDevice device) {
        connections.remove(device.getMac());
    }

    /**
     * Creates the listener list and the relay callback; it must run before addReceiver, which adds
     * to that list.
     */
    private void initCallback(){
        listeners = new ArrayList<>();
        callback = new BleEventListener() {
            @Override
            public void onData(SNDevice device, BleDataType dataType, Object bundle) {
                notifyData(device,dataType,bundle);
            }

            @Override
            public void onStep(SNDevice device, BleStep event) {
                notifyEvent(device,event);
            }

            @Override
            public void onStateChange(SNDevice device, BoothDeviceConnectState aDeviceState) {
                notifyState(device,aDeviceState);
            }
        };
    }

    private void openBluetooth(){
        LogUtils2.debug(TAG,"openBluetooth: ");
        if(!isBluetoothEnabled()){
            bluetoothAdapter.enable();
        }
    }
    private boolean isBluetoothEnabled(){
        if(bluetoothAdapter != null){
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    private void onConnectTick(Long count){
        reConnect(count);
    }

    /**
     * Starts the tick timer only when devices are pending, no timer is flagged as running and no
     * live subscription exists. The interval fires first after 1 ms and then every 500 ms on the
     * io scheduler, and ticks are handled on the main thread. The first tick has count 0, which
     * passes every modulo check in reConnect.
     */
    private void startConnectThread(){
        LogUtils2.debug(TAG,"connectThread: ");
        if(pendingDevices == null ||pendingDevices.size() == 0){
            //all closed
            return;
        }
        if(!threadIdle){
            return;
        }
        if(connectTimer != null){
            if(connectSubscription != null && !connectSubscription.isDisposed()){
                // running
                return;
            }
        }
        connectTimer = Observable.interval(1, 500, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        connectSubscription = connectTimer
                //检查是否已经连接，不是就去重连，否则exit
                .subscribe(aLong -> onConnectTick(aLong),throwable -> onConnectError(throwable),()->onConnectThreadEnd());
        threadIdle = false;
    }

     // public API
    public void init(Application application) {
        // Order matters: openBluetooth needs the adapter and enables Bluetooth if it is off,
        // initCallback creates the list that addReceiver fills, and initMaps must run before
        // connectAll or disconnectAll use the maps.
        context = application;
        bluetoothAdapter = getBluetoothAdapter(context);
        initCallback();
        BleManager.getInstance().init(application);
        openBluetooth();
        addReceiver();
        initMaps();
    }

    public void connectAll(List<SNDevice> devices) throws BleStepException {
        // Each device is recorded as pending before its handler is built; a BleStepException from
        // connectDevice ends the loop before the timer is started.
        if (devices == null || devices.size() == 0) return;
        LogUtils2.debug(TAG,"connectThenStart: ");
        for (SNDevice device : devices) {
            pendingDevices.put(device.getMac(), device);
            connectDevice(device);
        }
        startConnectThread();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only pending devices are disconnected and forgotten; any others in the list are ignored. The
     * timer stops once nothing remains pending.
     */
    public void disconnectAll(@NonNull List<SNDevice> devices) {
        for (SNDevice device : devices) {
            SNDevice pending = pendingDevices.get(device.getMac());
            if(pending != null){
                disconnectDevice(pending);
                pendingDevices.remove(device.getMac());
                removeConnection(pending);
            }
        }
        if (pendingDevices.size() == 0) {
            stopConnectThread();
        }
    }


    /**
     * Replaces both maps, so calling it again discards every registered handler and pending device
     * held so far.
     */
    public void initMaps() {
        connections = new HashMap<>();
        pendingDevices = new HashMap<>();
    }

    /**
     * Registers a listener that uses the stored context to forward data, cast to
     * DeviceDetectionData, and state changes to SnDeviceReceiver; step events are ignored.
     * listeners must already exist, so initCallback has to run first.
     */
    public void addReceiver(){
        BleEventListener bleEventListener = new BleEventListener() {
            @Override
            public void onData(SNDevice device, BleDataType dataType, Object bundle) {
                SnDeviceReceiver.sendDeviceData(context,device, (DeviceDetectionData) bundle);
            }

            @Override
            public void onStep(SNDevice device, BleStep event) {

            }
            @Override
            public void onStateChange(SNDevice device, BoothDeviceConnectState aDeviceState) {
                SnDeviceReceiver.sendConnectState(context,device,aDeviceState);
            }

        };
        if(!listeners.contains(bleEventListener)){
            listeners.add(bleEventListener);
        }
    }
    /**
     * Disposes the timer and marks it idle so the next startConnectThread can create a new one;
     * does nothing when no timer is subscribed.
     */
    public void stopConnectThread(){
        if(connectSubscription == null){
            return;
        }
        threadIdle = true;
        connectSubscription.dispose();
        connectSubscription = null;
        connectTimer = null;
    }

    /**
     * Closes the handler of every pending device but leaves both maps untouched.
     */
    public void removeAll() {
        LogUtils2.debug(TAG,"removeAll: ");
        for (String key : pendingDevices.keySet()) {
            removeDevice(pendingDevices.get(key));
        }
    }

    /**
     * Does nothing if no devices are pending. Handlers are closed through pendingDevices before
     * connections is cleared.
     */
    public void finish() {
        if(pendingDevices.size() == 0){
            LogUtils2.debug(TAG,"no start: ");
            return;
        }
        LogUtils2.debug(TAG,"finish: ");
        removeAll();
        connections.clear();
        // Listeners are cleared too, so the SnDeviceReceiver forwarder added by init is gone until
        // addReceiver runs again; the timer is then stopped, and BleManager drops all connections.
        listeners.clear();
        pendingDevices.clear();
        stopConnectThread();
        BleManager.getInstance().disconnectAllDevice();
    }

    /**
     * Returns the relay callback created in initCallback, or null before init.
     */
    protected BleEventListener getCallback() {
        return callback;
    }
}
