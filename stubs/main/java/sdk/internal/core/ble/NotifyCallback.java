/*
 * Stand-in for the stethoscope SDK's notify callback (vendor internals, not served): any message from the
 * device on its notify characteristic confirms the connection parameters, so the 15 s timeout goes.
 */
package sdk.internal.core.ble;

import com.kl.minttisdk.ble.BleManager2;
import com.kl.minttisdk.ble.callback.DataTransferListener;

public class NotifyCallback implements DataTransferListener {
    private final BleManager2 manager;

    public NotifyCallback(BleManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onData(byte[] data) {
        manager.handler.removeMessages(0);
    }

    @Override
    public void onEnd() {
    }
}
