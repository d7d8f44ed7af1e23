package com.lanmerix.soft.route_new.mall;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanmerix.soft.common.BaseFragment;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.utils.CertificateCheck;
import com.lanmerix.soft.route_new.web.RefreshLayout;

/**
 * The mall tab: the shop page (string mall_url) in a WebView, set up as the support tab's, with
 * pull-to-load reloading. MainActivity passes the back key to onKeyDown, which steps back through
 * the page history.
 */
public class MallFragment extends BaseFragment {

    String logTag = "MallFragment";
    private String mUrl_mall;

    @BindView(R.id.swipe_ly)
    RefreshLayout refreshLayout;

    @BindView(R.id.webview)
    WebView webview;

    @BindView(R.id.web_progressBar)
    ProgressBar webProgressBar;

    Unbinder unbinder;

    @Override
    public int initLayout() {
        return R.layout.fragment_mall;
    }

    @Override
    public void initData() {
        mUrl_mall = getResources().getString(R.string.mall_url);
    }

    @Override
    public void initView(View view) {
        unbinder = ButterKnife.bind(this, view);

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
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.e("连接地址", url);
                // A pull-to-load reloads the page last navigated to.
                mUrl_mall = url;
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The shop is on the support site's host: the same fingerprint check applies.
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
                return true;
            }
        });

        refreshLayout.setType(3);
        refreshLayout.setmScrollUpChild(webview);
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                webview.loadUrl(mUrl_mall);
            }
        });

        webview.loadUrl(mUrl_mall);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press goes back in the page history; false leaves the key to
        // MainActivity when there is none.
        if (webview != null && webview.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            webview.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void linkedNet() {}

    @Override
    public void unLinkNet() {}

    @Override
    public void reLinkNet() {}

    @Override
    public void linkFail() {}
}
