package com.valberia.b.a.e;

/**
 * A request's caller: told when the device did not answer in time.
 */
public interface BaseCallback {
    void onFail(int state);
}
