/*
 * Adapts OkHttp's Callback to two abstract callbacks. A transport failure becomes onError with
 * code 10004 and the exception message. A successful response body is parsed as BaseHttpResult and
 * goes to onSuccess when its code is 0, otherwise to onError with the server's code and message.
 */
package com.dortano.multicriteriasdk.auth;

import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.NoProguard;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp的基础请求回调
 */

public abstract class BaseCallBack implements NoProguard, Callback {

    /**
     * 请求失败
     */
    @Override
    public void onFailure(Call call, IOException e) {
        onError(10004, e.getMessage());
    }

    /**
     * 收到响应
     */
    @Override
    public void onResponse(Call call, Response response) {
        ResponseBody body = response.body();
        // A non-2xx status, a missing body, a body read failure or a null parse result all return
        // without calling onSuccess or onError, so the subclass hears nothing in those cases.
        if (!response.isSuccessful() || body == null) {
            return;
        }
        String result = null;
        try {
            result = body.string();


        } catch (IOException e) {
            return;
        }


        BaseHttpResult httpResult = JsonUtils.fromJson(result, BaseHttpResult.class);
        if (httpResult != null) {
            if (httpResult.getCode() == 0) {
                onSuccess(httpResult);
            } else {
                onError(httpResult.getCode(), httpResult.getMsg());
            }
        }
    }

    public abstract void onSuccess(BaseHttpResult result);

    public abstract void onError(int code, String msg);

}
