/*
 * Framing contract for a device link: the packageData variants wrap outgoing bytes, unPackageData
 * and unPackageDataUuid take incoming ones, and setInsSet supplies the NewDataCallback for decoded
 * packets.
 */
package com.ellelor.communication.base.protocol;

import com.ellelor.communication.base.comm.NewDataCallback;

/**
 * A device's framing over its link.
 */
public interface BaseCommProtocol {
    void packageData(String mac, byte[] data);

    void packageData(byte[] data);

    void packageDataAsk(byte[] data);

    void unPackageDataUuid(String uuid, byte[] data);

    void packageDataFinish();

    void unPackageData(byte[] data);

    void destroy();

    boolean isIdentified();

    void setInsSet(NewDataCallback callback);
}
