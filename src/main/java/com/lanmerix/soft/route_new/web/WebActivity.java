package com.lanmerix.soft.route_new.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.franmontiel.persistentcookiejar.persistence.SerializableCookie;
import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.utils.CertificateCheck;

import okhttp3.Cookie;

/**
 * Shows one web page: a device's settings page (with the WebJs bridge and the device token as its
 * cookie), a speed test or a setup page. Extras: "url" (trimmed), "title", and optionally
 * "footNote" (a line under the page) and "toolBarStyle" ("middlelittle": a smaller title).
 * Back goes through the page's history first.
 */
public class WebActivity extends BaseActivity {

    String logTag = "WebActivity";
    /**
     * Name under which the page reaches WebJs, e.g. WebJs.getWlanSetting('{"callback":"cb"}').
     */
    static final String JS_INTERFACE_NAME = "WebJs";
    /**
     * Cookie under which the cloud pages expect the device token (see utils/CookieUtil).
     */
    static final String TOKEN_COOKIE_NAME = "x-access-token";

    /**
     * Set by CookieUtil.setDeviceToken just before a device page is opened: the stored
     * x-access-token cookie, as the cookie store keeps it. The next page opened takes it as its
     * cookie and clears it, so it is not sent to a page opened later (e.g. a speed test).
     */
    public static String deviceToken = "";

    @BindView(R.id.swipe_ly)
    RefreshLayout refreshLayout;

    @BindView(R.id.webview)
    WebView webview;

    @BindView(R.id.web_progressBar)
    ProgressBar webProgressBar;

    @BindView(R.id.footNote_tv)
    TextView footNote_tv;

    String mUrl = "";
    String title = "";
    String toolBarStyle = "";
    String footNote = null;

    @Override
    public int initLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra("url");
        // Some callers pass addresses with a leading space.
        mUrl = url == null ? "" : url.trim();
        title = getIntent().getStringExtra("title");
        toolBarStyle = getIntent().getStringExtra("toolBarStyle");
        footNote = getIntent().getStringExtra("footNote");
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);

        setTitle(title == null ? "" : title);
        if ("middlelittle".equals(toolBarStyle)) {
            TextView titleTv = findViewById(R.id.tv_title);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        WebSettings webSettings = webview.getSettings();
        // The same settings as the support page (support/SupportFragment).
        webSettings.setUserAgentString("wcloud_app_android");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The page's requests to the device go through WebJs, which answers into the page.
        webview.addJavascriptInterface(new WebJs(this, webview), JS_INTERFACE_NAME);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.e("连接地址", url);
                // A pull-to-load reloads the page last navigated to.
                mUrl = url;
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // As on the support page: only an untrusted or invalid certificate whose
                // fingerprint matches may continue; any other SSL error cancels the load.
                if (error.getPrimaryError() == SslError.SSL_UNTRUSTED || error.getPrimaryError() == SslError.SSL_INVALID) {
                    if (CertificateCheck.isSSLCertOk(error.getCertificate(), "c464cb5193f2ee400b9b9a60d5bf97464618869160939a4db487f07884269992")) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                } else {
                    handler.cancel();
                }
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    webProgressBar.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                } else {
                    webProgressBar.setVisibility(View.VISIBLE);
                    webProgressBar.setProgress(progress);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // As on the support page, the page's alert dialog is not shown.
                return true;
            }
        });

        if (footNote != null) {
            footNote_tv.setText(footNote);
            // Leaves room under the page for the foot note.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webview.getLayoutParams();
            layoutParams.bottomMargin = 100;
            webview.setLayoutParams(layoutParams);
        }

        refreshLayout.setType(3);
        refreshLayout.setmScrollUpChild(webview);
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                webview.loadUrl(mUrl);
            }
        });

        setTokenCookie(mUrl);
        LogUtil.i(logTag, mUrl);
        webview.loadUrl(mUrl);
    }

    /**
     * Gives the page the device token as its cookie. The token is kept as the cookie store wrote
     * it (an encoded cookie, normally x-access-token), which is decoded to its name and value; a
     * plain value is sent as x-access-token.
     */
    private void setTokenCookie(String url) {
        if (TextUtils.isEmpty(deviceToken) || TextUtils.isEmpty(url)) {
            return;
        }
        Cookie cookie = new SerializableCookie().decode(deviceToken);
        String pair = cookie != null ? cookie.name() + "=" + cookie.value() : TOKEN_COOKIE_NAME + "=" + deviceToken;
        deviceToken = "";

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, pair + "; path=/");
        cookieManager.flush();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page's history; with none left the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
