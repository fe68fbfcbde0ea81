package com.dortano.multicriteriasdk.auth;

/**
 * The body of an authorisation request: the host app's access key, package and the SDK version.
 */
public class AuthRequest {
    private final String accessKey;
    private final String packageName;
    private final String sdkVersion;

    /**
     * All three values are fixed at construction; the class has no setters or getters.
     */
    public AuthRequest(String accessKey, String packageName, String sdkVersion) {
        this.accessKey = accessKey;
        this.packageName = packageName;
        this.sdkVersion = sdkVersion;
    }
}
