/*
 * Stores one statistics record with its phone details and the pending measurement rows through the
 * DataSupport API; every query and update here uses the record id 1. isUpdateInfo creates the
 * record and its phone row on first use, or rewrites changed phone fields later. insertUploadData
 * adds rows linked to the record. queryFiftyUploadData and queryStatisticalModel read a batch and
 * its envelope for upload, and deleteUploadData removes a sent batch.
 */
package com.ellelor.communication.base.statistical.dao;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;
import com.ellelor.communication.base.statistical.model.PhoneInfo;
import com.ellelor.communication.base.statistical.model.StatisticalModel;
import com.ellelor.communication.base.statistical.model.UploadData;
import com.ellelor.communication.manager.iHealthDevicesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatisticalDao {

    private static final String TAG = "StatisticalDao";

    public static boolean isUpdateInfo (Context context) {

        boolean isUpdate;

        // No stored model means first use: both rows are created and true is returned, so the
        // caller uploads at once.
        StatisticalModel statisticalModel = DataSupport.findFirst(StatisticalModel.class);
        if (statisticalModel == null) {
            isUpdate = true;
            insertPhoneInfo(context);
        } else {
            isUpdate = UpdatePhoneInfo(context, statisticalModel);
        }

        return isUpdate;
    }

    /**
     * 检查手机属性,包名是否改变，并更新
     * @return True 已更新， False 未更新
     */
    private static boolean UpdatePhoneInfo(Context context, StatisticalModel model) {
        // These new objects receive only the fields that differ from storage and are then written
        // to the rows with id 1; unchanged fields stay unset on them.
        StatisticalModel statisticalModel = new StatisticalModel();
        PhoneInfo phoneInfo = new PhoneInfo();
        boolean isUpdate = false;

        // AppId
        if (!TextUtils.equals(model.getAppId(), context.getPackageName())) {
            statisticalModel.setAppId(context.getPackageName());
            isUpdate = true;
        }

        List<PhoneInfo> phoneInfoList =
                DataSupport.where("statisticalmodel_id = ?", "1").find(PhoneInfo.class);
        // 已保存的手机属性，仅用于比较；变化的字段写入新对象再更新
        PhoneInfo savedInfo = phoneInfoList.get(0);
        // 手机ID
        if (!TextUtils.equals(savedInfo.getPhoneId(),
                iHealthDevicesManager.getInstance().getSDKInfo().getUuid())) {
            phoneInfo.setPhoneId(iHealthDevicesManager.getInstance().getSDKInfo().getUuid());
            isUpdate = true;
        }
        // 语言
        if (!TextUtils.equals(savedInfo.getLan(), Locale.getDefault().getLanguage())) {
            phoneInfo.setLan(Locale.getDefault().getLanguage());
            isUpdate = true;
        }
        // 国家
        if (!TextUtils.equals(savedInfo.getRegion(), Locale.getDefault().getCountry())) {
            phoneInfo.setRegion(Locale.getDefault().getCountry());
            isUpdate = true;
        }
        // 型号
        if (!TextUtils.equals(savedInfo.getModel(), Build.MODEL)) {
            phoneInfo.setModel(Build.MODEL);
            isUpdate = true;
        }
        // 系统版本
        if (!TextUtils.equals(savedInfo.getOs_ver(), Build.VERSION.RELEASE)) {
            phoneInfo.setOs_ver(Build.VERSION.RELEASE);
            isUpdate = true;
        }
        // The update runs even when nothing differed; only isUpdate tells the caller whether a
        // field changed.
        phoneInfo.update(1);

        statisticalModel.setPhoneInfo(phoneInfo);
        statisticalModel.update(1);
        return isUpdate;
    }

    /**
     * 保存手机属性到数据库
     */
    private static void insertPhoneInfo(Context context) {
        // The phone row is saved before the model, so it is already stored when the model that
        // references it is saved.
        PhoneInfo phoneInfo = new PhoneInfo();
        // 手机ID
        phoneInfo.setPhoneId(iHealthDevicesManager.getInstance().getSDKInfo().getUuid());
        // 语言
        phoneInfo.setLan(Locale.getDefault().getLanguage());
        // 国家
        phoneInfo.setRegion(Locale.getDefault().getCountry());
        // 型号
        phoneInfo.setModel(Build.MODEL);
        // 系统版本
        phoneInfo.setOs_ver(Build.VERSION.RELEASE);
        phoneInfo.save();

        StatisticalModel statisticalModel = new StatisticalModel();
        // 平台 0:iOS, 1:安卓
        statisticalModel.setPlatform(1);
        // AppId
        statisticalModel.setAppId(context.getPackageName());
        // 手机属性id
        statisticalModel.setPhoneInfo(phoneInfo);

        statisticalModel.save();
    }

    /**
     * 查询一个开窗口50条数据
     *
     * @return 一个开窗口50条数据
     */
    public static List<UploadData> queryFiftyUploadData() {

        // Holds up to 50 rows for model 1. An empty list is returned when no model exists or when
        // the query throws.
        List<UploadData> dataList = new ArrayList<>();
        List<UploadData> list;
        try {
            StatisticalModel statisticalModel = DataSupport.findFirst(StatisticalModel.class);
            if (statisticalModel == null) {
                return dataList;
            }
            list = DataSupport.where("statisticalmodel_id = ?", "1")
                    .limit(50).find(UploadData.class);
        } catch (Exception e) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 删除上传到服务器的数据
     */
    public static void deleteUploadData(List<UploadData> dataList) {
        // Rows for which isSaved is false are skipped; each saved row is deleted on its own.
        for (int i = 0 ; i < dataList.size() ; i++) {
            UploadData uploadData = dataList.get(i);
            if (uploadData.isSaved()) {
                uploadData.delete();
            }
        }
    }

    /**
     * 查询统计模型及其手机属性
     */
    public static StatisticalModel queryStatisticalModel() {
        // There are three outcomes: a new empty model when none is stored, null when any query or
        // get(0) throws, and otherwise the stored model with its phone row attached.
        StatisticalModel statisticalModel = null;
        try {
            statisticalModel = DataSupport.findFirst(StatisticalModel.class);
            if (statisticalModel == null) {
                return new StatisticalModel();
            }
            List<PhoneInfo> phoneInfoList =
                    DataSupport.where("statisticalmodel_id = ?", "1").find(PhoneInfo.class);
            statisticalModel.setPhoneInfo(phoneInfoList.get(0));
        } catch (Exception ignored) {
            return null;
        }

        return statisticalModel;
    }

    /**
     * 插入埋点数据
     */
    public static void insertUploadData(int measureType, long measureTime, String model, String mac) {
        // Deduplicates by time alone. If any row for model 1 already has this measureTime, the new
        // event is dropped even when its type, model or mac differ, so two calls with the same
        // millisecond value store one row.
        List<UploadData> dataList = DataSupport.where("statisticalmodel_id = ? and measureTime = ?",
                "1", String.valueOf(measureTime)).limit(50).find(UploadData.class);
        if (dataList == null || dataList.size() == 0) {
            UploadData uploadData = new UploadData();
            uploadData.setMeasureType(measureType);
            uploadData.setMeasureTime(measureTime);
            uploadData.setModel(model);
            uploadData.setMac(mac);
            // Links the row to the first stored model. No model is created here, so isUpdateInfo
            // must have run first for the link to point at a record.
            uploadData.setStatisticalModel(DataSupport.findFirst(StatisticalModel.class));
            uploadData.save();
        }
    }

}
