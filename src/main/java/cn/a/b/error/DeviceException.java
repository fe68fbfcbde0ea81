/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package cn.a.b.error;

public class DeviceException extends Exception {
    public DeviceException(String message) {
        super(message);
    }
}
