package com.lanmerix.soft.route_new.web;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.franmontiel.persistentcookiejar.persistence.SerializableCookie;
import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.R;

import okhttp3.Cookie;

/**
 * Shows one web page: a device's settings page (with the WebJs bridge and the device token as its
 * cookie), a speed test or a setup page. Extras: "url" (trimmed), "title", and optionally
 * "footNote" (a line under the page) and "toolBarStyle" ("middlelittle": a smaller title).
 * The WebView is set up as the support page's (WebPage). Back goes through the page's history first.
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

        WebPage page = new WebPage(webview, webProgressBar, refreshLayout, mUrl);

        // The page's requests to the device go through WebJs, which answers into the page.
        webview.addJavascriptInterface(new WebJs(this, webview), JS_INTERFACE_NAME);

        if (footNote != null) {
            footNote_tv.setText(footNote);
            // Leaves room under the page for the foot note.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webview.getLayoutParams();
            layoutParams.bottomMargin = 100;
            webview.setLayoutParams(layoutParams);
        }

        setTokenCookie(mUrl);
        LogUtil.i(logTag, mUrl);
        page.load();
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
