package com.lanmerix.soft.route_new.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.franmontiel.persistentcookiejar.persistence.SerializableCookie;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.route_new.web.WebActivity;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;

public class CookieUtil implements CookiePersistor {
    /**
     * Set by both constructors; every cookie read and removal in this class goes through this one
     * file.
     */
    private final SharedPreferences sharedPreferences;
    /**
     * Only the Context constructor sets this field. getCookie passes it to Prefs, so getCookie
     * needs an instance built with a Context.
     */
    Context context;
    CookieManager cookieManager;
    /**
     * Created by the first getInstance call; later calls return the same instance and ignore their
     * Context argument.
     */
    public static CookieUtil instance;

    public CookieUtil(Context context) {

        this.context = context;


        sharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);

    }

    public CookieUtil(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public static CookieUtil getInstance(Context context) {
        if(instance==null){
            instance= new CookieUtil(context);

        }
        return instance;
    }

    /**
     * The url argument is not read. The token comes from getMyCookie, which also deletes it, so a
     * second call with no new token stores "" and still returns true.
     */
    public boolean setDeviceToken(String url) {
        WebActivity.deviceToken = getMyCookie();
        return true;
    }

    protected String getCookie(String cookieName) {
        // The CookieManager lookup result is discarded. The value comes from the fixed preference
        // key, which is removed after reading, and defaults to "" when the key is absent.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.getCookie(cookieName);
        String cookie = Prefs.with(context,"CookiePersistence").getString("https://cloud.router.example/|x-access-token", "");
        Prefs.with(context,"CookiePersistence").remove("https://cloud.router.example/|x-access-token");
        return cookie!=null?cookie:"";
    }


    /**
     * Throws StringIndexOutOfBoundsException when the string has no "=", because indexOf then
     * returns -1.
     */
    private String getCookieName(String cookieStr) {
        return cookieStr.substring(0, cookieStr.indexOf("="));
    }

    private String getCookieValue(String cookieStr) {
        return cookieStr.substring(cookieStr.indexOf("="));
    }

    /**
     * 初始化https证书校验
     */
    public static void handleSSLHandshake() {
        // Passing a null KeyStore makes the factory use the platform's default trust store. Any
        // exception is swallowed, which leaves the previous default socket factory in place.
        try {
            // Use the platform's default trust managers to validate certificate chains
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            // This sets the default for every HttpsURLConnection created afterwards in the whole
            // process, not just in this class.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }


    private String getDomain(String url){
        String mDomain = "";
        // check is valid
        if(TextUtils.isEmpty(url)){return mDomain;}
        if(!url.startsWith("http")){return mDomain;}
        Uri sDomain;
        try{
            sDomain = Uri.parse(url);
        }catch (Exception ex){
            return mDomain;
        }
        // check src domain is not empty
        mDomain = sDomain.getHost();
        if (TextUtils.isEmpty(mDomain)){return "";}
        // check src domain is vaild
        if(!mDomain.contains(".")){return "";}
        mDomain = mDomain.substring(mDomain.indexOf("."), mDomain.length());
        return mDomain;
    }

    private String getCookiePersistenceDomain(String url){
        String mDomain = "";
        // check is valid
        if(TextUtils.isEmpty(url)){return mDomain;}
        if(!url.startsWith("http")){return mDomain;}

        if (TextUtils.isEmpty(url)){return "";}
        if(!url.contains(".")){return mDomain;}
        try{
            mDomain = url.substring(0, url.indexOf("|"));
        }catch (Exception ex){
            return "";
        }
        return mDomain;
    }

    private String getCookiePersistenceName(String url){
        String mDomain = "";
        // check is valid
        if(TextUtils.isEmpty(url)){return mDomain;}
        if(!url.startsWith("http")){return mDomain;}

        if (TextUtils.isEmpty(url)){return "";}
        if(!url.contains(".")){return mDomain;}
        // Returns the part after "|". With no "|", indexOf gives -1, the start index becomes 0,
        // and the whole key comes back.
        mDomain = url.substring(url.indexOf("|")+1, url.length());
        return mDomain;
    }

    /**
     * Scans every entry and removes each match. If several entries match, the last one in the
     * map's iteration order wins; if none match, it returns "".
     */
    public String getMyCookie() {
        String pairs = "";
        Map<String, ?> all = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();

            String xDomain = getCookiePersistenceDomain(key);
            String cookieName = getCookiePersistenceName(key);

            if(xDomain.contains("router.example")&&cookieName.compareTo("x-access-token")==0  ){
                // The value returned is the stored access-token entry, cast to String.
                pairs = (String) entry.getValue();
                // commit writes synchronously, so the token is gone from disk before this method
                // returns.
                sharedPreferences.edit().remove(key).commit();
            }

        }
        return pairs;
    }

    @Override
    public List<Cookie> loadAll() {
        // The list is sized to the entry count. Every value must be a String or the cast throws,
        // and entries whose decode returns null are skipped.
        List<Cookie> cookies = new ArrayList<>(sharedPreferences.getAll().size());

        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            String serializedCookie = (String) entry.getValue();
            Cookie cookie = new SerializableCookie().decode(serializedCookie);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }

        return cookies;
    }

    /**
     * Empty: cookies handed to saveAll are not written to preferences.
     */
    @Override
    public void saveAll(Collection<Cookie> cookies) {
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        // Removes each cookie's rebuilt key through one editor and commits once; keys that are not
        // present are ignored.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {

            editor.remove(createCookieKey(cookie));
        }

        editor.commit();
    }

    /**
     * Empty: existing entries stay in the file.
     */
    @Override
    public void clear() {
    }

    private static String createCookieKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }


    /**
     * Builds "<deviceToken>; domain=<getDomain(url)>; path=/" from WebActivity.deviceToken, so
     * setDeviceToken has to run first for a token to be present.
     */
    private void setCookie(String url) {
        cookieManager = CookieManager.getInstance();

        String sCookie = WebActivity.deviceToken;
        String sDomain = getDomain(url);

        String cookieValue = sCookie+"; domain="+sDomain+"; path=/";
        cookieManager.setAcceptCookie(true);
        // The first argument is the leading-dot domain returned by getDomain, not the full url.
        cookieManager.setCookie(getDomain(url), cookieValue);


        // On API 21 and above this uses removeSessionCookies and flush; older versions fall back
        // to the deprecated removeSessionCookie and CookieSyncManager.sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
    }


}
