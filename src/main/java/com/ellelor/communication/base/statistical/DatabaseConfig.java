/*
 * Names the local database, its schema version and the six model classes it stores. It hands those
 * classes out as a table list. The names are computed once, when the class loads, and are read
 * only through getTableList.
 */
package com.ellelor.communication.base.statistical;

import com.ellelor.communication.base.auth.model.Device;
import com.ellelor.communication.base.auth.model.LicenseModel;
import com.ellelor.communication.base.auth.model.UploadDevice;
import com.ellelor.communication.base.statistical.model.PhoneInfo;
import com.ellelor.communication.base.statistical.model.StatisticalModel;
import com.ellelor.communication.base.statistical.model.UploadData;

import java.util.ArrayList;
import java.util.List;

/**
 * LitePal数据库管理类
 */
public class DatabaseConfig {

    public static final String DATABASE_NAME = "iHealthDB";
    public static final int DATABASE_VERSION = 3;

    /**
     * Each entry is a fully qualified class name, not a bare table name, so moving or renaming a
     * model class changes the string.
     */
    private static final String TABLE_LICENSE = LicenseModel.class.getCanonicalName();
    private static final String TABLE_DEVICE = Device.class.getCanonicalName();
    private static final String TABLE_UPLOAD_DEVICE = UploadDevice.class.getCanonicalName();
    private static final String TABLE_STATISTICAL = StatisticalModel.class.getCanonicalName();
    private static final String TABLE_PHONE = PhoneInfo.class.getCanonicalName();
    private static final String TABLE_UPLOAD_DATA = UploadData.class.getCanonicalName();

    /**
     * Builds a new list on every call, in a fixed order, so a caller may change it without
     * touching these constants.
     */
    public static List<String> getTableList() {
        List<String> tableList = new ArrayList<>();
        tableList.add(TABLE_LICENSE);
        tableList.add(TABLE_DEVICE);
        tableList.add(TABLE_UPLOAD_DEVICE);
        tableList.add(TABLE_STATISTICAL);
        tableList.add(TABLE_PHONE);
        tableList.add(TABLE_UPLOAD_DATA);
        return tableList;
    }

}
