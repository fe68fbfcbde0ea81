/*
 * Builds signed upload payloads for health and spirometry readings through one shared instance.
 * Each builder stamps the payload with the Android ID, the current time in whole seconds and the
 * stored user token. It then stores the MD5 of a JSON form in the md5 field and signs with the MD5
 * of the ID, the time and that hash joined together. The genDatas and Spiro builders create new
 * objects and hash only the data list. The Spiro3 builders fill in the object they are given, hash
 * all of it and return it.
 */
package com.dorsalia.btms.helper;

import com.ellelor.communication.utils.MD5;
import com.dorsalia.btms.model.HealthData;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.model.Spiro3Cmd102UploadData;
import com.dorsalia.btms.model.Spiro3ReadingsData;
import com.dorsalia.btms.model.Spiro3TestResultItem;
import com.dorsalia.btms.model.SpiroData;
import com.dorsalia.btms.model.SpiroReadings;
import com.dorsalia.btms.util.AppUtil;
import com.dorsalia.btms.util.GsonUtils;
import com.dorsalia.btms.util.Prefers;

import java.util.ArrayList;
import java.util.List;

public class NetHelper {

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final NetHelper INSTANCE = new NetHelper();
    }

    public static NetHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Wraps one reading in a single-element list, and the hash covers only that list's JSON. For
     * example, ID "a1" at time 12345 gives a sign equal to the lowercase MD5 of "a112345" followed
     * by the md5 hex.
     */
    public HealthData genDatas(HealthInfo healthInfo){

        HealthData healthData = new HealthData();
        String appId = AppUtil.getAndroidID();
        healthData.setAndroidid(AppUtil.getAndroidID());
        Long time = System.currentTimeMillis() / 1000;
        healthData.setTime(time + "");
        healthData.setAppversion(AppUtil.getVersionName());
        healthData.setToken(Prefers.getString(Prefers.USER_TOKEN));
        List<HealthInfo> list = new ArrayList<>(1);
        list.add(healthInfo);
        healthData.setDatas(list);
        String datas = GsonUtils.listToJson(list);
        String md5 = MD5.md5String(datas).toLowerCase();
        healthData.setMd5(md5);
        String sign = MD5.md5String(appId + time + md5).toLowerCase();
        healthData.setSign(sign);
        return healthData;
    }

    /**
     * Applies the same scheme to the caller's whole list. The md5 is taken from that list's JSON
     * during this call, so it matches the list as it is at that moment.
     */
    public HealthData genDatas(List<HealthInfo> healthDataList) {
        HealthData healthData = new HealthData();
        String appId = AppUtil.getAndroidID();
        healthData.setAndroidid(appId);
        Long time = System.currentTimeMillis() / 1000;
        healthData.setTime(time + "");
        healthData.setAppversion(AppUtil.getVersionName());
        healthData.setToken(Prefers.getString(Prefers.USER_TOKEN));
        String datas = GsonUtils.listToJson(healthDataList);
        String md5 = MD5.md5String(datas).toLowerCase();
        healthData.setMd5(md5);
        String sign = MD5.md5String(appId + time + md5).toLowerCase();
        healthData.setSign(sign);
        healthData.setDatas(healthDataList);

        return healthData;
    }

    /**
     * 仅用于上传肺活量数据
     */
    public SpiroData genDatasForSpiro(SpiroReadings readings) {
        SpiroData healthData = new SpiroData();
        String appId = AppUtil.getAndroidID();
        healthData.setAndroidid(AppUtil.getAndroidID());
        Long time = System.currentTimeMillis() / 1000;
        healthData.setTime(time + "");
        healthData.setAppversion(AppUtil.getVersionName());
        healthData.setToken(Prefers.getString(Prefers.USER_TOKEN));
        List<SpiroReadings> list = new ArrayList<>(1);
        list.add(readings);
        // Uses the Spiro-specific serializer, so the hash matches that JSON form rather than the
        // listToJson form.
        String datas = GsonUtils.spiroReadingsToJson(list);
        String md5 = MD5.md5String(datas).toLowerCase();
        healthData.setMd5(md5);
        String sign = MD5.md5String(appId + time + md5).toLowerCase();
        healthData.setSign(sign);
        healthData.setDatas(list);
        return healthData;
    }

    /**
     * Spiro3 cmd102 测试结果上传
     */
    public Spiro3Cmd102UploadData genDatasForSpiro3Cmd102Readings(Spiro3Cmd102UploadData cmd102Data) {
        // A null input returns null before the device ID or token is read.
        if (cmd102Data == null) return null;

        String appId = AppUtil.getAndroidID();
        long time = System.currentTimeMillis() / 1000;

        cmd102Data.setAppDeviceId(appId);
        cmd102Data.setTime(String.valueOf(time));
        cmd102Data.setToken(Prefers.getString(Prefers.USER_TOKEN));
        // The signature is cleared before serializing, so an earlier sign value is not part of the
        // hashed JSON. The real signature is set only after the md5 is known.
        cmd102Data.setSign("");

        String json = GsonUtils.objToJson(cmd102Data);
        String md5 = MD5.md5String(json).toLowerCase();
        cmd102Data.setMd5(md5);

        String sign = MD5.md5String(appId + time + md5).toLowerCase();
        cmd102Data.setSign(sign);

        return cmd102Data;
    }

    /**
     * Spiro3 测试读数上传
     */
    public Spiro3ReadingsData genDatasForSpiro3Readings(Spiro3ReadingsData cmd103Data) {
        // Follows the same steps as the cmd102 builder: the passed object is changed in place and
        // also returned.
        if (cmd103Data == null) return null;

        String appId = AppUtil.getAndroidID();
        long time = System.currentTimeMillis() / 1000;

        cmd103Data.setAppDeviceId(appId);
        cmd103Data.setTime(String.valueOf(time));
        cmd103Data.setToken(Prefers.getString(Prefers.USER_TOKEN));
        cmd103Data.setSign("");

        String json = GsonUtils.objToJson(cmd103Data);
        String md5 = MD5.md5String(json).toLowerCase();
        cmd103Data.setMd5(md5);

        String sign = MD5.md5String(appId + time + md5).toLowerCase();
        cmd103Data.setSign(sign);

        return cmd103Data;
    }

    /**
     * Spiro3 单条上传数据
     */
    public Spiro3TestResultItem genSpiro3UploadItem(Spiro3TestResultItem item) {
        // Returns the item unchanged, with no ID, time, token, md5 or sign added.
        return item;
    }


}
