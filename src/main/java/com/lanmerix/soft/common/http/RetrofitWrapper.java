/*
 * Holds one Retrofit built on an OkHttp client with a logging interceptor, 5-second connect and
 * 10-second read timeouts, a Gson converter and an RxJava2 call adapter; create() returns service
 * proxies from it.
 */
package com.lanmerix.soft.common.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitWrapper {

    private static RetrofitWrapper instance;
    private static final long CONNECT_TIMEOUT = 5;
    private static final long READ_TIMEOUT = 10;
    private static OkHttpClient okHttpClient;

    static {
        okHttpClient = new OkHttpClient();
    }

    private Retrofit mRetrofit;

    private RetrofitWrapper(String baseUrl) {

        // Replaces the client made in the static block, so every request uses these timeouts.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor())
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
        mRetrofit = new Retrofit.Builder().client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }


    /**
     * 保证Retrofit单例
     */
    public static RetrofitWrapper getInstance(String url) {
        // The url is used only by the call that builds the instance; later calls return that
        // instance whatever url they pass.
        if (instance == null) {
            synchronized (RetrofitWrapper.class) {
                instance = new RetrofitWrapper(url);
            }
        }
        return instance;
    }

    /**
     * 得到请求的接口
     */
    public <T> T create(final Class<T> service) {
        return mRetrofit.create(service);
    }

}
