/*
 * Checks the licence base-info rule by calling the private checkBaseInfo through reflection, and
 * exercises the DaoManager and StatisticalDao stores for licences, devices, connected devices and
 * statistics points. licence() builds a model with one KN-550BT device that the store tests write
 * and read back. No authentication call is made.
 */
package com.ellelor.communication.base.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellelor.communication.base.auth.model.Device;
import com.ellelor.communication.base.auth.model.LicenseModel;
import com.ellelor.communication.base.statistical.dao.StatisticalDao;
import com.ellelor.communication.base.statistical.model.UploadData;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence rules and the ORM that keeps licences and statistics (persistence only: no gate is asked). */
@RunWith(RobolectricTestRunner.class)
public class LicenceStoreTest {

    /**
     * The fixed id "L-1" is the key the store tests query by; each licence carries one KN-550BT
     * device.
     */
    private static LicenseModel licence(String pkg, String platform, long expires) {
        LicenseModel licence = new LicenseModel();
        licence.setLicenseId("L-1");
        licence.setLicenseType("3");
        licence.setBundleIdOrPackageName(pkg);
        licence.setPlatform(platform);
        licence.setExpireTime(expires);
        licence.setEnableUploadData(true);
        Device device = new Device();
        device.setModel("KN-550BT");
        licence.getDevices().add(device);
        return licence;
    }

    /**
     * Invokes the static checkBaseInfo with a null target, passing the running application's
     * package name as the one to match.
     */
    private static boolean baseInfo(LicenseModel licence) throws Exception {
        Method check = SDKAuthPermissions.class.getDeclaredMethod("checkBaseInfo", LicenseModel.class, String.class);
        check.setAccessible(true);
        return (Boolean) check.invoke(null, licence, RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void licenceNeedsPlatformPackageAndTime() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // One day ahead: 86 400 000 ms.
        long tomorrow = System.currentTimeMillis() + 86_400_000L;
        assertTrue(baseInfo(licence(pkg, "android", tomorrow)));
        // Each failing case changes exactly one of package, platform or expiry from the passing
        // one.
        assertFalse("wrong package", baseInfo(licence("com.other.app", "android", tomorrow)));
        assertFalse("wrong platform", baseInfo(licence(pkg, "ios", tomorrow)));
        // Expired one second ago.
        assertFalse("expired", baseInfo(licence(pkg, "android", System.currentTimeMillis() - 1000)));
    }

    @Test
    public void licenceRowsKeepTheirDevicesAndCounts() {
        // An expiry of 1 ms is long past, but the store does not check it.
        DaoManager.insertLicense(licence("com.dorsalia.btms", "android", 1L));
        LicenseModel stored = DaoManager.queryLicenseModel("L-1");
        // Devices are looked up by the stored row's id, not by "L-1".
        List<Device> devices = DaoManager.queryDevices(stored.getId());
        assertEquals(1, devices.size());
        assertEquals("KN-550BT", devices.get(0).getModel());
        DaoManager.UpdateUsedNum(stored.getId(), "KN-550BT", 2);
        assertEquals(2, DaoManager.queryDevices(stored.getId()).get(0).getDeviceUsedNumber());
        DaoManager.insertConnectedDevice(stored.getId(), "KN-550BT", "A4C138005566");
        // The same device and MAC inserted twice still count once.
        DaoManager.insertConnectedDevice(stored.getId(), "KN-550BT", "A4C138005566");
        assertEquals(1, DaoManager.queryUploadDevices(stored.getId()).size());

        // The refresh changes the expiry to 2 and the upload flag to false; only the expiry is
        // expected to change.
        LicenseModel refresh = licence("com.dorsalia.btms", "android", 2L);
        refresh.setEnableUploadData(false);
        DaoManager.UpdateLicense(refresh);
        LicenseModel updated = DaoManager.queryLicenseModel("L-1");
        assertEquals(2L, updated.getExpireTime());
        assertTrue("an update writes no default values", updated.isEnableUploadData());
        // A null id finds nothing.
        assertNull(DaoManager.queryLicenseModel(null));
    }

    @Test
    public void statisticsPointsAreBufferedOncePerTime() {
        // the SDK's start stored this phone and app; seen again, nothing changed
        assertFalse(StatisticalDao.isUpdateInfo(RuntimeEnvironment.getApplication()));
        // Three inserts, two of them identical in type and time, so two points are buffered.
        StatisticalDao.insertUploadData(2, 1000L, "KN-550BT", "A4C138005566");
        StatisticalDao.insertUploadData(2, 1000L, "KN-550BT", "A4C138005566");
        StatisticalDao.insertUploadData(2, 2000L, "KN-550BT", "A4C138005566");
        List<UploadData> buffered = StatisticalDao.queryFiftyUploadData();
        assertEquals(2, buffered.size());
        // Deleting the buffered points empties the buffer.
        StatisticalDao.deleteUploadData(buffered);
        assertEquals(0, StatisticalDao.queryFiftyUploadData().size());
        // The statistics model is serialized with Gson and must carry the app id and a phoneInfo
        // object but no baseObjId field.
        String body = new com.google.gson.Gson().toJson(StatisticalDao.queryStatisticalModel());
        assertTrue(body, body.contains("\"appId\":\"com.dorsalia.btms\"") && body.contains("\"phoneInfo\":{"));
        assertFalse(body, body.contains("baseObjId"));
    }
}
