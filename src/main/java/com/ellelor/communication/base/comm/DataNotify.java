/*
 * Fan-out contract: attach registers callbacks; haveNewData passes each decoded packet on.
 */
package com.ellelor.communication.base.comm;

public interface DataNotify {
    void attach(NewDataCallback callback);

    void haveNewData(int cmd, int state, byte[] data);
}
