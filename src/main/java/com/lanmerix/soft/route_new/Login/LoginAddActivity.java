/*
 * Lets the user bind a router by entering an account id, prefilled with the current Wi‑Fi SSID,
 * and a password, then logging in through LoginByUser. On success it stores the router's
 * provisioning data in the local deviceList table, marks the cloud device list for saving,
 * broadcasts RELOAD and moves to the main screen. initData builds userUtil, wifiDevice and the
 * handler and registers with EventBus. initView binds the views and calls bindDataToView, which
 * reads userUtil and wifiDevice, so initData must already have run. onMessageEvent closes or
 * refreshes the screen on link events until onDestroy unregisters it.
 */
package com.lanmerix.soft.route_new.Login;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.MessageEvent;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.NetworkUtil;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.common.utils.db.MyDatabaseHelper;
import com.lanmerix.soft.common.utils.db.User;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.RouterLoginBean;
import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.route_new.MainActivity;
import com.lanmerix.soft.route_new.NetworkConnectChangedReceiver;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.check.DBRegisterDevice;
import com.lanmerix.soft.route_new.utils.ActivityUtil;
import com.lanmerix.soft.route_new.utils.UserInfo;
import com.lanmerix.soft.route_new.utils.UserUtil;

import io.reactivex.annotations.NonNull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginAddActivity extends BaseActivity {
    @BindView(R.id.phone_et)
    EditText phone_et;
    @BindView(R.id.net_iv)
    ImageView netIv;
    @BindView(R.id.disPwd_iv)
    ImageView disPwd_iv;
    @BindView(R.id.pwd_et)
    EditText pwdEt;
    @BindView(R.id.delete_iv)
    ImageView delete_iv;
    @BindView(R.id.round_text)
    TextView roundText;
    Unbinder unbinder;

    UserInfo userInfo;

    /**
     * Main-thread handler that turns what codes 0, 1 and 2 (the messageWhat_ constants below) into
     * an error toast, showing the loading dialog or hiding it.
     */
    Handler mHandler;
    String mPhone;
    String mPwd;
    String accountId = "";
    String uuid = "";
    String logTage = "LoginAddActivity";

    private UserUtil userUtil;

    @Override
    public int initLayout() {
        return R.layout.activity_login_add;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        setTitle(R.string.bindDevice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getIntent().getDataString();
        // The device uuid passed by the caller under the "data" extra; it is null if the intent
        // has no such extra.
        uuid = getIntent().getStringExtra("data");
        bindDataToView();
    }

    public final String ENCODE_KEY = "ENCODE_KEY_PLACEHOLDER";

    @NonNull
    WifiDevice wifiDevice;

    @Override
    public void initData() {
        userUtil = new UserUtil(this);
        wifiDevice = DeviceManager.getInstance(this).getNewDevice();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // msg.obj must be a String for this code, or the cast fails.
                    case messageWhat_callServiceOnError:
                        dismissLoading();
                        String msgText = (String) msg.obj;

                        ToastUtil.showLong(LoginAddActivity.this, msgText);
                        break;
                    case messageWhat_showLoading:
                        showLoading();
                        break;
                    case messageWhat_dismissLoading:
                        dismissLoading();

                        break;
                }
                super.handleMessage(msg);
            }

        };

        // Matched by the unregister in onDestroy; without this call onMessageEvent would never be
        // invoked.
        EventBus.getDefault().register(this);
    }

    final int messageWhat_callServiceOnError = 0;

    final int messageWhat_showLoading = 1;
    final int messageWhat_dismissLoading = 2;

    /**
     * True while the password is masked; each tap on disPwd_iv flips it, so the first tap reveals
     * the text.
     */
    boolean isHide = true;


    @OnClick({R.id.disPwd_iv, R.id.round_text, R.id.delete_iv})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.disPwd_iv:  // 输入框变明文
                isHide = !isHide;
                if (isHide) {
                    disPwd_iv.setImageResource(R.mipmap.unselecty);
                    // The two constants occupy separate bits, so adding them equals OR-ing them: a
                    // text field with the password variation, which masks input.
                    pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
                } else {
                    disPwd_iv.setImageResource(R.mipmap.selecty);
                    pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;

            case R.id.round_text: // 登录按钮点击
                submitLogin();
                break;
            case R.id.delete_iv:  // 输入框清空
                pwdEt.setText("");
            default:
                break;
        }
    }

    private void submitLogin() {
        // Stops before any loading dialog or network call when either field is empty; checkNamePwd
        // has already shown the matching toast.
        if (!checkNamePwd()) return; // 检查用户名密码

        showLoading();
        login();
    }

    private boolean checkNamePwd() {
        // accountId is taken from this field even when validation fails; by default the field
        // holds the Wi‑Fi SSID set in bindDataToView, so that becomes the account id unless the
        // user edits it.
        mPhone = phone_et.getText().toString();
        accountId = mPhone;
        if (mPhone == null || mPhone.length() == 0) {
            ToastUtil.showShort(this, R.string.input_phone_number);
            return false;
        }

        mPwd = pwdEt.getText().toString();
        if (mPwd == null || mPwd.length() == 0) {
            ToastUtil.showShort(this, R.string.input_pwd);
            return false;
        }
        return true;
    }

    private void login() {
        showLoading();
        // Both callbacks dismiss the loading dialog first; the credentials are the ones captured
        // by checkNamePwd.
        new LoginByUser(this, null, accountId, mPwd).login(new Login.LoginState() {
            @Override
            public void loginSuccess(long id) {
                dismissLoading();
                try {
                    // Saving needs the router login data held by DeviceManager; if anything here
                    // throws, the catch below shows the message and still calls
                    // jumpToMainActivity, so a successful login leaves this screen in both
                    // branches.
                    saveDevice(accountId, mPwd, "备注", DeviceManager.getInstance(LoginAddActivity.this).getRouterLogin());
                    JumpUtils jumpUtils = new JumpUtils(LoginAddActivity.this);
                    jumpUtils.startActivity(MainActivity.class);
                    ActivityUtil.getInstance(LoginAddActivity.this).jumpToMainActivity(logTage);
                } catch (Exception e) {

                    e.printStackTrace();
                    ToastUtil.showLong(LoginAddActivity.this,
                            e.getMessage()
                    );
                    ActivityUtil.getInstance(LoginAddActivity.this).jumpToMainActivity(logTage);
                }

            }

            @Override
            public void loginFail(String e) {
                dismissLoading();
                // The failure text e is not shown; the user sees the generic login_fail string.
                ToastUtil.showLong(LoginAddActivity.this,
                        getResources().getString(R.string.login_fail)
                );
            }
        });
    }


    /**
     * Replaces the stored row for this router: deviceList rows with the same uuid are deleted
     * first, then one fresh row is inserted, so repeated binds of one router do not pile up. It
     * returns true whenever it completes; a failure propagates as an exception to loginSuccess,
     * which catches it.
     */
    private boolean saveDevice(String username, String password, String remark, RouterLoginBean routerLogin) {
        MyDatabaseHelper dbHelper = MyDatabaseHelper.getInstance(this, User.class);
        // sqlEscapeString wraps the uuid in single quotes and doubles any inner quote, so it is
        // compared as a string literal; a uuid of 42 becomes '42'.
        dbHelper.execSQL("delete from deviceList where uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(routerLogin.getUuid())));


        String mac_lan = DeviceManager.getInstance(this).getNewDevice().getMac_lan();
        if (TextUtils.isEmpty(mac_lan)) {
            mac_lan = "";
        }

        ContentValues cv = new ContentValues();
        cv.put("uuid", routerLogin.getUuid());
        cv.put("Mac_lan", mac_lan);

        cv.put("deviceName", DeviceManager.getInstance(this).getNewDevice().getSsid());

        cv.put("mkey", routerLogin.getProvision_key());
        cv.put("seed", routerLogin.getProvision_seed());
        cv.put("userName", username);
        cv.put("password", password);
        cv.put("state", "online");
        cv.put("iconId", 0);
        cv.put("showIcon", true);
        String https = "1";
        // Falls back to "1" if fetching the API or reading its https value throws.
        try {
            https = DeviceManager.getInstance(this).getWifiApi().getHttps();
        } catch (Exception e) {
            https = "1";
        }
        cv.put("https", https);

        String cacheLang = Prefs.with(this).getString("param_appLang", "cn");
        cv.put("appLang", cacheLang);
        dbHelper.insertValues("deviceList", cv);


        // The static flag affects this process, while the stored preference persists the same
        // request; the RELOAD event tells subscribers to refresh their device lists.
        DBRegisterDevice.saveCloudDeviceList = true;
        Prefs.with(this).writeBoolean("param_saveCloudDeviceList", true);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.RELOAD));

        return true;


    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Successful or failed new links and an unlink all close this screen; RELINKED only
        // refreshes the SSID and signal icon. Other states, including the RELOAD posted by
        // saveDevice, are ignored here.
        if (event.getState() == MessageEvent.LINKED_NEW_SUCCESS) {

            finish();
        } else if (event.getState() == MessageEvent.UNLINKED) {
            finish();
        } else if (event.getState() == MessageEvent.RELINKED) {
            bindDataToView();
        } else if (event.getState() == MessageEvent.LINK_NEW_FAIL) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These static values are written on every resume, not only at creation, so they are set
        // again each time the screen returns to the foreground.
        NetworkConnectChangedReceiver.request_type = 1;
        ActivityUtil.jumpToSwitch = 4;
    }

    private void bindDataToView() {
        userUtil.readUser();
        // Shows the SSID of the DeviceManager device when Wi‑Fi is on, otherwise a no-connection
        // message; this text is what submitLogin later sends as the account id.
        phone_et.setText(NetworkUtil.isWifiEnabled(this) ? wifiDevice.getSsid() : getResources().getString(R.string.no_wifi_connection));
        // Picks the connected icon only when DeviceManager reports a successful Wi‑Fi link.
        if (DeviceManager.getInstance(this).isLinkToWifiSuccess()) {
            netIv.setImageResource(R.mipmap.wifi);//显示有网络信号的图标
        } else {
            netIv.setImageResource(R.mipmap.wifisignal);
        }
    }
}
