/*
 * The host's part: one Robolectric session of the app, driven by the lines on standard input until its end.
 */
package com.dorsalia.btms.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KioskSession {
    @Test
    public void run() throws Exception {
        Kiosk kiosk = new Kiosk(System.out);
        kiosk.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                kiosk.handle(line.trim());
            }
        }
        kiosk.stop();
    }
}
