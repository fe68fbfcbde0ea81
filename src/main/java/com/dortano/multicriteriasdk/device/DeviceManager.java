/*
 * Process-wide registry that turns devices into tasks, submits them to one shared scheduler and
 * keys them by MAC. The MAC key lets stopDevices, stopAllTasks and shutdown reach the stored tasks
 * and call doWork on them. init must run first because it creates the map. start builds the
 * scheduler on demand and shutdown discards it, so a later start gets a fresh one.
 */
package com.dortano.multicriteriasdk.device;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.thread.TaskExecutor;
import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceManager {

    private static final String TAG = "c";
    private Context context;

    private HashMap<String, BaseDeviceTask> tasks;
    private TaskExecutor scheduler = null;


    public static DeviceManager getInstance() {
        if (SingletonHolder.instance == null) {
            LogUtils2.log(TAG, "getInstance: ");
            SingletonHolder.instance = new DeviceManager();
        }
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static DeviceManager instance;
    }

    /**
     * Calling init again replaces the map, so tasks registered before that call can no longer be
     * reached by the stop methods.
     */
    public void init(Context context) {
        this.context = context;
        tasks = new HashMap<>();
    }

    public void start(List<SNDevice> devices) {
        if (devices == null || devices.size() == 0) {
            return;
        }
        ensureScheduler();
        //顺序执行，这里添加了延迟操作
        for (int i = 0; i < devices.size(); i++) {
            SNDevice device = devices.get(i);

            BaseDeviceTask task = DeviceTaskFactory.createTask(context, device);

            // The delay grows by two seconds per list position: index 0 waits 1 second, index 1
            // waits 3 and index 2 waits 5.
            scheduler.setName("task:" + device.getDesc())
                    .setDelay(1 + i * 2, TimeUnit.SECONDS)
                    .execute(task);

            // A repeated MAC replaces the earlier entry, whose task is stopped.
            BaseDeviceTask earlier = tasks.put(device.getMac(), task);
            if (earlier != null) {
                earlier.doWork();
            }
        }

    }

    /**
     * Keeps returning early with the same scheduler until shutdown sets the field back to null.
     */
    public void ensureScheduler() {
        if (scheduler != null) {
            return;
        }
        scheduler = TaskExecutor.TaskExecutorBuilder.create(7).setPriority(10).build();
    }

    /**
     * A device with no task under its MAC is skipped. A task that is found stays in the map after
     * doWork.
     */
    public void stopDevices(@NonNull List<SNDevice> devices) {
        for (SNDevice device : devices) {
            BaseDeviceTask task = tasks.get(device.getMac());
            if (task != null) {
                task.doWork();
            }
        }
    }

    public void stopAllTasks() {
        for (String key : tasks.keySet()) {
            tasks.get(key).doWork();
        }
    }

    public void shutdown() {
        // With no registered tasks this returns before touching the scheduler, so a scheduler
        // built by ensureScheduler alone survives the call.
        if (tasks.size() == 0) {
            LogUtils2.log(TAG, "no start: ");
            return;
        }
        stopAllTasks();
        scheduler.getExecutor().shutdownNow();
        scheduler = null;
        tasks.clear();
    }

}
