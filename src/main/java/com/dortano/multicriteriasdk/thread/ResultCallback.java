/*
 * Generic receiver for a task's outcome: either a value of type T, or the failure in its place.
 */
package com.dortano.multicriteriasdk.thread;

public interface ResultCallback<T> {
    void onResult(T result);

    void onError(Throwable throwable);
}
