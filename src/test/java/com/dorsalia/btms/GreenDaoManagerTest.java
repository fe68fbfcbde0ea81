/*
 * Checks GreenDaoManager against a fresh Robolectric database in each test. The first test shows
 * inserts keyed on time and type, so a repeat replaces the earlier row, and shows how
 * queryAll(true) orders rows. The second checks filtering by type and status, which pending row
 * queryUniqueSend picks, and that deleteAll empties the store.
 */
package com.dorsalia.btms;

import static org.junit.Assert.assertEquals;

import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.component.GreenDaoManager;
import com.dorsalia.btms.model.HealthInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local store of readings. */
@RunWith(RobolectricTestRunner.class)
public class GreenDaoManagerTest {

    /** The manager is a process-wide singleton; each test gets the database of its own application. */
    @Before
    public void freshManager() throws Exception {
        Singletons.reset("component.GreenDaoManager");
    }

    /**
     * Builds an unsaved row with only type, time and glucose set; status is left alone, and the
     * first test shows such a row reads back as STATUS_PENDING.
     */
    private static HealthInfo reading(int type, long time, String glucose) {
        HealthInfo info = new HealthInfo();
        info.setType(type);
        info.setActualtime(time);
        info.setGlucose(glucose);
        return info;
    }

    @Test
    public void insertReplacesTheRowOfTheSameTimeAndType() {
        GreenDaoManager db = GreenDaoManager.getInstance();
        db.insert(reading(4, 1000L, "5.1"));
        // Same time and type as the row before, so this replaces it rather than adding one: the
        // row now holds 5.4.
        db.insert(reading(4, 1000L, "5.4"));
        // Same time but a different type, so this is a separate row; four inserts leave three
        // rows.
        db.insert(reading(3, 1000L, null));
        db.insert(reading(4, 1001L, "6.0"));
        List<HealthInfo> rows = db.queryAll(true);
        // The newest time comes first (6.0 at 1001), and the replaced type-4 row at 1000 ends the
        // list.
        assertEquals(3, rows.size());
        assertEquals("6.0", rows.get(0).getGlucose());
        assertEquals("5.4", rows.get(2).getGlucose());
        assertEquals(Constants.STATUS_PENDING, rows.get(2).getStatus());
    }

    @Test
    public void queriesSelectByTypeAndStatus() {
        GreenDaoManager db = GreenDaoManager.getInstance();
        HealthInfo sent = reading(4, 1L, "5.0");
        sent.setStatus(Constants.STATUS_SENT);
        db.insert(sent);
        db.insert(reading(4, 2L, "5.5"));
        db.insert(reading(1, 3L, null));
        // An empty status matches both rows of type 4, the sent one and the pending one;
        // STATUS_PENDING narrows it to one.
        assertEquals(2, db.query("4", "", false).size());
        assertEquals(1, db.query("4", Constants.STATUS_PENDING, false).size());
        // Of the two pending rows, at times 2 and 3, the one at time 3 is returned.
        assertEquals(Long.valueOf(3L), db.queryUniqueSend().getActualtime());
        db.deleteAll();
        // After deleteAll the store holds no rows of any type.
        assertEquals(0, db.getTotalSize());
    }
}
