/*
 * Stand-in for the Ellelor SDK's cloud log upload (vendor server, not served): the licence's flag (off by
 * default) decides whether device errors are kept; they are kept locally, never sent.
 */
package com.ellelor.communication.cloud.upload;

import java.util.ArrayList;
import java.util.List;

public class CloudLogUploadManager {
    private static final CloudLogUploadManager INSTANCE = new CloudLogUploadManager();
    private volatile boolean enabled;
    private final List<String> entries = new ArrayList<>();

    public static CloudLogUploadManager getInstance() {
        return INSTANCE;
    }

    public void setEnableUploadLog(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void uploadLog(String mac, String type, String errorCode, String errorText, String position) {
        if (enabled) {
            entries.add(mac + " " + type + " " + errorCode + " " + errorText + " " + position);
        }
    }
}
