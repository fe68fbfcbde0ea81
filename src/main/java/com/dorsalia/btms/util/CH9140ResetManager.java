/*
 * Resets the library by calling init on the CH9140Manager singleton again with the application
 * context. Both methods log the outcome and report success as a boolean instead of throwing.
 */
package com.dorsalia.btms.util;

import android.app.Application;

import cn.a.b.CH9140Manager;

import com.dorsalia.btms.BaseApplication;

/**
 * CH9140库重置管理器
 *
 */
public class CH9140ResetManager {

    /**
     * 重置CH9140库到初始化前的状态
     *
     * @return 重置是否成功
     */
    public static boolean resetCH9140ToInitialState() {
        PLog.d("开始重置CH9140库到初始状态");

        // The library's DeviceException and all other exceptions are logged with different
        // messages, but both cases return false.
        try {
            CH9140Manager.getInstance().init((Application) BaseApplication.mAppContext);
            PLog.d("CH9140库重置成功");
            return true;
        } catch (cn.a.b.error.DeviceException e) {
            PLog.d("CH9140库重置失败: " + e.getMessage());
            return false;
        } catch (Exception e) {
            PLog.d("CH9140库重置过程中发生未知错误: " + e.getMessage());
            return false;
        }
    }

    /**
     * 强制重置CH9140库
     *
     * @return 重置是否成功
     */
    public static boolean forceResetCH9140() {
        // Makes the same init call as resetCH9140ToInitialState. The only difference is that every
        // exception goes through one handler.
        PLog.d("开始强制重置CH9140库");

        try {
            CH9140Manager.getInstance().init((Application) BaseApplication.mAppContext);
            PLog.d("CH9140库强制重置成功");
            return true;
        } catch (Exception e) {
            PLog.d("CH9140库强制重置失败: " + e.getMessage());
            return false;
        }
    }
}
