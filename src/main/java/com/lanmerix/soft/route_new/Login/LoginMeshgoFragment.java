/*
 * Shows the login form for a mesh router and, once the login succeeds, opens one of the router's
 * web pages. The form has a Wi-Fi name label, a password field with a show/hide toggle and a
 * remember checkbox. onCreate fetches the current WifiDeviceMeshgo from the DeviceManager
 * singleton and builds the Loginer and UserUtil helpers before initView binds the views and fills
 * them. A click on the round button logs in at once, or first runs LoadDevice to find the device
 * when DeviceManager reports no link. On success the password is copied into the shared device
 * object, and jumpToWeb builds a URL from that object's scheme, IP and a path chosen by its state.
 */
package com.lanmerix.soft.route_new.Login;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanmerix.soft.common.BaseFragment;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.NetworkUtil;
import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.common.utils.db.User;
import com.lanmerix.soft.common.utils.loadingDialog.LoadingDialog;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;
import com.lanmerix.soft.route_new.NetworkConnectChangedReceiver;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.check.CallCheckBack;
import com.lanmerix.soft.route_new.commonapp.LoadDevice;
import com.lanmerix.soft.route_new.commonapp.Loginer;
import com.lanmerix.soft.route_new.utils.ActivityUtil;
import com.lanmerix.soft.route_new.utils.UserUtil;
import com.lanmerix.soft.route_new.web.WebActivity;

import io.reactivex.annotations.NonNull;

