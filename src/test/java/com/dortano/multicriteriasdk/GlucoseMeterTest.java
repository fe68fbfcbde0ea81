/*
 * Drives a Kiosk through its text commands (login, patient, connectDevice) and follows a glucose
 * reading along two paths. The first test lets the SDK connect and emit a simulated frame, then
 * reads Robolectric's log to see the receiver refuse it, so nothing is printed or stored. The
 * second takes the SDK's listener out of BloodSugarUtils by reflection, hands it a connect state
 * and a reading itself, and settles the kiosk until the stored row is marked sent.
 */
package com.dortano.multicriteriasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsalia.btms.blesdk.BloodSugarUtils;
import com.dorsalia.btms.Singletons;
import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.component.GreenDaoManager;
import com.dorsalia.btms.host.Kiosk;
import com.dorsalia.btms.model.HealthInfo;
import com.dortano.multicriteriasdk.auth.AuthUtils;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The WlOne glucose meter through the Dortano SDK: the gate drops its events; behind it, the reading. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseMeterTest {
    /**
     * The same address goes into connectDevice and into the SNDevice handed to the listener, so
     * both refer to one meter.
     */
    private static final String MAC = "C0:26:DA:01:02:03";
    /**
     * Gathers everything the kiosk prints; the PrintStream over it is opened with autoflush.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Kiosk kiosk;

    @Before
    public void start() throws Exception {
        // Resets both named singletons before each test, so rows or a listener left by the other
        // test cannot reach getTotalSize(), row() or the reflected field.
        Singletons.reset("component.GreenDaoManager", "blesdk.BloodSugarUtils");
        kiosk = new Kiosk(new PrintStream(printed, true));
        kiosk.start();
        kiosk.handle("loginSuccess {\"user_id\":\"42\",\"token\":\"tok123\"}");
        // blood_sugar_type 1 is the value the second test expects on the stored row.
        kiosk.handle("setPatient {\"curr_patient_uid\":7,\"blood_sugar_type\":1}");
    }

    @After
    public void stop() throws Exception {
        kiosk.handle("stopTest");
        kiosk.stop();
    }

    /**
     * True when any log entry under the tag contains the text as a substring, so a hex prefix such
     * as "send data:" matches.
     */
    private boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void meterConnectsAndItsReadingIsDroppedByTheGate() throws Exception {
        // Not authorized here, which is why the receiver refuses the frame below.
        assertFalse(AuthUtils.isAuthorized());
        kiosk.handle("connectDevice {\"type\":4,\"name\":\"Dortano\",\"address\":\"" + MAC + "\"}");
        // the SDK scans, connects, and turns notifications on a second after connecting: measure until then
        for (int i = 0; i < 40 && !logged("a", "send data:"); i++) {
            // Each round hands the simulated meter one reading; after 40 rounds without "send
            // data:" the loop gives up and the assertions fail instead of hanging.
            kiosk.handle("device glucose 5.6");
        }
        assertTrue("the frame is read", logged("a", "send data:0b00000400000000000038"));
        assertTrue("the gate drops it", logged("SnDeviceReceiver", "未通过鉴权"));
        String out = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        assertFalse(out.contains("receiveDeviceState"));
        assertFalse(out.contains("receiveDeviceData"));
        assertEquals(0, GreenDaoManager.getInstance().getTotalSize());
    }

    @Test
    public void behindTheGateTheReadingIsStoredAndUploaded() throws Exception {
        kiosk.handle("connectDevice {\"type\":4,\"name\":\"Dortano\",\"address\":\"" + MAC + "\"}");
        Field field = BloodSugarUtils.class.getDeclaredField("snCallBack");
        field.setAccessible(true);
        // Reads the private snCallBack from the BloodSugarUtils instance for the application
        // context: the listener the SDK calls with device state and data.
        DeviceListener listener = (DeviceListener) field.get(BloodSugarUtils.getInstance(RuntimeEnvironment.getApplication()));
        SNDevice meter = new SNDevice(8, MAC);
        // The connect state goes in before the data; the output checked below carries
        // "\"state\":true" for it.
        listener.onDeviceStateChange(meter, new BoothDeviceConnectState(2));
        SnDataEaka glucose = new SnDataEaka();
        glucose.setSampleType(new SampleType("0001"));
        glucose.setGlucose(5.6f);
        DeviceDetectionData data = new DeviceDetectionData();
        data.setSnDataEaka(glucose);
        listener.onDataComing(meter, data);
        // One settle, then up to 20 more until the first stored row reads STATUS_SENT.
        kiosk.settle();
        for (int i = 0; i < 20 && !Constants.STATUS_SENT.equals(row().getStatus()); i++) {
            kiosk.settle();
        }
        String out = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(out.contains("\"state\":true"));
        assertTrue(out.contains("receiveDeviceData('{\"device_type\":4,"));
        HealthInfo row = row();
        // The 5.6f reading comes back as the string "5.6".
        assertEquals("5.6", row.getGlucose());
        assertEquals(1, row.getBloodSugarType());
        assertEquals(Constants.STATUS_SENT, row.getStatus());
    }

    /**
     * Returns the first row of queryAll(false), or a new empty HealthInfo when the table is empty,
     * so callers can read it without a null check.
     */
    private static HealthInfo row() {
        List<HealthInfo> rows = GreenDaoManager.getInstance().queryAll(false);
        return rows.isEmpty() ? new HealthInfo() : rows.get(0);
    }
}
