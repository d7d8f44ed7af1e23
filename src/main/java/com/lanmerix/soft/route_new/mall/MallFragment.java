package com.lanmerix.soft.route_new.mall;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanmerix.soft.common.BaseFragment;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.web.RefreshLayout;
import com.lanmerix.soft.route_new.web.WebPage;

/**
 * The mall tab: the shop page (string mall_url) in a WebView, set up as the support tab's (WebPage),
 * with pull-to-load reloading. MainActivity passes the back key to onKeyDown, which steps back through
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

        new WebPage(webview, webProgressBar, refreshLayout, mUrl_mall).load();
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
