/*
 * Keeps one process-wide manager that turns each device in a list into a protocol handler and a
 * connection task. It schedules the tasks on a shared executor and remembers them by MAC address
 * so they can be stopped later. init must run before start or any stop method, because init
 * creates the task map. shutdown stops all tasks and drops the executor, and the next start builds
 * a new one.
 */
package com.dortano.multicriteriasdk.connection;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.thread.TaskExecutor;
import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceConnectManager {

    private static final String TAG = "c";

    private HashMap<String, DeviceConnectTask> deviceTasks;
    private Context context;
    private TaskExecutor executor = null;

    /**
     * The instance is created on the first call without any locking.
     */
    public static DeviceConnectManager getInstance() {
       if (SingletonHolder.instance == null){
           LogUtils2.logWithTag(TAG, "getInstance: ");
           SingletonHolder.instance = new DeviceConnectManager();
       }
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static DeviceConnectManager instance;
    }

    public void init(Context context) {
        this.context = context;
        deviceTasks = new HashMap<>();
    }

    public void start(List<SNDevice> devices) {
        if (devices == null || devices.size() == 0){
            return;
        }
        ensureExecutor();
        for (int i = 0; i < devices.size(); i++) {
            SNDevice device = devices.get(i);
            DeviceHandler handler = DeviceHandlerFactory.create(context, device);
            DeviceConnectTask task = new DeviceConnectTask(device, handler, context);
            //delay 2s connect next
            executor.setName("task:"+device.getDesc()).setDelay(1 + i * 2, TimeUnit.SECONDS).execute(task);
            // A later device with the same MAC replaces the earlier map entry, so stop calls then
            // reach only the later task.
            deviceTasks.put(device.getMac(), task);
        }
    }

    public void ensureExecutor() {
        if (executor != null) {
            return;
        }
        // Built only once, on the first start after construction or after a shutdown.
        executor = TaskExecutor.TaskExecutorBuilder.create(7).setPriority(10).build();
    }

    public void stopDevices(@NonNull List<SNDevice> devices) {
        for (SNDevice device : devices) {
            DeviceConnectTask task = deviceTasks.get(device.getMac());
            if (task != null){
                task.stop();
            }
        }
    }

    public void stopAll(){
        for (String key : deviceTasks.keySet()){
            deviceTasks.get(key).stop();
        }
    }

    public void shutdown(){
        // With no tasks recorded, the method returns early and the executor is left as it is.
        if (deviceTasks.size() == 0){
            LogUtils2.logWithTag(TAG, "no start: ");
            return;
        }
        stopAll();
        // If shutdownNow interrupts a task asleep in its loop, that task's run method ends through
        // its InterruptedException handler.
        executor.getExecutor().shutdownNow();
        executor = null;
    }
}
