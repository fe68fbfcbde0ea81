/*
 * Stand-in for FastBle (com.clj.fastble, not served): the members the Dortano SDK calls.
 */
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE, STATE_SCANNING
}
