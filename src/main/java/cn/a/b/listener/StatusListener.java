/*
 * Callback delivering four boolean device capability and power flags in one call.
 */
package cn.a.b.listener;

public interface StatusListener {
    void onStatusChanged(boolean rtsAbility, boolean ctsAbility, boolean noSleep, boolean lowPower);
}
