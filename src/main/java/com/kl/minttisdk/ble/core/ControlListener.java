package com.kl.minttisdk.ble.core;

/**
 * A firmware update's events: onPlay the reset into DFU mode begins, onPause the init packet begins,
 * onSeek(size) the image size is known, onStop the image transfer begins, onVolume(bytes) progress,
 * onNext success, onPrevious the update ended (always last).
 */
public interface ControlListener {
    void onPlay();

    void onPause();

    void onStop();

    void onSeek(int firmwareSize);

    void onVolume(int bytesSent);

    void onNext();

    void onPrevious();
}
