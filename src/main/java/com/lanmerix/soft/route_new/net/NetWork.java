package com.lanmerix.soft.route_new.net;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.lanmerix.soft.route_new.utils.Constant;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the RouteApi for each server the app talks to, the way common.http.RetrofitWrapper builds
 * its Retrofit (Gson, RxJava2, 5 s connect and 10 s read timeouts):
 * the cloud account API (getCloudApi), a device on the phone's network by its address (getDeviceApi
 * with a base URL, getMacApi) and the cloud device proxy with the persistent cookie jar
 * (getProxyApi), whose x-access-token cookie utils/CookieUtil reads back.
 * <p>
 * The boolean says whether the exchange is logged with its bodies. The account and proxy calls
 * carry passwords, keys and tokens, so they pass false and are not logged; only the shared-link
 * read (check/ContentFromUrl) passes true.
 * <p>
 * Cloud calls trust the platform's certificates. A device is reached by its address and has a
 * self-signed certificate, so device calls accept any certificate and host name.
 */
public class NetWork {
    private static final long CONNECT_TIMEOUT = 5;
    private static final long READ_TIMEOUT = 10;

    private static NetWork instance;

    private final OkHttpClient client;
    private OkHttpClient deviceClient;
    private final Map<String, RouteApi> apis = new HashMap<>();
    private RouteApi proxyApi;
    private RouteApi proxyApiLogged;
    private Context proxyContext;

    private NetWork() {
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized NetWork getInstance() {
        if (instance == null) {
            instance = new NetWork();
        }
        return instance;
    }

    /** The cloud account API. */
    public synchronized RouteApi getCloudApi(boolean logBody) {
        return api(Constant.API_SERVER_URL + "/", client, logBody);
    }

    /**
     * A device at baseUrl, e.g. "http://192.168.10.1/"; its certificate is not checked. With no
     * address in it (no Wi-Fi, so no gateway) every call fails, as one to an unreachable device does.
     */
    public synchronized RouteApi getDeviceApi(boolean logBody, String baseUrl) {
        if (HttpUrl.parse(baseUrl) == null) {
            return create("http://device.invalid/", client.newBuilder().addInterceptor(chain -> {
                throw new IOException("no device address: " + baseUrl);
            }).build(), false);
        }
        return api(baseUrl, deviceClient(), logBody);
    }

    /** The cloud device proxy, keeping its cookies in the "CookiePersistence" preferences. */
    public synchronized RouteApi getProxyApi(boolean logBody, Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != proxyContext) {
            proxyContext = app;
            OkHttpClient withCookies = client.newBuilder()
                    .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(app)))
                    .build();
            proxyApi = create(Constant.WPROXY_SERVER + "/", withCookies, false);
            proxyApiLogged = create(Constant.WPROXY_SERVER + "/", withCookies, true);
        }
        return logBody ? proxyApiLogged : proxyApi;
    }

    /** The access point's base information at baseUrl. */
    public synchronized RouteApi getMacApi(String baseUrl) {
        return getDeviceApi(false, baseUrl);
    }

    private RouteApi api(String baseUrl, OkHttpClient okHttpClient, boolean logBody) {
        String key = logBody + " " + baseUrl;
        RouteApi api = apis.get(key);
        if (api == null) {
            api = create(baseUrl, okHttpClient, logBody);
            apis.put(key, api);
        }
        return api;
    }

    private static RouteApi create(String baseUrl, OkHttpClient okHttpClient, boolean logBody) {
        if (logBody) {
            okHttpClient = okHttpClient.newBuilder()
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    .build();
        }
        return new Retrofit.Builder().client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RouteApi.class);
    }

    private OkHttpClient deviceClient() {
        if (deviceClient == null) {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustAll}, null);
                deviceClient = client.newBuilder()
                        .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                        .hostnameVerifier((hostname, session) -> true)
                        .build();
            } catch (Exception e) {
                throw new IllegalStateException("TLS for devices: " + e, e);
            }
        }
        return deviceClient;
    }
}
