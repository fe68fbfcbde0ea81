/*
 * Builds one shared Retrofit client and offers the ApiService calls as methods that take a request
 * model and an RxJava Subscriber. The instance is created on the first getInstance call. At that
 * point init configures OkHttp, the @Expose-only Gson and the lenient converter, then generates
 * the ApiService proxy. Each public method gets the Observable from the proxy, narrows it with
 * single and passes it to toSubscribe. The request then runs on an io thread, and the subscriber
 * receives the reply or error on the Android main thread.
 */
package com.dorsalia.btms.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.model.DeviceInfo;
import com.dorsalia.btms.model.HealthData;
import com.dorsalia.btms.model.OssConifgBean;
import com.dorsalia.btms.model.Result;
import com.dorsalia.btms.model.Spiro3Cmd102UploadData;
import com.dorsalia.btms.model.Spiro3ReadingsData;
import com.dorsalia.btms.model.SpiroData;
import com.dorsalia.btms.model.UserInfo;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RetrofitSingleton {

    private Retrofit retrofit;

    /**
     * Retrofit-generated proxy, built once in init and reused by every call method.
     */
    private ApiService mApiService;

    private RetrofitSingleton() {
        init();
    }

    private void init() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs each request line and the response code, size and timing, but not headers or
        // bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        TrustManager[] myTrustManager = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {

                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {

                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[]{};
                    }
                }
        };

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, myTrustManager, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // with() adds RetrofitUrlManager's interceptor, which acts on the Domain-Name headers in
        // ApiService. The client waits at most 15 seconds to connect and 15 seconds between reads,
        // and uses only HTTP/1.1.
        OkHttpClient okHttpClient = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder())
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only @Expose fields are read or written. Model fields without it stay at their defaults
        // in responses and are left out of request bodies.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        // The base URL is read from Constants once, when the singleton is built, so later changes
        // there do not reach this Retrofit instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.getServerApi())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(LenientGsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
        mApiService = retrofit.create(ApiService.class);
    }

    private static class SingletonHolder {
        /**
         * The JVM initialises this holder class once, on first access, so init runs a single time
         * even if several threads call getInstance together.
         */
        private static final RetrofitSingleton INSTANCE = new RetrofitSingleton();
    }

    public static RetrofitSingleton getInstance() {
        return RetrofitSingleton.SingletonHolder.INSTANCE;
    }

    /**
     * 统一线程调度与订阅：在io线程执行请求，在主线程回调
     */
    private <T> void toSubscribe(Observable<T> observable, Subscriber<T> subscriber) {
        // subscribeOn runs the call on the io pool. observeOn delivers onNext, onError and
        // onCompleted on the main thread, so the subscriber may update views.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getDeviceUseStatus(DeviceInfo deviceInfo, Subscriber<Result> subscriber) {
        Observable<Result> call = mApiService.getDeviceUseStatus(deviceInfo);
        // single() passes Retrofit's one reply through, but turns an empty completion into a
        // NoSuchElementException delivered to onError.
        toSubscribe(call.single(), subscriber);
    }
    public void getStsInfo(UserInfo userInfo, Subscriber<OssConifgBean> subscriber) {
        Observable<OssConifgBean> call = mApiService.getStsInfo(userInfo);
        toSubscribe(call.single(), subscriber);
    }


    public void postData(HealthData data, Subscriber<Result> subscriber) {
        Observable<Result> call = mApiService.submitInfo(data);
        toSubscribe(call.single(), subscriber);
    }

    public void postDataForSpiro(SpiroData data, Subscriber<Result> subscriber) {
        Observable<Result> call = mApiService.submitInfo(data);
        toSubscribe(call.single(), subscriber);
    }

    public void postDataForSpiro3Cmd102Readings(Spiro3Cmd102UploadData data, Subscriber<Result> subscriber) {
        Observable<Result> call = mApiService.submitSpiro3Cmd102Readings(data);
        toSubscribe(call.single(), subscriber);
    }

    public void postDataForSpiro3Readings(Spiro3ReadingsData data, Subscriber<Result> subscriber) {
        Observable<Result> call = mApiService.submitSpiro3Readings(data);
        toSubscribe(call.single(), subscriber);
    }
}
