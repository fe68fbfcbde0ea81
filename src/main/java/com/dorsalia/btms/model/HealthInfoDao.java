/*
 * Maps HealthInfo objects to rows of the HEALTH_INFO SQLite table for greenDAO's AbstractDao base
 * class, which calls these methods while inserting, updating and loading. createTable and
 * dropTable create or remove the table and its index through a Database handle. bindValues puts an
 * entity's 32 fields into statement parameters 1 to 32, and readEntity builds or refills an entity
 * from cursor columns offset to offset + 31. updateKeyAfterInsert writes the new row id back into
 * the entity. The Properties ordinals, the column order in createTable, the bind indexes and the
 * cursor offsets must stay in step, so adding or moving a column means changing all of them.
 */
package com.dorsalia.btms.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "HEALTH_INFO".
*/
public class HealthInfoDao extends AbstractDao<HealthInfo, Long> {

    /**
     * Name of the table as the base class and callers see it; createTable and dropTable spell the
     * same name as a literal, so a rename must change all three.
     */
    public static final String TABLENAME = "HEALTH_INFO";

    /**
     * Properties of entity HealthInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal: readEntity reads it at cursor
         * offset plus that ordinal, and bindValues binds it at the ordinal plus one because SQLite
         * statement parameters start at 1. For example Weight, ordinal 4, is read at offset + 4
         * and bound at index 5. Id is the only property flagged as primary key (fourth argument
         * true), and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive int properties such as Type map to NOT NULL INTEGER columns and are bound and
         * read with no null check.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        /**
         * Actualtime is a boxed Long, so its column allows NULL: bindValues leaves parameter 3
         * unbound when it is null, and readEntity turns a NULL column back into null.
         */
        public final static Property Actualtime = new Property(2, Long.class, "actualtime", false, "ACTUALTIME");
        /**
         * Status is a String, but its column is NOT NULL, so unlike the other text properties it
         * is always bound and read without a null test.
         */
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property Weight = new Property(4, double.class, "weight", false, "WEIGHT");
        public final static Property Oxygensaturation = new Property(5, String.class, "oxygensaturation", false, "OXYGENSATURATION");
        public final static Property Pulserate = new Property(6, String.class, "pulserate", false, "PULSERATE");
        public final static Property Systolicbp = new Property(7, String.class, "systolicbp", false, "SYSTOLICBP");
        public final static Property Diastolicbp = new Property(8, String.class, "diastolicbp", false, "DIASTOLICBP");
        public final static Property Heartrate = new Property(9, String.class, "heartrate", false, "HEARTRATE");
        public final static Property Glucose = new Property(10, String.class, "glucose", false, "GLUCOSE");
        public final static Property BloodSugarType = new Property(11, int.class, "bloodSugarType", false, "BLOOD_SUGAR_TYPE");
        public final static Property Address = new Property(12, String.class, "address", false, "ADDRESS");
        public final static Property Bmi = new Property(13, double.class, "bmi", false, "BMI");
        public final static Property Bfr = new Property(14, double.class, "bfr", false, "BFR");
        public final static Property Sfr = new Property(15, double.class, "sfr", false, "SFR");
        public final static Property Uvi = new Property(16, int.class, "uvi", false, "UVI");
        public final static Property Rom = new Property(17, double.class, "rom", false, "ROM");
        public final static Property Bmr = new Property(18, double.class, "bmr", false, "BMR");
        public final static Property Bm = new Property(19, double.class, "bm", false, "BM");
        public final static Property Vwc = new Property(20, double.class, "vwc", false, "VWC");
        public final static Property BodyAge = new Property(21, int.class, "bodyAge", false, "BODY_AGE");
        public final static Property Pp = new Property(22, double.class, "pp", false, "PP");
        public final static Property Adc = new Property(23, int.class, "adc", false, "ADC");
        public final static Property PatientUid = new Property(24, int.class, "patientUid", false, "PATIENT_UID");
        public final static Property Testresult = new Property(25, String.class, "testresult", false, "TESTRESULT");
        public final static Property Flowdata = new Property(26, String.class, "flowdata", false, "FLOWDATA");
        public final static Property FlowdataIn = new Property(27, String.class, "flowdataIn", false, "FLOWDATA_IN");
        public final static Property RecordId = new Property(28, String.class, "recordId", false, "RECORD_ID");
        public final static Property GroupId = new Property(29, String.class, "groupId", false, "GROUP_ID");
        public final static Property HisData = new Property(30, int.class, "hisData", false, "HIS_DATA");
        /**
         * Fet has the highest ordinal, 31, so the table has 32 columns and this property's bind
         * index is 32.
         */
        public final static Property Fet = new Property(31, double.class, "fet", false, "FET");
    }


    public HealthInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public HealthInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same prefix goes on both statements, so with ifNotExists true an existing table and
        // index are left as they are instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Boxed Java types (id, actualtime) and Strings other than status become nullable columns,
        // while primitives and status become NOT NULL. _id is INTEGER PRIMARY KEY AUTOINCREMENT,
        // so it is SQLite's row id, and a NULL id on insert receives a fresh value that is never
        // reused from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"ACTUALTIME\" INTEGER," + // 2: actualtime
                "\"STATUS\" TEXT NOT NULL ," + // 3: status
                "\"WEIGHT\" REAL NOT NULL ," + // 4: weight
                "\"OXYGENSATURATION\" TEXT," + // 5: oxygensaturation
                "\"PULSERATE\" TEXT," + // 6: pulserate
                "\"SYSTOLICBP\" TEXT," + // 7: systolicbp
                "\"DIASTOLICBP\" TEXT," + // 8: diastolicbp
                "\"HEARTRATE\" TEXT," + // 9: heartrate
                "\"GLUCOSE\" TEXT," + // 10: glucose
                "\"BLOOD_SUGAR_TYPE\" INTEGER NOT NULL ," + // 11: bloodSugarType
                "\"ADDRESS\" TEXT," + // 12: address
                "\"BMI\" REAL NOT NULL ," + // 13: bmi
                "\"BFR\" REAL NOT NULL ," + // 14: bfr
                "\"SFR\" REAL NOT NULL ," + // 15: sfr
                "\"UVI\" INTEGER NOT NULL ," + // 16: uvi
                "\"ROM\" REAL NOT NULL ," + // 17: rom
                "\"BMR\" REAL NOT NULL ," + // 18: bmr
                "\"BM\" REAL NOT NULL ," + // 19: bm
                "\"VWC\" REAL NOT NULL ," + // 20: vwc
                "\"BODY_AGE\" INTEGER NOT NULL ," + // 21: bodyAge
                "\"PP\" REAL NOT NULL ," + // 22: pp
                "\"ADC\" INTEGER NOT NULL ," + // 23: adc
                "\"PATIENT_UID\" INTEGER NOT NULL ," + // 24: patientUid
                "\"TESTRESULT\" TEXT," + // 25: testresult
                "\"FLOWDATA\" TEXT," + // 26: flowdata
                "\"FLOWDATA_IN\" TEXT," + // 27: flowdataIn
                "\"RECORD_ID\" TEXT," + // 28: recordId
                "\"GROUP_ID\" TEXT," + // 29: groupId
                "\"HIS_DATA\" INTEGER NOT NULL ," + // 30: hisData
                "\"FET\" REAL NOT NULL );"); // 31: fet
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_HEALTH_INFO__id_DESC ON \"HEALTH_INFO\"" +
                " (\"_id\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; the index
        // on _id is removed along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HealthInfo entity) {
        // Clears the parameters left from the previous entity; without this, a null optional field
        // would skip its bind and the statement would keep the old row's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the key and updateKeyAfterInsert
        // copies it back; an id that is already set is written as the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
 
        Long actualtime = entity.getActualtime();
        if (actualtime != null) {
            stmt.bindLong(3, actualtime);
        }
        // getStatus() must not return null here: it is bound with no null check, and its column is
        // NOT NULL.
        stmt.bindString(4, entity.getStatus());
        // Weight and the other double fields are bound as REAL with no null test; a double that
        // was never set is stored as 0.0.
        stmt.bindDouble(5, entity.getWeight());
 
        String oxygensaturation = entity.getOxygensaturation();
        // Each optional text field follows this pattern: it is bound only when non-null and is
        // otherwise left NULL by the earlier clearBindings.
        if (oxygensaturation != null) {
            stmt.bindString(6, oxygensaturation);
        }
 
        String pulserate = entity.getPulserate();
        if (pulserate != null) {
            stmt.bindString(7, pulserate);
        }
 
        String systolicbp = entity.getSystolicbp();
        if (systolicbp != null) {
            stmt.bindString(8, systolicbp);
        }
 
        String diastolicbp = entity.getDiastolicbp();
        if (diastolicbp != null) {
            stmt.bindString(9, diastolicbp);
        }
 
        String heartrate = entity.getHeartrate();
        if (heartrate != null) {
            stmt.bindString(10, heartrate);
        }
 
        String glucose = entity.getGlucose();
        if (glucose != null) {
            stmt.bindString(11, glucose);
        }
        // Bind indexes run one above the property ordinal: bloodSugarType, ordinal 11, goes to
        // parameter 12.
        stmt.bindLong(12, entity.getBloodSugarType());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }
        stmt.bindDouble(14, entity.getBmi());
        stmt.bindDouble(15, entity.getBfr());
        stmt.bindDouble(16, entity.getSfr());
        stmt.bindLong(17, entity.getUvi());
        stmt.bindDouble(18, entity.getRom());
        stmt.bindDouble(19, entity.getBmr());
        stmt.bindDouble(20, entity.getBm());
        stmt.bindDouble(21, entity.getVwc());
        stmt.bindLong(22, entity.getBodyAge());
        stmt.bindDouble(23, entity.getPp());
        stmt.bindLong(24, entity.getAdc());
        // Int values such as patientUid widen to long for bindLong, and the column stores them as
        // INTEGER.
        stmt.bindLong(25, entity.getPatientUid());
 
        String testresult = entity.getTestresult();
        if (testresult != null) {
            stmt.bindString(26, testresult);
        }
 
        String flowdata = entity.getFlowdata();
        if (flowdata != null) {
            stmt.bindString(27, flowdata);
        }
 
        String flowdataIn = entity.getFlowdataIn();
        if (flowdataIn != null) {
            stmt.bindString(28, flowdataIn);
        }
 
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(29, recordId);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(30, groupId);
        }
        stmt.bindLong(31, entity.getHisData());
        // fet, ordinal 31, fills the last parameter, 32, which matches the 32 columns of
        // HEALTH_INFO.
        stmt.bindDouble(32, entity.getFet());
    }

    /**
     * Makes the same bindings as the SQLiteStatement overload, but through greenDAO's
     * DatabaseStatement wrapper; the two must stay identical in order and null handling, since the
     * base class may use either one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HealthInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Unboxes explicitly with longValue, which gives the same result as the automatic
            // unboxing in the other overload.
            stmt.bindLong(1, id.longValue());
        }
        stmt.bindLong(2, entity.getType());
 
        Long actualtime = entity.getActualtime();
        if (actualtime != null) {
            stmt.bindLong(3, actualtime.longValue());
        }
        stmt.bindString(4, entity.getStatus());
        stmt.bindDouble(5, entity.getWeight());
 
        String oxygensaturation = entity.getOxygensaturation();
        if (oxygensaturation != null) {
            stmt.bindString(6, oxygensaturation);
        }
 
        String pulserate = entity.getPulserate();
        if (pulserate != null) {
            stmt.bindString(7, pulserate);
        }
 
        String systolicbp = entity.getSystolicbp();
        if (systolicbp != null) {
            stmt.bindString(8, systolicbp);
        }
 
        String diastolicbp = entity.getDiastolicbp();
        if (diastolicbp != null) {
            stmt.bindString(9, diastolicbp);
        }
 
        String heartrate = entity.getHeartrate();
        if (heartrate != null) {
            stmt.bindString(10, heartrate);
        }
 
        String glucose = entity.getGlucose();
        if (glucose != null) {
            stmt.bindString(11, glucose);
        }
        stmt.bindLong(12, entity.getBloodSugarType());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }
        stmt.bindDouble(14, entity.getBmi());
        stmt.bindDouble(15, entity.getBfr());
        stmt.bindDouble(16, entity.getSfr());
        stmt.bindLong(17, entity.getUvi());
        stmt.bindDouble(18, entity.getRom());
        stmt.bindDouble(19, entity.getBmr());
        stmt.bindDouble(20, entity.getBm());
        stmt.bindDouble(21, entity.getVwc());
        stmt.bindLong(22, entity.getBodyAge());
        stmt.bindDouble(23, entity.getPp());
        stmt.bindLong(24, entity.getAdc());
        stmt.bindLong(25, entity.getPatientUid());
 
        String testresult = entity.getTestresult();
        if (testresult != null) {
            stmt.bindString(26, testresult);
        }
 
        String flowdata = entity.getFlowdata();
        if (flowdata != null) {
            stmt.bindString(27, flowdata);
        }
 
        String flowdataIn = entity.getFlowdataIn();
        if (flowdataIn != null) {
            stmt.bindString(28, flowdataIn);
        }
 
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(29, recordId);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(30, groupId);
        }
        stmt.bindLong(31, entity.getHisData());
        stmt.bindDouble(32, entity.getFet());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0 and returns null for a NULL _id rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HealthInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order 0 to 31 and must match the parameter order of the
        // HealthInfo constructor. offset shifts every index so the entity's columns can start
        // after other columns in the same cursor row; at offset 5, for example, weight is read
        // from column 9. Boxed and optional text fields check isNull first, while primitives and
        // status are read directly.
        HealthInfo entity = new HealthInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // actualtime
            cursor.getString(offset + 3), // status
            cursor.getDouble(offset + 4), // weight
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // oxygensaturation
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pulserate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // systolicbp
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // diastolicbp
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // heartrate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // glucose
            cursor.getInt(offset + 11), // bloodSugarType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // address
            cursor.getDouble(offset + 13), // bmi
            cursor.getDouble(offset + 14), // bfr
            cursor.getDouble(offset + 15), // sfr
            cursor.getInt(offset + 16), // uvi
            cursor.getDouble(offset + 17), // rom
            cursor.getDouble(offset + 18), // bmr
            cursor.getDouble(offset + 19), // bm
            cursor.getDouble(offset + 20), // vwc
            cursor.getInt(offset + 21), // bodyAge
            cursor.getDouble(offset + 22), // pp
            cursor.getInt(offset + 23), // adc
            cursor.getInt(offset + 24), // patientUid
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // testresult
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // flowdata
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // flowdataIn
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // recordId
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // groupId
            cursor.getInt(offset + 30), // hisData
            cursor.getDouble(offset + 31) // fet
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthInfo entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets and null
        // rules as the constructor path, so both readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setActualtime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStatus(cursor.getString(offset + 3));
        entity.setWeight(cursor.getDouble(offset + 4));
        entity.setOxygensaturation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPulserate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSystolicbp(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDiastolicbp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHeartrate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGlucose(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBloodSugarType(cursor.getInt(offset + 11));
        entity.setAddress(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBmi(cursor.getDouble(offset + 13));
        entity.setBfr(cursor.getDouble(offset + 14));
        entity.setSfr(cursor.getDouble(offset + 15));
        entity.setUvi(cursor.getInt(offset + 16));
        entity.setRom(cursor.getDouble(offset + 17));
        entity.setBmr(cursor.getDouble(offset + 18));
        entity.setBm(cursor.getDouble(offset + 19));
        entity.setVwc(cursor.getDouble(offset + 20));
        entity.setBodyAge(cursor.getInt(offset + 21));
        entity.setPp(cursor.getDouble(offset + 22));
        entity.setAdc(cursor.getInt(offset + 23));
        entity.setPatientUid(cursor.getInt(offset + 24));
        entity.setTestresult(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setFlowdata(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setFlowdataIn(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setRecordId(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setGroupId(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setHisData(cursor.getInt(offset + 30));
        entity.setFet(cursor.getDouble(offset + 31));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HealthInfo entity, long rowId) {
        // rowId is the value SQLite returned for the insert; because _id is INTEGER PRIMARY KEY,
        // it is the row's _id, and storing it makes the in-memory entity match the stored row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HealthInfo entity) {
        // Returns null for a null entity, whereas hasKey below calls getId directly and needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HealthInfo entity) {
        // A null id gives false, whatever the other fields hold.
        return entity.getId() != null;
    }
    
    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type may be updated, not only
        // inserted and read.
        return true;
    }
    
}
