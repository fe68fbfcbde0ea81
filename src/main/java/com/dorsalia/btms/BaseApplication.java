/*
 * Keeps the application context in a static field and starts both device SDKs when the process
 * starts; ready turns true only after both init calls have returned, and volatile makes that
 * visible to other threads.
 */
package com.dorsalia.btms;

import android.app.Application;
import android.content.Context;

import com.dortano.multicriteriasdk.MultiCriteriaSdk;
import com.ellelor.communication.manager.iHealthDevicesManager;

public class BaseApplication extends Application {

    public static Context mAppContext;
    public static volatile boolean ready = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = this;
        iHealthDevicesManager.getInstance().init(this);
        MultiCriteriaSdk.init(this);
        ready = true;
    }

    public static Context getAppContext() {
        return mAppContext;
    }
}
