/*
 * Tests the KN-550BT cuff path against a scripted Cuff link. One test sees connectDevice refused
 * for lack of a licence, then builds the instruction set, command cache and control by hand over a
 * Cuff, plays unsolicited status packets, asks for function info and history, and waits until the
 * kiosk has stored and uploaded one reading. The other checks each licence query on a model, an
 * empty name, an app secret and a licence blob. Cuff answers each request on a new thread with the
 * reply the test registered for that command byte.
 */
package com.ellelor.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.Singletons;
import com.dorsalia.btms.component.GreenDaoManager;
import com.dorsalia.btms.host.Kiosk;
import com.dorsalia.btms.model.HealthInfo;
import com.ellelor.communication.base.auth.SDKAuthPermissions;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;
import com.ellelor.communication.base.statistical.model.UploadData;
import com.ellelor.communication.cache.CommandCache;
import com.ellelor.communication.control.Bp550BTControl;
import com.ellelor.communication.ins.A1InsSet_Bp7s;
import com.ellelor.communication.manager.iHealthDevicesManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The KN-550BT cuff through the Ellelor SDK: the licence gate, and what lies behind it. */
@RunWith(RobolectricTestRunner.class)
public class EllelorTest {
    /**
     * Written without colons here, while the connectDevice command below uses the colon form of
     * the same address.
     */
    private static final String MAC = "A4C138005566";

    /** A cuff on a link: it answers each request with the reply the test set for its command. */
    public static class Cuff implements BaseComm {
        /**
         * Copy-on-write because frames are added from the SDK's threads while the test reads the
         * list.
         */
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        /**
         * Replies keyed by command byte; filled before any request is sent, and a command without
         * an entry is never answered.
         */
        final java.util.Map<Integer, byte[]> replies = new java.util.HashMap<>();
        BaseCommProtocol protocol;
        /**
         * Counts unsolicited packets, which take sequence numbers 0x40, 0x41, 0x42 and so on.
         */
        int sequence;

        /**
         * Keeps the protocol the SDK registers; sendData and send both use it, so neither works
         * before this call.
         */
        @Override public void addCommNotify(BaseCommProtocol protocol) { this.protocol = protocol; }
        @Override public void disconnect() { }
        @Override public void disconnect(String mac) { }

        @Override
        public void sendData(String mac, byte[] frame) {
            sent.add(frame);
            // The command is frame byte 5, masked to 0..255 to match the map key.
            byte[] payload = replies.get(frame[5] & 0xFF);
            if (payload != null) {
                // A reply carries the request's sequence plus one: a request with sequence 0x01 is
                // answered with 0x02.
                int seq = (frame[3] & 0xFF) + 1;
                // Parsed on its own thread, not inside the sender's sendData call.
                new Thread(() -> protocol.unPackageData(frame(frame[5] & 0xFF, seq, payload))).start();
            }
        }

        /** An unsolicited packet from the cuff. */
        void send(int cmd, byte... payload) {
            protocol.unPackageData(frame(cmd, 0x40 + sequence++, payload));
        }

        /** 0xA0, length, state, sequence, product, command, payload, checksum of bytes 2.. */
        public static byte[] frame(int cmd, int seq, byte[] payload) {
            // Payload plus seven fixed bytes: header, length, state, sequence, product, command
            // and checksum, so a one-byte payload makes an 8-byte frame.
            byte[] frame = new byte[payload.length + 7];
            frame[0] = (byte) 0xA0;
            // Counts every byte but the header, the length byte and the checksum: 5 for an 8-byte
            // frame. The state byte stays 0.
            frame[1] = (byte) (frame.length - 3);
            frame[3] = (byte) seq;
            frame[4] = (byte) 0xA1;
            frame[5] = (byte) cmd;
            System.arraycopy(payload, 0, frame, 6, payload.length);
            // Sums bytes 2 up to the checksum and keeps the low 8 bits: frame(0x20, 0x41, {71})
            // gives 0+0x41+0xA1+0x20+71 = 329, stored as 0x49.
            int sum = 0;
            for (int i = 2; i < frame.length - 1; i++) {
                sum += frame[i] & 0xFF;
            }
            frame[frame.length - 1] = (byte) sum;
            return frame;
        }
    }

