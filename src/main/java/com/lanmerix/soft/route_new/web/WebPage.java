package com.lanmerix.soft.route_new.web;

import android.net.http.SslError;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.utils.CertificateCheck;

/**
 * A page's WebView set up as the support page's (support/SupportFragment), for the mall tab and
 * WebActivity: the same settings and user agent, the certificate fingerprint check on SSL errors,
 * the progress bar, no page alerts, and pull-to-load on the RefreshLayout reloading the page last
 * navigated to.
 */
public class WebPage {

    private final WebView webview;
    /**
     * The page last navigated to: the start page at first.
     */
    private String url;

    public WebPage(WebView webview, final ProgressBar webProgressBar, final RefreshLayout refreshLayout, String url) {
        this.webview = webview;
        this.url = url;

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

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.e("连接地址", url);
                // A pull-to-load reloads the page last navigated to.
                WebPage.this.url = url;
                return super.shouldOverrideUrlLoading(webView, url);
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
                jsResult.confirm();
                return true;
            }
        });

        refreshLayout.setType(RefreshLayout.TYPE_WEBVIEW);
        refreshLayout.setScrollUpChild(webview);
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                load();
            }
        });
    }

    /**
     * Loads the page last navigated to (at first the start page).
     */
    public void load() {
        webview.loadUrl(url);
    }
}
