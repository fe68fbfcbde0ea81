/*
 * A no-argument event, named for packet loss, that carries no details.
 */
package com.kl.minttisdk.ble.callback;

public interface PacketLossListener {
    void onPacketLoss();
}
