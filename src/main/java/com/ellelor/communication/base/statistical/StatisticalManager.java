/*
 * Keeps measurement events as rows in a local store and uploads them in batches of up to 50. One
 * shared instance holds the context, the Wi-Fi helper and the isUploading flag, and init must run
 * before statisticalPoint because it sets the first two. A batch goes out when 50 rows are waiting
 * or when 24 hours have passed since the store was last emptied. Each accepted reply deletes the
 * sent rows and chains the next batch, and the flag is cleared once the chain stops.
 */
package com.ellelor.communication.base.statistical;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ellelor.communication.base.statistical.dao.StatisticalDao;
import com.google.gson.Gson;
import com.ellelor.communication.base.statistical.model.ResponseModel;
import com.ellelor.communication.base.statistical.model.StatisticalModel;
import com.ellelor.communication.base.statistical.model.UploadData;
import com.ellelor.communication.utils.OkHttpClientManager;
import com.ellelor.communication.utils.WifiAdmin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatisticalManager {

    /**
     * 埋点数据类单例控制器
     */
    private static final StatisticalManager CONTROLLER = new StatisticalManager();

    private static final String TAG = "StatisticalData";

    private Context mContext;
    /**
     * Gates only statisticalPoint; an upload started by init runs regardless of this flag.
     */
    private boolean isNeeded = true;
    /**
     * Set before integrationData runs. It is cleared when no batch is sent, when a chain ends, on
     * a rejected or unreadable reply, and on an error callback, so statisticalPoint does not start
     * a second chain while one is pending.
     */
    private boolean isUploading;
    private WifiAdmin mWifiAdmin;

    /**
     * 批量上传的时间间隔(毫秒)
     */
    private static final long UPLOAD_TIME = 24 * 60 * 60 * 1000;

    /**
     * 获取上次批量上传的时间点是否已经达到24小时
     *
     * @return True 已经达到24小时, False 未达到24小时
     */
    private boolean checkUploadTime() {
        // upload_time defaults to 0 until the store has been emptied once, so the elapsed time is
        // the full epoch offset and the check passes; a first init therefore tries to upload.
        SharedPreferences sp = mContext.getSharedPreferences("statistical_data", Context.MODE_PRIVATE);
        long uploadTime = sp.getLong("upload_time", 0);
        long currentTime = System.currentTimeMillis();

        return currentTime - uploadTime >= UPLOAD_TIME;
    }

    /**
     * 检查数据库的数据是否达到50条
     *
     * @return True 达到50条, False 未达到50条
     */
    private boolean checkDataSize() {
        List<UploadData> dataList = StatisticalDao.queryFiftyUploadData();
        // The query is capped at 50 rows, so equality here means at least 50 are waiting.
        return dataList.size() == 50;
    }

    private StatisticalManager () {}

    /**
     * 获取本类的唯一实例
     * @return 埋点数据类的实例
     */
    public static StatisticalManager getInstance() {
        return CONTROLLER;
    }

    /**
     * 数据拼接，先整合成json字符串，然后再上传
     */
    private void integrationData() {

        // Callers set isUploading first; this method either hands the batch to uploadData or
        // clears the flag itself.
        List<UploadData> dataList = StatisticalDao.queryFiftyUploadData();
        //如果数据已满或者达到上传时间则上传
        if (dataList.size() == 50 || checkUploadTime()) {
            uploadData(dataList);
        } else {
            isUploading = false;
        }
    }

    /**
     * 将数据库的字段封装成json格式，并上传
     */
    private void uploadData(final List<UploadData> dataList) {
        // The body is the stored model with its phone row plus the batch. The JSON is built on the
        // caller's thread, and only the HTTP post runs on the new thread.
        StatisticalModel model = StatisticalDao.queryStatisticalModel();
        model.setUploadData(dataList);

        final Gson gson = new Gson();
        final String info = gson.toJson(model);
        new Thread() {
            @Override
            public void run() {
                String url = "https://dev.statistics.example/api/sdkusage/create";
                OkHttpClientManager.getInstance().postJson(url, info, new OkHttpClientManager.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ResponseModel responseModel = gson.fromJson(response, ResponseModel.class);
                            // Only code 100 with the message "success" counts as accepted; any
                            // other reply leaves the rows in place for a later trigger.
                            if (responseModel.getCode() == 100 && TextUtils.equals(responseModel.getMessage(), "success")) {
                                StatisticalDao.deleteUploadData(dataList);
                                // Re-queries after the delete. Any remaining rows, even fewer than
                                // 50, are sent at once through a new uploadData call on a new
                                // thread.
                                List<UploadData> dataList = StatisticalDao.queryFiftyUploadData();
                                if (dataList.size() > 0) {
                                    // the flag stays set while the next batch is in flight
                                    uploadData(dataList);
                                    return;
                                } else {
                                    // upload_time is written only when a chain empties the store,
                                    // so the 24-hour clock restarts from the last full drain, not
                                    // from each batch.
                                    SharedPreferences sp = mContext.getSharedPreferences("statistical_data", Context.MODE_PRIVATE);
                                    sp.edit().putLong("upload_time", System.currentTimeMillis()).apply();
                                }
                            }
                            isUploading = false;
                        } catch (Exception ignored) {
                            isUploading = false;
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // A network error keeps the batch for the next trigger.
                        isUploading = false;
                    }
                });
            }
        }.start();
    }

    /**
     * 初始化 对数据库进行判断，若手机 包名,手机属性，应用程序 变化则更新数据库，
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // checkUploadTime reads mContext and statisticalPoint calls mWifiAdmin, so both must be
        // set before either runs.
        mContext = context;
        mWifiAdmin = new WifiAdmin(mContext);
        // isUpdateInfo runs first because on a fresh install it creates the model and phone rows
        // that the upload reads. When it returns true, short-circuiting skips the other checks.
        // Unlike statisticalPoint, no Wi-Fi check is made here.
        if (StatisticalDao.isUpdateInfo(context) || checkDataSize() || checkUploadTime()) {
            isUploading = true;
            integrationData();
        }
    }

    /**
     * 设置埋点状态
     *
     * @param status 埋点状态，True 打开，False 关闭
     */
    public void setStatus(boolean status) {
        this.isNeeded = status;
    }

    /**
     * 添加埋点数据
     *
     * @param measureType 测量类型
     * @param measureTime 测量时间
     * @param model       型号 eg：Bg5
     * @param mac         设备的mac
     */
    public synchronized void statisticalPoint(int measureType, String measureTime, String model, String mac) {
        // A null or empty measureTime stores the current time. Otherwise the text must match
        // yyyy-MM-dd HH:mm:ss and is read in the device's default time zone.
        if (isNeeded) {
            try {
                long millis = System.currentTimeMillis();
                if (!TextUtils.isEmpty(measureTime)) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date parseDate = simpleDateFormat.parse(measureTime);
                    calendar.setTime(parseDate);

                    millis = calendar.getTimeInMillis();
                }
                // 存储埋点数据
                StatisticalDao.insertUploadData(measureType, millis, model, mac);
                //wifi已经连接，准备上传;且没有在上传数据,才执行
                if (mWifiAdmin.isWifiConnected() && !isUploading) {
                    // The flag is set inside this synchronized method before the chain starts, so
                    // a concurrent call sees it and skips the upload.
                    isUploading = true;
                    integrationData();
                }
            } catch (ParseException e) {
                // An unparsable time drops the event: nothing is inserted and no upload is tried.
                e.printStackTrace();
            }
        }
    }

}
