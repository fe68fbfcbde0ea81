/*
 * Reports whether the active network carries traffic over Wi-Fi, using ConnectivityManager.
 */
package com.ellelor.communication.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class WifiAdmin {
    private final ConnectivityManager connectivity;

    public WifiAdmin(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiConnected() {
        // A missing service, no active network or no capabilities each give false here instead of
        // throwing.
        NetworkCapabilities capabilities = connectivity == null ? null
                : connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
