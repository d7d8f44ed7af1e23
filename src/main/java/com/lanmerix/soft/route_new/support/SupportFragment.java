/*
 * Shows a help page in a WebView with pull-to-refresh, a load progress bar and an optional
 * footnote. initData picks the page address from the stored app language when none is set, and
 * reads the title and footnote from the host activity's intent. initView configures the WebView,
 * installs its clients and loads that address, so both fields must be filled before initView runs
 * for them to take effect. The page client records each navigated address into mUrl_support, which
 * pull-to-refresh reloads; the back key walks the WebView's own history.
 */
package com.lanmerix.soft.route_new.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import butterknife.Unbinder;

import com.lanmerix.soft.common.BaseFragment;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.utils.CertificateCheck;
import com.lanmerix.soft.route_new.web.RefreshLayout;

import java.lang.ref.WeakReference;

public class SupportFragment extends BaseFragment {

    private WeakReference<Activity> mContext;
    /**
     * Address to load: overwritten on every in-page navigation and by a language change, and
     * reloaded by pull-to-refresh.
     */
    private String mUrl_support;
    String logTag = "WebActivity";
    String title="";
    String toolBarStyle ="";
    String footNote = null;   //支持页面底部提示语

    @BindView(R.id.swipe_ly)
    RefreshLayout refreshLayout;

    @BindView(R.id.webview)
    WebView webview;

    @BindView(R.id.web_progressBar)
    ProgressBar webProgressBar;

    @BindView(R.id.footNote_tv)
    TextView footNote_tv;

    public static String deviceToken = "";

    Unbinder unbinder;
    String appLang="";

    @Override
    public int initLayout() {
        return R.layout.fragment_support;
    }

    @Override
    public void initView(View view) {
        unbinder = ButterKnife.bind(this,view);

        WebSettings webSettings=webview.getSettings();
        // Replaces the whole default user agent rather than appending to it.
        webSettings.setUserAgentString("wcloud_app_android");
        //设置自适应屏幕，两者合用
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);  //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        //缩放操作
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件

        //其他细节操作
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭webView中缓存
        webSettings.setBlockNetworkImage(false); //使图片可以加载，默认为false可以加载
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //创建一个WebViewClient对象来监听你所打开的网址中有没有产生出网络异常或者是需要加载的网址重定向到另外一个网址中的情况，
        // 而这时用户不希望的，所以这个时候加上下面这个。
        webview.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

                super.onPageStarted(webView,url,bitmap);

            }

            // Stores the new address so a pull-to-refresh reloads the page the user navigated to
            // rather than the first one; returning the base result lets the WebView load the
            // address itself.
            @Override//重定向
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                LogUtil.e("连接地址",url);
                mUrl_support = url;

                return super.shouldOverrideUrlLoading(webView, mUrl_support);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {

                super.onPageFinished(webView,url);

            }

            // Only untrusted and invalid certificate errors can continue, and then only when
            // CertificateCheck accepts the certificate against the fixed string; every other SSL
            // error type, such as an expired or mismatched certificate, cancels the load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                if (error.getPrimaryError() == SslError.SSL_UNTRUSTED || error.getPrimaryError() == SslError.SSL_INVALID) {
                    // 仅在证书指纹匹配时继续加载
                    if (CertificateCheck.isSSLCertOk(error.getCertificate(), "c464cb5193f2ee400b9b9a60d5bf97464618869160939a4db487f07884269992")){
                        handler.proceed();
                    }else {
                        handler.cancel();
                    }
                }else{
                    handler.cancel();
                }

            }
        });


        webview.setWebChromeClient(new WebChromeClient(){

            // At 100 the bar is hidden and the refresh layout's loading state is cleared, which
            // ends a pull-to-refresh; any lower value shows the bar at that value.
            @Override
            public void onProgressChanged(WebView webview, int progress){
                if(progress == 100 ){
                    webProgressBar.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                }else {
                    webProgressBar.setVisibility(View.VISIBLE);
                    webProgressBar.setProgress(progress);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Confirms the alert at once and returns true, so no dialog appears and the page's
            // script continues as if OK had been pressed.
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                jsResult.confirm();
                return true;
            }

        });

        // footNote is set only by initData from the intent, so this branch runs only when initData
        // ran first and the extra was present; the cast requires the WebView's parent to be a
        // RelativeLayout.
        if(footNote!=null){
            footNote_tv.setText(footNote);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webview.getLayoutParams();
            // Leaves 100 pixels below the WebView for the footnote text.
            layoutParams.bottomMargin = 100;
            webview.setLayoutParams(layoutParams);
        }

        refreshLayout.setType(RefreshLayout.TYPE_WEBVIEW);
        refreshLayout.setScrollUpChild(webview);
        // A pull reloads mUrl_support, the last navigated address, and the loading state ends when
        // progress reaches 100.
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {

                webview.loadUrl(mUrl_support);
            }
        });

        // Loaded once the agent, the settings and the clients above are in place.
        webview.loadUrl(mUrl_support);
    }

    @Override
    public void initData() {
        mContext = new WeakReference<>(getActivity());
        // An address that is already set is kept, so the language lookup only fills an empty one;
        // a missing pref defaults to "", which, like any value other than exactly "cn", selects
        // the English page.
        if(TextUtils.isEmpty(mUrl_support)){
            appLang = Prefs.with(mContext.get()).getString("param_appLang","");
            if(appLang.compareTo("cn")==0){
                mUrl_support = "https://www.router-help.example/zh_cn/faq.html";
            }else{
                mUrl_support = "https://www.router-help.example/en_us/faq.html";
            }
        }

        title = mContext.get().getIntent().getStringExtra("title");
        // Both extras are null when the intent lacks them; a null footNote skips the footnote
        // setup in initView.
        footNote = mContext.get().getIntent().getStringExtra("footNote");

    }

    /*用户改变语言*/
    @Override
    public void changeappLanguage() {
        // Only updates the address without reloading, so the new language appears on the next
        // pull-to-refresh.
        appLang = Prefs.with(mContext.get()).getString("param_appLang","");
        if(appLang.compareTo("cn")==0){
            mUrl_support = "https://www.router-help.example/zh_cn/faq.html";
        }else{
            mUrl_support = "https://www.router-help.example/en_us/faq.html";
        }
    }

    /**
     * Consumes only the first press of the back key, stepping back in the page history; a repeat,
     * another key or an empty history returns false so the caller can handle the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webview.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            webview.goBack();
            return true;
        }
        return false;
    }


    /**
     * Network state callbacks required by BaseFragment; this screen does nothing on any of them.
     */
    @Override
    public void linkedNet() {}

    @Override
    public void unLinkNet() {}

    @Override
    public void reLinkNet() {}

    @Override
    public void linkFail() {}
}
