package com.ellelor.communication.base.comm;

/**
 * A decoded packet for the instruction set.
 */
public interface NewDataCallback {
    void haveNewData(int cmd, int state, byte[] data);

    void haveNewDataUuid(String uuid, byte[] data);
}
