/*
 * Feeds Bp7sBtCommProtocol directly, over a link that records sent frames in sent and a callback
 * that records "command:payload length" in heard. The tests check a request's framing and
 * checksum, that a paired reply stops resends, that an unanswered request goes out four times in
 * all, and that bad-checksum and repeated frames are dropped. Replies are built with Cuff.frame
 * from EllelorTest.
 */
package com.ellelor.communication.base.protocol;

import static org.junit.Assert.assertEquals;

import com.ellelor.communication.EllelorTest;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.NewDataCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cuff's framing: checksum, sequence pairing, duplicates and resends. */
@RunWith(RobolectricTestRunner.class)
public class Bp7sFramingTest {
    private final List<byte[]> sent = new CopyOnWriteArrayList<>();
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Builds a new protocol on each call; sent and heard are fresh for each test.
     */
    private Bp7sBtCommProtocol protocol() {
        BaseComm link = new BaseComm() {
            public void addCommNotify(BaseCommProtocol p) { }
            public void sendData(String mac, byte[] data) { sent.add(data); }
            public void disconnect() { }
            public void disconnect(String mac) { }
        };
        return new Bp7sBtCommProtocol(RuntimeEnvironment.getApplication(), "A4C138005566", "KN-550BT", link,
                new NewDataCallback() {
                    public void haveNewData(int cmd, int state, byte[] data) { heard.add(cmd + ":" + data.length); }
                    public void haveNewDataUuid(String uuid, byte[] data) { }
                });
    }

    @Test
    public void requestIsFramedAndItsReplyStopsTheResends() throws Exception {
        Bp7sBtCommProtocol protocol = protocol();
        // The payload is product 0xA1 and command 0x21.
        protocol.packageData("A4C138005566", new byte[]{(byte) 0xA1, 0x21});
        byte[] request = sent.get(0);
        assertEquals((byte) 0xB0, request[0]);
        // Length 4, and the checksum 0x00+0x01+0xA1+0x21 = 195 shows a state byte 0 and sequence
        // 1.
        assertEquals(4, request[1]);
        assertEquals((byte) (0x00 + 0x01 + 0xA1 + 0x21), request[request.length - 1]);
        // The reply carries sequence + 1 and a 7-byte payload, reported as "33:7" since 0x21 is
        // 33.
        protocol.unPackageData(EllelorTest.Cuff.frame(0x21, request[3] + 1, new byte[]{0, 0x13, 0, 0, 0, 0, 1}));
        // Waits 1.3 s so that any resend would show up in sent.
        Thread.sleep(1300);
        assertEquals("no resend after the reply", 1, sent.size());
        assertEquals(List.of("33:7"), heard);
    }

    @Test
    public void unansweredRequestIsSentThreeTimesMore() throws Exception {
        protocol().packageData("A4C138005566", new byte[]{(byte) 0xA1, 0x40});
        Thread.sleep(2300);
        // The first send plus three resends within 2.3 s.
        assertEquals(4, sent.size());
    }

    @Test
    public void badChecksumAndRepeatsAreDropped() {
        Bp7sBtCommProtocol protocol = protocol();
        // Command 0x20 (32) with one byte, reported as "32:1".
        byte[] good = EllelorTest.Cuff.frame(0x20, 0x41, new byte[]{71});
        byte[] bad = good.clone();
        // Incrementing the checksum byte makes it wrong for the same contents.
        bad[bad.length - 1]++;
        protocol.unPackageData(bad);
        protocol.unPackageData(good);
        // The repeat has the same sequence as the frame just taken and is not reported again.
        protocol.unPackageData(good);
        assertEquals(List.of("32:1"), heard);
    }
}
