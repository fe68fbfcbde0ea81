package com.ellelor.communication.base.comm;

import com.ellelor.communication.base.protocol.BaseCommProtocol;

/**
 * A device link: what it receives goes to the registered protocol's unPackageData.
 */
public interface BaseComm {
    void addCommNotify(BaseCommProtocol protocol);

    void sendData(String mac, byte[] data);

    void disconnect();

    void disconnect(String mac);
}
