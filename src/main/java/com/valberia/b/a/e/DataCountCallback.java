/*
 * Receives the count of stored data of one kind; a timeout arrives through onFail.
 */
package com.valberia.b.a.e;

import com.valberia.b.a.d.DataInfo;

public interface DataCountCallback extends BaseCallback {
    void onDataCount(DataInfo.Type type, int count);
}
