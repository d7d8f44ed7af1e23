/*
 * Login screen offering phone-and-password login and third-party login through Sina Weibo, WeChat
 * or QQ via ShareSDK. Password login checks both fields, then sends account type "mobile" with the
 * phone as account id. A platform tap stores that platform's code as the account type and starts
 * ShareSDK authorization. onComplete then logs in on the server with the platform user id, token
 * and expiry, refreshing the token first when the application asks for it. Any successful login
 * opens MainActivity and finishes this screen. accountType, accountId and mPwd are shared fields
 * that are set just before each login call reads them.
 */
package com.lanmerix.soft.route_new.Login;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.MainActivity;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.LoginPlatBean;
import com.lanmerix.soft.route_new.bean.RegisterBean;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.UpdateToken;
import com.lanmerix.soft.route_new.my.ForgetPwdActivity;
import com.lanmerix.soft.route_new.my.RegisterEmailActivity;
import com.lanmerix.soft.route_new.utils.UserInfo;
import com.lanmerix.soft.route_new.utils.adpater.OnItemClickListener;
import com.lanmerix.soft.route_new.utils.adpater.RecyclerCommonAdapter;
import com.lanmerix.soft.route_new.utils.adpater.RecyclerViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseActivity implements PlatformActionListener {
    @BindView(R.id.county_tv)
    TextView countyTv;
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.pwd_et)
    EditText pwdEt;
    @BindView(R.id.forget_tv)
    TextView forgetTv;
    @BindView(R.id.user_regist_tv)
    TextView userRegistTv;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.disPwd_iv)
    ImageView disPwd_iv;
    @BindView(R.id.round_text)
    RoundTextView roundText;
    JumpUtils jumpUtils;
    private List<LoginPlatBean> datas = new ArrayList<LoginPlatBean>();
    RecyclerCommonAdapter<LoginPlatBean> adapter;
    GridLayoutManager gridLayoutManager;
    String mPhone;
    /**
     * Request code for the registration screen; onActivityResult matches it to read back the
     * registered phone.
     */
    public final static int REQUEST_CODE = 10000;
    String mPwd;
    /**
     * Either "mobile" for password login or the tapped platform's code, saved through userInfo
     * before each login.
     */
    String accountType = "mobile";
    /**
     * Holds the typed phone for password login, or the platform user id after authorization.
     */
    String accountId = "";
    UserInfo userInfo;

    /**
     * Needs initData to have run first: userInfo, gridLayoutManager and adapter are all created
     * there and would be null here otherwise.
     */
    @Override
    public void initView() {
        ButterKnife.bind(this);
        phoneEt.setText(userInfo.getPhone());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a non-empty "phone" extra refills the phone field; otherwise the method returns
        // before calling super.
        if (intent == null) return;
        String phone = intent.getStringExtra("phone");
        if (phone == null||phone.length()==0) {
            return;
        }
        mPhone = phone;
        phoneEt.setText(mPhone);
        super.onNewIntent(intent);
    }

    @Override
    public void initData() {
        // The chosen country code is only logged; nothing here stores it.
        countryPage = new MCountryPager(new MCountryPager.CountryCodeListener() {
            @Override
            public void itemCode(String code) {
                LogUtil.e("国家编号", code);
            }
        });
        jumpUtils = new JumpUtils(this);
        userInfo = new UserInfo(this);
        // A tap reads the code and the ShareSDK platform name from the entry at the tapped
        // position, and the adapter shows each title in a two-column grid.
        datas.add(new LoginPlatBean("sinaweibo", SinaWeibo.NAME, getResources().getString(R.string.loginPlat_SinaWeibo)));
        datas.add(new LoginPlatBean("wechat", Wechat.NAME, getResources().getString(R.string.loginPlat_WECHAT)));
        datas.add(new LoginPlatBean("QQ", QQ.NAME, getResources().getString(R.string.loginPlat_QQ)));
        adapter = new RecyclerCommonAdapter<LoginPlatBean>(this, android.R.layout.simple_list_item_1, datas) {
            @Override
            public void convert(RecyclerViewHolder holder, LoginPlatBean loginPlatBean) {
                holder.setText(android.R.id.text1, loginPlatBean.getPlatTile());
            }
        };
        gridLayoutManager = new GridLayoutManager(this, 2);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                accountType = "sinaweibo";
                // The tapped entry's code becomes the account type and is saved before
                // authorization starts, so loginByAuth later sends it.
                accountType = datas.get(position).getPlatCode();
                userInfo.saveAccountType(accountType);
                String platName = datas.get(position).getPlatName();
                showShare(platName);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, int position) {
                return false;
            }
        });

    }

    @Override
    public int initLayout() {
        return R.layout.fragment_login;
    }

    @OnClick({R.id.county_tv, R.id.disPwd_iv, R.id.forget_tv, R.id.round_text, R.id.user_regist_tv,R.id.more_iv})
    public void onclick(View view) {
        switch (view.getId()) {
            // The more icon falls through to the country case, so both open the picker preset to
            // +86.
            case R.id.more_iv:
            case R.id.county_tv:
                countryPage.setCountryId("+86");
                countryPage.show(this, null);
                break;
            case R.id.disPwd_iv:
                // isHide starts true, so the first tap reveals the password; each tap swaps the
                // icon and the input type together.
                isHide = !isHide;
                if (isHide) {
                    disPwd_iv.setImageResource(R.mipmap.unselecty);
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    disPwd_iv.setImageResource(R.mipmap.selecty);
                    pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.forget_tv:
                jumpUtils.startActivity(ForgetPwdActivity.class);
                break;
            case R.id.round_text:
                // Button login always resets the account type to mobile, overriding any earlier
                // platform tap.
                accountType = "mobile";
                userInfo.saveAccountType(accountType);
                submitLogin();
                break;
            case R.id.user_regist_tv:
                jumpUtils.startActivityForResult(this, RegisterEmailActivity.class, REQUEST_CODE);
                break;
        }
    }

    private void submitLogin() {
        // checkNamePwd returns true to mean stop, so only a filled phone and a filled password
        // reach login().
        if (checkNamePwd()) return;
        login();
    }

    /**
     * Copies the phone into mPhone and accountId and the password into mPwd, toasting for the
     * first empty field; for example, a filled phone with an empty password toasts input_pwd and
     * returns true.
     */
    private boolean checkNamePwd() {
        mPhone = phoneEt.getText().toString();
        accountId = mPhone;
        if (mPhone == null||mPhone.length()==0) {
            ToastUtil.showShort(this, R.string.input_phone_number);
            return true;
        }
        mPwd = pwdEt.getText().toString();
        if (mPwd == null||mPwd.length()==0) {
            ToastUtil.showShort(this, R.string.input_pwd);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: any result carrying a non-empty phone extra fills the phone
        // field.
        if(requestCode==REQUEST_CODE){
            if(data==null) return;
            String  phone =data.getStringExtra("phone");
            if(phone==null||phone.length()==0) return;
            mPhone =phone;
            phoneEt.setText(phone);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showShare(String platName) {
        Platform plat = ShareSDK.getPlatform(platName);
        // Drops the platform's stored account before asking for authorization again.
        plat.removeAccount(false);
        plat.SSOSetting(false);
        //设置授权事件回调
        plat.setPlatformActionListener(this);
        plat.isClientValid();//是否安装客户端
        // If the platform still reports valid authorization, only a toast appears and no server
        // login happens.
        if (plat.isAuthValid()) {
            Toast.makeText(this, "已经授权过了", Toast.LENGTH_LONG).show();
            return;
        }
        // Starts authorization; its outcome arrives in this activity's onComplete, onError or
        // onCancel, set as listener above.
        plat.showUser(null);
    }

    /**
     * Built with the activity on the main thread, so onComplete posts through it to do its field
     * and view work on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // From here accountId is the platform user id, not a phone, and it is saved for
                // the login calls below.
                accountId = platform.getDb().getUserId();
                userInfo.saveAccountId(accountId);
                String accessToken = platform.getDb().getToken();
                // Expiry becomes yyyyMMddHHmmss plus a zone offset such as +0800; new Date reads
                // getExpiresTime as epoch milliseconds.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssZ");
                String expire_time = simpleDateFormat.format(new Date(platform.getDb().getExpiresTime()));
                LogUtil.e("第三方返回的数据", expire_time);
                /**
                 * 授权成功后，按照第三方平台反馈的账号，向服务端请求登录
                 */
                showLoading();
                // The loading indicator stays up until one of the callbacks ends the flow. A
                // successful token update hands it on to loginByAuth, and every other path
                // dismisses it.
                if (BaseApplication.getInstance().isNeedUpdateAccessToken()) {
                    updateAccessToken(accessToken, expire_time);
                } else {
                    loginByAuth(accessToken, expire_time);
                }
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        LogUtil.e("onError", throwable.getMessage());
        ToastUtil.showLong(this, throwable.toString());
    }

    @Override
    public void onCancel(Platform platform, int action) {
        LogUtil.e("onCancel", "---->");
        ToastUtil.showLong(this, "onCancel");
    }

    /**
     * True while the password should be masked; only the disPwd_iv case toggles it.
     */
    boolean isHide = true;

    MCountryPager countryPage;

    /**
     * Sends accountType, accountId and mPwd as set by the button case and checkNamePwd; on success
     * MainActivity opens and finish() takes this screen off the back stack.
     */
    private void login() {
        showLoading();
        new LoginByPhone(this, accountType, accountId, mPwd).login(new Login.LoginState() {
            @Override
            public void loginSuccess(long userId) {
                dismissLoading();
                new JumpUtils(LoginActivity.this).startActivity(MainActivity.class);
                finish();
            }

            @Override
            public void loginFail(String error) {
                dismissLoading();
                ToastUtil.showLong(LoginActivity.this, getResources().getString(R.string.login_fail));
            }
        });
    }

    /**
     * On failure the loading indicator is dismissed and no message is shown.
     */
    private void loginByAuth(String accessToken, String accessTokenExpire) {
        new LoginByAuth(this, accountType, accountId, accessToken, accessTokenExpire).login(new Login.LoginState() {
            @Override
            public void loginSuccess(long userId) {
                dismissLoading();
                new JumpUtils(LoginActivity.this).startActivity(MainActivity.class);
                finish();
            }

            @Override
            public void loginFail(String error) {
                dismissLoading();
            }
        });
    }

    /**
     * Refreshes the token on the server first; only onSuccess goes on to loginByAuth, reusing the
     * same token and expiry, and the returned RegisterBean is not read.
     */
    private void updateAccessToken(final String accessToken, final String accessTokenExpire) {
        new UpdateToken(this, accountType, accountId, accessToken, accessTokenExpire).loadData(new DataCallBack<RegisterBean>() {
            @Override
            public void onError(String error) {
                dismissLoading();
            }

            @Override
            public void onSuccess(RegisterBean registerBean) {
                loginByAuth(accessToken, accessTokenExpire);
            }
        });
    }
}
