package com.kl.minttisdk.ble.callback;

/** Handed to the audio engine with each frame; it calls nothing on it. */
public interface PressListener {
}
