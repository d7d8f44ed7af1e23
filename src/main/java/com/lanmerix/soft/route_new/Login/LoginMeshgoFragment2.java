/*
 * Shows a second mesh-router screen with the Wi-Fi label and three tappable views that either show
 * hint toasts or open the router's local setup address in a browser. onCreate holds the host
 * activity through a WeakReference, each network callback finishes that activity, and initView
 * binds the views and clicks.
 */
package com.lanmerix.soft.route_new.Login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanmerix.soft.common.BaseFragment;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.R;

import java.lang.ref.WeakReference;

public class LoginMeshgoFragment2 extends BaseFragment {

    @BindView(R.id.ssid_tv)
    TextView ssidTv;          //    WiFi名
    @BindView(R.id.do1_tv)
    TextView do1_tv;
    @BindView(R.id.do2_tv)
    TextView do2_tv;
    @BindView(R.id.round_text)
    RoundTextView roundText;
    String logTag = "LoginFragment";
    Unbinder unbinder;
    JumpUtils jumpUtils;
    /**
     * Refers to the host activity without keeping it alive; the callbacks and the hint toasts read
     * it through get().
     */
    private WeakReference<Activity> mContext;

    @Override
    public int initLayout() {
        return R.layout.fragment_login_meshgo2;
    }

    public static LoginMeshgoFragment2 newInstance() {
        LoginMeshgoFragment2 fragment = new LoginMeshgoFragment2();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = new WeakReference<>(getActivity());
        jumpUtils = new JumpUtils(getActivity());

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
    }

    @Override
    public void unLinkNet() {
        // Each of the four network callbacks only closes the host activity.
        mContext.get().finish();
    }

    @Override
    public void linkedNet() {
        mContext.get().finish();
    }

    @Override
    public void reLinkNet() {
        mContext.get().finish();
    }

    @Override
    public void linkFail() {
        mContext.get().finish();
    }

    @Override
    public void initView(View v) {
        unbinder = ButterKnife.bind(this, v);
    }


    @OnClick({R.id.do1_tv, R.id.do2_tv, R.id.round_text})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.do1_tv:
                // Shows a long hint toast.
                ToastUtil.showLong(mContext.get(),  "可以通过登录设备UI检查是否有软件可以更新到支持云端管理Firmware");
                break;
            case R.id.do2_tv:
                // Shows a long hint toast about local management.
                ToastUtil.showLong(mContext.get(), "也可以通过点击本地管理在浏览器登录管理路由的所有功能");
                String urlStr = "http" + "://ap.setup?locale=" + "cn";
                Bundle bundle = new Bundle();
                bundle.putString("url", urlStr);
                bundle.putString("title", mContext.get().getResources().getString(R.string.webTitle));
                break;
            case R.id.round_text:
                String urlAp = "http" + "://ap.setup?locale=" + "cn";
                openBrowser(urlAp);
                break;

        }
    }

    /**
     * Sends an ACTION_VIEW intent so the system picks an app for the URI; startActivity throws
     * ActivityNotFoundException when no app can handle it, and the method otherwise always returns
     * true.
     */
    private boolean openBrowser(String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
        return true;
    }


}
