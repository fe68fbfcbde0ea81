/*
 * Relays each packet to every attached non-null callback in attach order; a callback attached
 * twice is called twice.
 */
package com.ellelor.communication.base.comm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataNotifyImpl implements DataNotify {
    /**
     * Copy-on-write lets callbacks attach during a dispatch without
     * ConcurrentModificationException; a running loop keeps its old snapshot.
     */
    private final List<NewDataCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void attach(NewDataCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void haveNewData(int cmd, int state, byte[] data) {
        for (NewDataCallback callback : callbacks) {
            callback.haveNewData(cmd, state, data);
        }
    }
}
