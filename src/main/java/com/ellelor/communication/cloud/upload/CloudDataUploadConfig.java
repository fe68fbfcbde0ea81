package com.ellelor.communication.cloud.upload;

/**
 * Whether the licence allows uploading measurement data.
 */
public class CloudDataUploadConfig {
    public static boolean enableUploadData = false;
}
