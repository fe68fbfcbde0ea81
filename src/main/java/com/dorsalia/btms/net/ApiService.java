/*
 * Declares the Retrofit endpoints the app posts to. Each takes a JSON body and returns an RxJava
 * Observable that emits the parsed reply once. Paths are relative and resolve against the base URL
 * given to the Retrofit builder in RetrofitSingleton.
 */
package com.dorsalia.btms.net;

import com.dorsalia.btms.model.DeviceInfo;
import com.dorsalia.btms.model.HealthData;
import com.dorsalia.btms.model.OssConifgBean;
import com.dorsalia.btms.model.Result;
import com.dorsalia.btms.model.Spiro3Cmd102UploadData;
import com.dorsalia.btms.model.Spiro3ReadingsData;
import com.dorsalia.btms.model.SpiroData;
import com.dorsalia.btms.model.UserInfo;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiService {
    /**
     * Every method sends a Domain-Name header. RetrofitUrlManager, which RetrofitSingleton
     * installs on the OkHttp client, reads that header when choosing the host.
     */
    @Headers({"Domain-Name: "})
    @POST("get_device_use_status")
    Observable<Result> getDeviceUseStatus(@Body DeviceInfo deviceInfo);
    /**
     * 数据提交
     */
    @Headers({"Domain-Name: "})
    @POST("readings")
    Observable<Result> submitInfo(@Body HealthData data);


    /**
     * Retrofit picks between the two submitInfo overloads by the argument's static type, so
     * HealthData and SpiroData bodies both post to readings.
     */
    @Headers({"Domain-Name: "})
    @POST("readings")
    Observable<Result> submitInfo(@Body SpiroData data);

    @Headers({"Domain-Name: "})
    @POST("spiro3-readings")
    Observable<Result> submitSpiro3Readings(@Body Spiro3ReadingsData data);

    @Headers({"Domain-Name: "})
    @POST("spiro3-cmd102-readings")
    Observable<Result> submitSpiro3Cmd102Readings(@Body Spiro3Cmd102UploadData data);


    /**
     * 获取OSS文件传输所需的STS信息
     */
    @Headers({"Domain-Name: "})
    @POST("sts")
    Observable<OssConifgBean> getStsInfo(@Body UserInfo userInfo);
}
