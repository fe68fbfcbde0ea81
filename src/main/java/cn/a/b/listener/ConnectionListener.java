/*
 * Callbacks for connection lifecycle events and received serial bytes; failure events identify the
 * device by uuid.
 */
package cn.a.b.listener;

public interface ConnectionListener {
    void OnConnectSuccess(String deviceName);

    void onSerialReadData(byte[] data);

    void OnDisconnect(String uuid, int reasonCode);

    void OnConnecting();

    void OnConnectTimeout(String uuid);

    void onInvalidDevice(String uuid);
}
