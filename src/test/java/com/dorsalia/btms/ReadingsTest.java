/*
 * Drives a Kiosk host with text commands and checks where each weight-scale reading ends up: the
 * page calls written to the kiosk's PrintStream, the rows held by GreenDaoManager, and the server
 * replies logged to the same stream. Each test starts with fresh GreenDaoManager and
 * AicareWeightUtils singletons and a kiosk logged in with token tok123. A reading is only handled
 * once a patient has been set. The last test builds an upload body with NetHelper and recomputes
 * its digests.
 */
package com.dorsalia.btms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.component.GreenDaoManager;
import com.dorsalia.btms.helper.NetHelper;
import com.dorsalia.btms.host.Kiosk;
import com.dorsalia.btms.model.HealthData;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.util.AppUtil;
import com.dorsalia.btms.util.GsonUtils;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device readings reach the page, the local store and the clinic server; the weight scale is the first device. */
@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {
    /**
     * Device JSON passed to connectDevice; its address comes back in the stored rows with the
     * colons removed.
     */
    private static final String SCALE = "{\"type\":1,\"name\":\"SWAN\",\"address\":\"C8:B2:1E:00:12:34\"}";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Kiosk kiosk;

    @Before
    public void start() throws Exception {
        // Cleared before the kiosk starts, so rows and scale state left by an earlier test are not
        // seen.
        Singletons.reset("component.GreenDaoManager", "blesdk.AicareWeightUtils");
        kiosk = new Kiosk(new PrintStream(printed, true));
        kiosk.start();
        kiosk.handle("loginSuccess {\"user_id\":\"42\",\"token\":\"tok123\"}");
    }

    @After
    public void stop() {
        kiosk.stop();
    }

    private String output() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %032x pads the hex back to 32 digits; signum 1
        // keeps the number non-negative.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void scaleReadingsAreShownStoredAndUploaded() throws Exception {
        kiosk.handle("setPatient {\"curr_patient_uid\":7,\"patient_age\":40,\"patient_gender\":1,\"patient_height\":172}");
        kiosk.handle("connectDevice " + SCALE);
        // A weight-only reading, whose row keeps adc 0.
        kiosk.handle("device scale 72.5");
        // A full reading: the first value is the weight and the second the bmi.
        kiosk.handle("device scale 73.1 24.7 18.2 12.5 6 45.1 1630 3.1 55.2 30 49.5 520");
        kiosk.handle("stopTest");

        assertTrue(output().contains("receiveDeviceState('{\"type\":1,\"name\":\"SWAN\",\"address\":\"C8:B2:1E:00:12:34\",\"state\":true}')"));
        assertTrue(output().contains("receiveDeviceData('{\"device_type\":1,"));
        assertTrue(output().contains("\"weight\":73.1,"));
        assertTrue(output().contains("service stopped"));
        List<HealthInfo> rows = GreenDaoManager.getInstance().queryAll(false);
        assertEquals(2, rows.size());
        assertEquals(72.5, rows.get(0).getWeight(), 0.001);
        assertEquals(0, rows.get(0).getAdc());
        assertEquals(24.7, rows.get(1).getBmi(), 0.001);
        assertEquals(7, rows.get(1).getPatientUid());
        assertEquals("C8B21E001234", rows.get(1).getAddress());
        for (HealthInfo row : rows) {
            assertEquals(Constants.STATUS_SENT, row.getStatus());
        }
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one is the
        // number of server replies: one per reading, two here.
        assertEquals(2, output().split("server: POST readings -> \\{\"status\":0}", -1).length - 1);
    }

    @Test
    public void readingIsKeptAsErrorWhenTheServerIsAway() throws Exception {
        kiosk.handle("setPatient {\"curr_patient_uid\":7}");
        kiosk.handle("connectDevice " + SCALE);
        // The server is stopped before the reading, so the upload fails and the row stays stored
        // with error status.
        kiosk.handle("server stop");
        kiosk.handle("device scale 80.2");
        HealthInfo row = GreenDaoManager.getInstance().queryAll(false).get(0);
        assertEquals(80.2, row.getWeight(), 0.001);
        assertEquals(Constants.STATUS_ERROR, row.getStatus());
    }

    @Test
    public void readingWithoutPatientIsDropped() throws Exception {
        kiosk.handle("connectDevice " + SCALE);
        kiosk.handle("device scale 64.0");
        assertEquals(0, GreenDaoManager.getInstance().getTotalSize());
        assertTrue(!output().contains("receiveDeviceData"));
        assertTrue(!output().contains("server: POST readings"));
    }

    @Test
    public void uploadBodyIsSignedOverItsReadings() throws Exception {
        HealthInfo reading = new HealthInfo();
        reading.setType(Constants.DEVICE_TYPE_WEIGHT_SCALE);
        reading.setWeight(70.0);
        HealthData body = NetHelper.getInstance().genDatas(reading);
        JsonObject json = GsonUtils.jsonToObj(GsonUtils.objToJson(body), JsonObject.class);

        String md5 = md5(json.getAsJsonArray("readings").toString());
        assertEquals(md5, json.get("md5").getAsString());
        // The sign is the MD5 of the Android ID, the body's time and the readings MD5, joined in
        // that order.
        assertEquals(md5(AppUtil.getAndroidID() + json.get("time").getAsString() + md5), json.get("sign").getAsString());
        assertEquals("tok123", json.get("token").getAsString());
        // The row's local status field is not sent with the reading.
        assertTrue(!json.getAsJsonArray("readings").get(0).getAsJsonObject().has("status"));
    }
}
