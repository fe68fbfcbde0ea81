/*
 * Contract for a byte transport: connect, write raw data returning an int, disconnect.
 */
package com.d.printer;

public interface PrinterLink {
    void connect();

    int write(byte[] data);

    void disconnect();
}
