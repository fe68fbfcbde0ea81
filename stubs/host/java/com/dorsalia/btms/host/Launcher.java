/*
 * The host's part, not the app's: starts BTMS under Robolectric (its host here) and hands it the kiosk's
 * typed lines from standard input. See Kiosk for the words.
 */
package com.dorsalia.btms.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(KioskSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