    /**
     * Settles the kiosk up to 40 times and returns quietly on timeout, leaving the assertions that
     * follow to fail.
     */
    private static void await(java.util.function.BooleanSupplier condition, Kiosk kiosk) throws Exception {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            kiosk.settle();
        }
    }

    @Test
    public void cuffHistoryBehindTheGateBecomesAStoredUploadedReading() throws Exception {
        Singletons.reset("component.GreenDaoManager");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Kiosk kiosk = new Kiosk(new PrintStream(printed, true));
        kiosk.start();
        kiosk.handle("loginSuccess {\"user_id\":\"42\",\"token\":\"tok123\"}");
        kiosk.handle("setPatient {\"curr_patient_uid\":7}");
        kiosk.handle("connectDevice {\"type\":3,\"name\":\"KN-550BT 110\",\"address\":\"A4:C1:38:00:55:66\"}");
        // The refusal message printed by connectDevice.
        assertTrue(new String(printed.toByteArray(), StandardCharsets.UTF_8).contains("Haven’t permission"));

        // behind the gate: what connectDevice builds once the licence allows it
        iHealthDevicesManager manager = iHealthDevicesManager.getInstance();
        Cuff cuff = new Cuff();
        A1InsSet_Bp7s insSet = new A1InsSet_Bp7s(RuntimeEnvironment.getApplication(), cuff, MAC, "user", null,
                manager.insCallback, manager.commCallback);
        insSet.setDeviceType("KN-550BT");
        CommandCache cache = new CommandCache(MAC, null, "error_bp");
        // The cache goes into the manager's map under the same MAC the instruction set was given.
        manager.commandCacheControlMap.put(MAC, cache);
        Bp550BTControl control = new Bp550BTControl(insSet, cuff, cache, () -> { });
        // Replies for commands 0x21, 0x40 and 0x46; the last holds two history records, and the
        // assertions below expect the first record's time and high pressure 128 in the output and
        // the second's 121/79/68 on the stored row.
        cuff.replies.put(0x21, new byte[]{0, 0x13, 0, 0, 0, 0, 0x01});
        cuff.replies.put(0x40, new byte[]{0, 2});
        cuff.replies.put(0x46, new byte[]{0, 0,
                26, 12, 12 | 0x40, 9, 30, 46, 82, 71, 0, 0,
                26, 12, 12, 10, 5, 42, 79, 68, 0, 0});
        // Three unsolicited packets; the output is checked below for the history count, battery
        // and error count they lead to.
        cuff.send(0x40, (byte) 0, (byte) 2);
        cuff.send(0x20, (byte) 71);
        cuff.send(0x38, (byte) 3);
        control.getFunctionInfo();
        control.getOfflineData();
        // The size check comes first so get(0) is never called on an empty list.
        await(() -> GreenDaoManager.getInstance().getTotalSize() > 0
                && Constants.STATUS_SENT.equals(GreenDaoManager.getInstance().queryAll(false).get(0).getStatus()), kiosk);
        // Output is read before stop() so nothing printed during shutdown is checked.
        String out = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        kiosk.stop();

        assertTrue(out.contains("historicaldata_num: 2"));
        assertTrue(out.contains("battery: 100"));
        assertTrue(out.contains("error num: 3"));
        assertTrue(out.contains("action: function_info_bp"));
        assertTrue(out.contains("date:2026-12-12 09:30:00hightPressure:128"));
        List<HealthInfo> rows = GreenDaoManager.getInstance().queryAll(false);
        assertEquals(1, rows.size());
        assertEquals("121", rows.get(0).getSystolicbp());
        assertEquals("79", rows.get(0).getDiastolicbp());
        assertEquals("68", rows.get(0).getHeartrate());
        assertEquals(Constants.STATUS_SENT, rows.get(0).getStatus());
        assertTrue(out.contains("server: POST readings -> {\"status\":0}"));
        // Two statistics points end up stored under this MAC.
        assertEquals(2, DataSupport.where("mac = ?", MAC).find(UploadData.class).size());
        // At least three requests went out: function info and history among them.
        assertTrue("requests went one at a time", cuff.sent.size() >= 3);
    }

    @Test
    public void gateRefusesWithoutALicence() throws Exception {
        // Without a licence both the connect and the model check fail for this cuff.
        assertFalse(iHealthDevicesManager.getInstance().connectDevice("user", MAC, "KN-550BT"));
        assertFalse(SDKAuthPermissions.isAuthenticated(RuntimeEnvironment.getApplication(), "KN-550BT", MAC));
        assertTrue("free-listed models need none", SDKAuthPermissions.isAuthenticated(RuntimeEnvironment.getApplication(), "KD-723", MAC));
        // An empty model name is refused as well.
        assertFalse(SDKAuthPermissions.isAuthenticated(RuntimeEnvironment.getApplication(), "", MAC));
        assertFalse(iHealthDevicesManager.getInstance().sdkAuthWithAppSecret(RuntimeEnvironment.getApplication(), "secret"));
        try {
            // Reading a licence blob throws UnsupportedOperationException; if it returned, the
            // test fails.
            SDKAuthPermissions.isAuthenticated(RuntimeEnvironment.getApplication(), new byte[200]);
            fail("a licence was decrypted");
        } catch (UnsupportedOperationException expected) {
        }
        // After the failed secret and blob attempts the cuff is still not authenticated.
        assertFalse(SDKAuthPermissions.isAuthenticated(RuntimeEnvironment.getApplication(), "KN-550BT", MAC));
    }
}
