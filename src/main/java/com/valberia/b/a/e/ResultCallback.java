package com.valberia.b.a.e;

import com.valberia.b.a.d.BaseRequest;
import com.valberia.sdk.core.model.TimeRecord;

import java.util.List;

/**
 * A sync or command's caller: its result code, and the stored data it read.
 */
public interface ResultCallback extends BaseCallback {
    void onResult(int result);

    void onData(BaseRequest request);

    void onRecords(List<TimeRecord> records);
}