public class LoginMeshgoFragment extends BaseFragment {
    @BindView(R.id.ssid_tv)
    TextView ssidTv;          //    WiFi名
    @BindView(R.id.pwd_et)
    EditText pwdEt;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.round_text)
    RoundTextView roundText;
    @BindView(R.id.net_iv)
    ImageView netIv;
    @BindView(R.id.pwd_iv)
    ImageView pwdIv;
    @BindView(R.id.delete_iv)
    ImageView delete_iv;
    /**
     * Prefix for the log line and the short-label toast in onResume.
     */
    String logTag = "LoginFragment";

    /**
     * Created in onCreate only when not already assigned, then reused for every login attempt.
     */
    Loginer loginer;
    /**
     * True while the password field masks its input; each pwd_iv click flips it.
     */
    boolean isHide = true;
    Context context;
    Unbinder unbinder;
    User user;

    /**
     * Holds the label text read back after bindDataToView and again in onResume.
     */
    String ssid;
    JumpUtils jumpUtils;
    /**
     * Device object taken from DeviceManager; bindDataToView reads its wif_ssid for the label, and
     * the network callbacks replace it.
     */
    @NonNull
    WifiDeviceMeshgo wifiDevice;

    private LoadingDialog mLoadingDialog;
    private UserUtil userUtil;

    /**
     * Arguments are an empty Bundle, so no state is passed in.
     */
    public static LoginMeshgoFragment newInstance() {
        LoginMeshgoFragment fragment = new LoginMeshgoFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_login_meshgo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept so jumpToWeb can look up DeviceManager with it.
        context = getContext();
        // Fetched before the views are bound, because bindDataToView reads wif_ssid from this
        // object.
        wifiDevice = DeviceManager.getInstance(getActivity()).getNewDeviceMeshgo();
        jumpUtils = new JumpUtils(getActivity());

        // Keeps an existing Loginer rather than replacing it.
        if (loginer == null)
            loginer = new Loginer(getContext());
        userUtil = new UserUtil(getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
    }

    @Override
    public void unLinkNet() {
        // Closes the host activity and marks the network icon as failed.
        getActivity().finish();
        netIv.setImageResource(R.mipmap.wifi_icon_error);
    }

    @Override
    public void linkedNet() {
        // Closes the host activity, then reloads the device from DeviceManager and rebinds the
        // form so the label can show the new SSID.
        getActivity().finish();
        wifiDevice = DeviceManager.getInstance(getActivity()).
                getNewDeviceMeshgo();
        netIv.setImageResource(R.mipmap.wifi);

        bindDataToView();
    }

    @Override
    public void reLinkNet() {
        // Same steps as linkedNet: close the host, reload the device, set the connected icon and
        // rebind.
        getActivity().finish();
        wifiDevice = DeviceManager.getInstance(getActivity()).
                getNewDeviceMeshgo();
        netIv.setImageResource(R.mipmap.wifi);
        bindDataToView();
    }

    @Override
    public void linkFail() {
        // Sets the failed icon but still reloads the device and rebinds, so bindDataToView chooses
        // the icon from isLinkToWifiSuccess.
        getActivity().finish();
        netIv.setImageResource(R.mipmap.wifi_icon_error);
        wifiDevice = DeviceManager.getInstance(getActivity()).getNewDeviceMeshgo();
        bindDataToView();
    }


    @Override
    public void initView(View v) {
        // Binding has to come before bindDataToView, which writes to the bound views; the Unbinder
        // is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        bindDataToView();
    }


    /**
     * Fills the password and checkbox from the stored user, shows the device SSID only when Wi-Fi
     * is enabled (otherwise the no-connection text), and picks the icon from isLinkToWifiSuccess,
     * which is checked separately from isWifiEnabled.
     */
    private void bindDataToView() {
        user = userUtil.readUser();

        pwdEt.setText(user.getPwd());
        checkbox.setChecked(user.isRember());
        boolean isWifi = NetworkUtil.isWifiEnabled(getContext());
        ssidTv.setText(isWifi ? wifiDevice.wif_ssid : getContext().getResources().getString(R.string.no_wifi_connection));
        ssid = (String) ssidTv.getText();
        if (DeviceManager.getInstance(getContext()).isLinkToWifiSuccess()) {
            netIv.setImageResource(R.mipmap.wifi);
        } else {
            netIv.setImageResource(R.mipmap.wifi_icon_error);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and their click listeners after the view is torn down.
        unbinder.unbind();
    }

    @OnClick({R.id.round_text, R.id.pwd_iv, R.id.delete_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.round_text:
                String pass = pwdEt.getText().toString();
                // An empty password stops here with a toast, before any loading dialog is shown.
                if (pass == null || pass.length() == 0) {
                    Toast.makeText(getContext(), R.string.Input_Password, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is closed later by the login callbacks or by the failure branch in
                // requestWifiInfo.
                showLoading();
                // With a known link the login runs now; otherwise the device is looked up first
                // and login follows only if that succeeds.
                if (DeviceManager.getInstance(getActivity()).isLinkToWifi()) {
                    login(pass);
                } else {
                    requestWifiInfo(pass);
                }


                break;

            case R.id.pwd_iv:
                isHide = !isHide;
                // Hidden state pairs the text class with the password variation; visible state
                // sets only the visible-password variation.
                if (isHide) {
                    pwdIv.setImageResource(R.mipmap.unselecty);
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    pwdIv.setImageResource(R.mipmap.selecty);
                    pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.delete_iv:
                // Clears only the field; the stored user is untouched until the next successful
                // login.
                pwdEt.setText("");
                break;
        }
    }

    /**
     * Runs LoadDevice's check; only the WifiDeviceMeshgo overload of the callback acts, and the
     * WifiDevice overload is left empty.
     */
    private void requestWifiInfo(final String pwd) {
        LoadDevice loadDevice = new LoadDevice(getContext());
        loadDevice.StartCheck(new CallCheckBack() {
            @Override
            public void ShowStatus(boolean status, WifiDevice device) {

            }

            @Override
            public void ShowStatus(boolean status, WifiDeviceMeshgo device) {

                // A found device is stored in DeviceManager together with the success flag before
                // login, because login checks isLinkToWifi again.
                if (status && device != null) {
                    DeviceManager.getInstance(getActivity()).setNewDeviceMeshgo(device);
                    DeviceManager.getInstance(getActivity()).setbSuccessful(status);
                    login(pwd);
                } else {
                    Toast.makeText(getContext(), R.string.no_wifi_connection, Toast.LENGTH_LONG).show();
                    dismissLoading();
                }
            }
        });
    }

    /*登陆*/
    private void login(String strPwd) {
        // Checks the link again and returns with a toast when it is gone.
        if (!DeviceManager.getInstance(getContext()).isLinkToWifi()) {
            Toast.makeText(getContext(), R.string.no_wifi_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        loginer.login(new Loginer.LoginConditionListener() {
            @Override
            public void success() {
                dismissLoading();
                // Checked saves the password with the remember flag; unchecked clears any saved
                // user, so the next bindDataToView shows an empty form.
                if (checkbox.isChecked()) {
                    userUtil.saveUser(strPwd, true);
                } else {
                    userUtil.clearUser();
                }
                // Stores the password on the shared device object so that later screens reading
                // DeviceManager can use it.
                DeviceManager.getInstance(getContext()).getNewDeviceMeshgo().password = strPwd;

                // New device and isInit opens the init page, new device without init opens the
                // home page, and any other device opens the set-password page.
                if (DeviceManager.getInstance(getContext()).isNewDevice()) {
                    if (DeviceManager.getInstance(getContext()).getNewDeviceMeshgo().isInit()) {
                        jumpToWeb(DeviceManager.getInstance(getContext()).
                                getNewDeviceMeshgo().getInitUrl(), "middlelittle");
                    } else {

                        jumpToWeb(DeviceManager.getInstance(getContext()).
                                getNewDeviceMeshgo().getHomeUrl(), "middlelittle");
                    }
                } else {
                    jumpToWeb(DeviceManager.getInstance(getContext()).
                            getNewDeviceMeshgo().getSetPwd(), "middlelittle");
                }
            }

            @Override
            public void fail() {
                // Shows the failure toast and closes the dialog; any exception is printed and not
                // rethrown.
                try {
                    Toast.makeText(getContext(), R.string.login_fail, Toast.LENGTH_SHORT).show();
                    dismissLoading();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void disposable() {

            }
        }, strPwd);

    }

    /**
     * Chooses the init page when the device reports isInit, otherwise the setup page.
     */
    private void loginSuccess() {
        if (DeviceManager.getInstance(getContext()).getNewDeviceMeshgo().isInit()) {
            jumpToWeb(DeviceManager.getInstance(getContext()).getNewDeviceMeshgo().getInitUrl(), "middlelittle");
        } else {
            jumpToWeb(DeviceManager.getInstance(getContext()).getNewDeviceMeshgo().getSetUpUrl(), "middlelittle");
        }
    }

    private void loginFail() {
    }

    private void jumpToWeb(String url, String toolBarStyle) {
        String urlStr = String.format(DeviceManager.getInstance(context).
                getNewDeviceMeshgo().getHttpUrl() + "://%s/" + url, DeviceManager.getInstance(getContext()).
                getNewDeviceMeshgo().wifi_ip);
        JumpUtils jumpUtils_md = new JumpUtils(getActivity());
        // WebActivity receives the page URL, the system-settings title and the toolbar style under
        // these keys.
        Bundle bundle = new Bundle();
        bundle.putString("url", urlStr);
        bundle.putString("title", getResources().getString(R.string.system_set));
        bundle.putString("toolBarStyle", toolBarStyle);
        jumpUtils_md.startActivity(WebActivity.class, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sets these static values while this screen is resumed; onPause resets jumpToSwitch to
        // -1.
        NetworkConnectChangedReceiver.request_type = 2;
        ActivityUtil.jumpToSwitch = 5;
        ssid = ssidTv.getText().toString();
        // Shows a debug toast when the label holds fewer than two non-space characters.
        if (ssid != null && ssid.trim().length() < 2)
            Toast.makeText(getActivity(), logTag + "onResume空", Toast.LENGTH_SHORT).show();
        LogUtil.i(logTag, ssid + "=" + ssid.indexOf("Wi-Fi"));
          /*判定是否开启地理位置服务*/
        ActivityUtil activityUtil = new ActivityUtil(getActivity());
        // With location services off, the label shows the permission hint and the rest of onResume
        // is skipped.
        if (!activityUtil.isLocationEnabled()) {
            ssidTv.setText(R.string.checkLocationPermissions);
            Toast.makeText(getActivity(), R.string.checkLocationPermissions, Toast.LENGTH_SHORT).show();
            return;
        }
        // When the label text contains "Wi-Fi" or "Connection" the form is bound once more and
        // the label says the device is loading; a network change then closes this screen.
        if (ssid.indexOf("Wi-Fi") > -1 || ssid.indexOf("Connection") > -1) {
            showLoading();
            bindDataToView();
            // The label is read before it is overwritten with the loading text.
            ssid = ssidTv.getText().toString();
            ssidTv.setText(R.string.loadDeviceIng);
            Toast.makeText(getActivity(), R.string.loadDeviceIng, Toast.LENGTH_SHORT).show();
            dismissLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the switch value set in onResume and closes any open dialog, so it does not stay
        // on screen after the pause.
        ActivityUtil.jumpToSwitch = -1;
        dismissLoading();
    }
}
