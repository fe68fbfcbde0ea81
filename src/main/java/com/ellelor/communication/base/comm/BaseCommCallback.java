package com.ellelor.communication.base.comm;

import java.util.Map;

/**
 * A link's state: status 1 connected, 2 and 3 disconnected.
 */
public interface BaseCommCallback {
    void onConnectionStateChange(String mac, String type, int status, int errorID, Map<String, Object> extra);
}
