/*
 * Checks the exact ESC/POS bytes that a Printer writes to a Robolectric Bluetooth socket, reading
 * them back from the socket's output sink. connectedPrinter builds the printer with a main-looper
 * Handler that records each message's what value, then connects and polls until a first message
 * arrives. The test writes commands, text and a bitmap, then disconnects. The messages list only
 * fills while the main looper is idled.
 */
package com.dorsalia.btms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.d.printer.Printer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** com.d.printer.Printer's ESC/POS bytes over the Bluetooth link, and the link's messages. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private final List<Integer> messages = new ArrayList<>();

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Loops because a single read may return fewer than n bytes, so each pass asks only for what
     * is still missing.
     */
    private static byte[] read(InputStream in, int n) throws Exception {
        byte[] bytes = new byte[n];
        int got = 0;
        while (got < n) {
            got += in.read(bytes, got, n - got);
        }
        return bytes;
    }

    private Printer connectedPrinter() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
        Printer printer = new Printer(null, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), handler);
        assertEquals(-1, printer.printText("not yet"));
        printer.connect();
        // Polls up to 100 times at 20 ms each, idling the main looper so that messages the Handler
        // has queued reach the list.
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Integer.valueOf(101), messages.get(0));
        return printer;
    }

    @Test
    public void commandsTextAndBitmapReachThePrinterAsEscPos() throws Exception {
        Printer printer = connectedPrinter();
        // The link and socket fields are private, so they are reached by reflection; everything
        // written to the socket lands in its shadow's output sink.
        BluetoothSocket socket = (BluetoothSocket) field(field(printer, "link"), "socket");
        InputStream paper = shadowOf(socket).getOutputStreamSink();

        printer.reset();
        assertArrayEquals(new byte[]{0x1b, '@'}, read(paper, 2));
        printer.sendParameterCommand(9, 1);
        assertArrayEquals(new byte[]{0x1b, 'E', 1}, read(paper, 3));
        // A refused value writes nothing: the next three bytes read belong to the following call.
        assertFalse(printer.sendParameterCommand(8, 3));
        printer.sendParameterCommand(8, 1);
        assertArrayEquals(new byte[]{0x1b, 'a', 1}, read(paper, 3));
        // The two sizes become the high and low nibbles of the GS ! argument, so 1 and 2 give
        // 0x12.
        printer.setCharSize(1, 2);
        assertArrayEquals(new byte[]{0x1d, '!', 0x12}, read(paper, 3));
        // GBK encodes each of these three characters in two bytes, so the call returns 6.
        assertEquals(6, printer.printText("肺功能"));
        assertArrayEquals("肺功能".getBytes("GBK"), read(paper, 6));

        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(15, 1, Color.BLACK);
        printer.printBitmap(bitmap);
        // GS v 0 is followed by m 0, the row width in bytes (16 px / 8 = 2, low byte first) and
        // the height 2. Row 0 is 0x80 0x00 for its leftmost black pixel and row 1 is 0x00 0x01 for
        // its rightmost.
        assertArrayEquals(new byte[]{0x1d, 'v', '0', 0, 2, 0, 2, 0, (byte) 0x80, 0, 0, 1}, read(paper, 12));

        printer.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(103), messages.get(messages.size() - 1));
        assertEquals(-1, printer.printText("after"));
    }
}
