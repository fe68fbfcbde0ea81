/*
 * OkHttp callback that only logs a report request's outcome under ApiClient's log tag: the error
 * code and message on failure, and a fixed message on success.
 */
package com.dortano.multicriteriasdk;

import android.util.Log;

import com.dortano.multicriteriasdk.auth.BaseCallBack;
import com.dortano.multicriteriasdk.auth.BaseHttpResult;

final class ReportCallback extends BaseCallBack {
    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.d(ApiClient.TAG, "报告生成失败： errorCode: " + errorCode + " errorMsg: " + errorMsg);
    }

    @Override
    public void onSuccess(BaseHttpResult result) {
        Log.d(ApiClient.TAG, "生成报告成功");
    }
}
