/*
 * Runs an automatic login as a chain of asynchronous callbacks: fetch a service code, then a
 * session key, then load device info according to deviceType, and finally report elapsed
 * milliseconds or a failure reason to the LoginState. A shared doing flag keeps runs from
 * overlapping: checkDoing sets it when login starts, and whichever callback ends the chain clears
 * it. Results are written into the DeviceManager and BaseApplication singletons, and intiData
 * resets them first. findUserInfo, checkOutData and loginToken form a separate token-expiry path
 * that ends in a LoginToken request.
 */
package com.lanmerix.soft.route_new.Login;

import android.content.Context;

import com.google.gson.Gson;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.RouteUtil;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.LoginKey;
import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.LoginTokenBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.check.CallCheckBack;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.FindUserInfo;
import com.lanmerix.soft.route_new.check.LoginToken;
import com.lanmerix.soft.route_new.check.ServiceCode;
import com.lanmerix.soft.route_new.check.SessionKey;
import com.lanmerix.soft.route_new.commonapp.LoadDeviceMesgo;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.UserInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

//自动登录
public class LoginerAuto implements Login
{
    /**
     * Login modes read after the session key succeeds. -1 stops there. 0 loads router info and
     * then mesh info. 1 loads router info only. 2 loads mesh info only.
     */
    final int deviceType_none = -1;
    final int deviceType_all = 0;
    final int deviceType_route = 1;
    final int deviceType_meshgo = 2;



    /**
     * Router info parsed by the last successful loadInfo; it is also pushed into DeviceManager.
     */
    WifiDevice  wifiDevice;
    private Context         mContext;
    UserInfo userInfo;
    private LoginState      loginState;
    long startTime;
    String accountId;
    String accountType;
    String logTage = "LoginerAuto";
    /**
     * Defaults to loading both router and mesh info.
     */
    private int    deviceType = deviceType_all;
    /**
     * True while a login chain is running. Every terminal success or failure callback resets it to
     * false so the next login can start.
     */
    boolean  doing  = false;

    public LoginerAuto(Context mContext)
    {
        // The account id and type are read once here, so findUserInfo and loginToken use the
        // values stored at construction time.
        this.mContext = mContext;
        userInfo = new UserInfo(mContext);
        accountId = userInfo.getAccountId();
        accountType = userInfo.getAccountType();
    }

    /**
     * Call this before login. The value is read again in intiData and in later callbacks, so
     * changing it mid-run changes which branch the chain takes.
     */
    public void setDeviceType(int deviceType)
    {
        this.deviceType = deviceType;
    }

    /**
     * Clears the cached service code and session key so a previous run's values are not reused.
     * Device state is cleared only when this run will reload it, that is, when deviceType is not
     * -1.
     */
    private void intiData()
    {
        BaseApplication.getInstance().setServiceCodeBean(null);
        BaseApplication.getInstance().setSessionKeyBean(null);
        if (deviceType != deviceType_none)
        {
            DeviceManager.getInstance(mContext).setNewDevice(null);
            DeviceManager.getInstance(mContext).setbSuccessful(false);
            DeviceManager.getInstance(mContext).setNewDeviceMeshgo(null);
            DeviceManager.getInstance(mContext).setbSuccessfulMeshgo(false);
            DeviceManager.getInstance(mContext).setbSuccessfulLogin(false);
            BaseApplication.getInstance().setCheckDeviceLiveBean(null);
        }

    }


    @Override
    public void login(LoginState loginState)
    {
        // If a run is already in progress, this returns without calling loginState at all, so the
        // caller gets no callback for this attempt.
        if (checkDoing())
        {
            return;
        }
        intiData();
        // The state must be stored before serviceCode starts, because every callback reports
        // through it.
        this.loginState = loginState;
        serviceCode();
        startTime = System.currentTimeMillis();
    }

    private void serviceCode()
    {
        new ServiceCode(mContext, new DataCallBack<ServiceCodeBean>()
        {
            @Override
            public void onError(String s)
            {
                // Each failure exit clears doing and prefixes the step name to the error, so the
                // caller can tell which request failed.
                doing = false;
                loginState.loginFail("serviceCode_" + s);
                DeviceManager.getInstance(mContext).setbSuccessfulLogin(false);
            }

            @Override
            public void onSuccess(ServiceCodeBean serviceCodeBean)
            {
                sessionKey();
            }
        }).check();
    }


    private void sessionKey()
    {
        new SessionKey(mContext, new DataCallBack<SessionKeyBean>()
        {
            @Override
            public void onError(String error)
            {
                doing = false;
                loginState.loginFail("sessionKey_" + error);
                DeviceManager.getInstance(mContext).setbSuccessfulLogin(false);
            }

            @Override
            public void onSuccess(SessionKeyBean data)
            {
                // The login flag is set as soon as the session key succeeds, before any device
                // info loads, so a later device failure leaves it true.
                DeviceManager.getInstance(mContext).setbSuccessfulLogin(true);
                Long time = System.currentTimeMillis() - startTime;
                // Modes 0 and 1 both enter loadInfo, which checks deviceType again to decide
                // whether mesh info follows. For a value outside -1..2 no branch runs and doing
                // stays true until a later checkDoing call schedules its 5-second reset.
                switch (deviceType)
                {
                    case deviceType_none:
                        doing = false;
                        loginState.loginSuccess(time);
                        break;

                    case deviceType_all:
                        loadInfo();
                        break;

                    case deviceType_route:
                        loadInfo();
                        break;

                    case deviceType_meshgo:
                        loadInfoMeshgo();
                        break;

                }

            }
        }).check();
    }


    /**
     * Fetches router info from the current gateway. The request runs on an IO thread and the
     * results are handled on the main thread. In mode 0 every outcome continues to loadInfoMeshgo
     * instead of finishing here.
     */
    private void loadInfo()
    {
        RouteUtil util = new RouteUtil(mContext);
        String gateway;
        gateway = util.GetMyGateWay();
        if (gateway == null || gateway.length() == 0)
        {
            gateway = util.GetMyGateWay();
        }
        gateway = "http://" + gateway + "/";
        NetWork.getInstance().getDeviceApi(false, gateway).getInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        // The subscription is kept in a field so onError and onComplete can
                        // dispose it.
                        disposable_loadDetail = d;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody)
                    {
                        String s;
                        try
                        {
                            s = responseBody.string();
                            // 去掉末尾多余的逗号
                            int index = s.lastIndexOf(",");
                            // Removes a stray comma only when the last comma lies within the final
                            // four characters. For example, the 8-character body {"a":1,} has its
                            // last comma at index 6; 8-6=2 is below 5, so the body becomes
                            // {"a":1}. With no comma, index is -1, and a body shorter than 4
                            // characters makes substring(0,-1) throw. That is then handled by the
                            // catch below as a read failure.
                            if (s.length() - index < 5)
                            {
                                s = s.substring(0, index) + s.substring(index + 1);
                            }
                        }
                        catch (Exception e)
                        {
                            // A read failure clears any router info. In mode 0 the run still goes
                            // on to the mesh load rather than failing outright.
                            DeviceManager.getInstance(mContext).setNewDevice(null);
                            DeviceManager.getInstance(mContext).setbSuccessful(false);
                            if (deviceType == deviceType_all)
                            {
                                loadInfoMeshgo();
                            }
                            else
                            {
                                doing = false;
                                loginState.loginFail("loadInfo=" + mContext.getResources()
                                        .getString(R.string.loadDevice_fail));
                            }
                            return;
                        }
                        LogUtil.e("retrofit", s + "-->");
                        Gson gson = new Gson();
                        try
                        {
                            wifiDevice = gson.fromJson(s, WifiDevice.class);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // A parse failure follows the same fallback rule as a read failure:
                            // mode 0 moves on to mesh, and mode 1 fails the login.
                            if (deviceType == deviceType_all)
                            {
                                loadInfoMeshgo();
                                return;
                            }
                            doing = false;
                            loginState.loginFail("loadInfo=" + mContext.getResources()
                                    .getString(R.string.loadDevice_fail));
                            return;
                        }

                        DeviceManager.getInstance(mContext).setNewDevice(wifiDevice);
                        DeviceManager.getInstance(mContext).setbSuccessful(true);
                        // Stores the device's key with an expiry taken from
                        // TimeUtils.getTimeMillis() as the DeviceManager login key.
                        LoginKey key = new LoginKey();
                        key.setKey(wifiDevice.getKey());
                        key.setLogin_key_expired(TimeUtils.getTimeMillis());
                        DeviceManager.getInstance(mContext).setLoginKey(key);
                        Long time = System.currentTimeMillis() - startTime;
                        // In mode 0, router success alone is not reported. loadInfoMeshgo decides
                        // the final outcome, so a failed mesh load fails the whole login even
                        // after router info loaded.
                        if (deviceType == deviceType_all)
                        {
                            loadInfoMeshgo();
                        }
                        else
                        {
                            doing = false;
                            loginState.loginSuccess(time);
                        }


                        LogUtil.e(logTage + "=", "loadInfo成功");
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        DeviceManager.getInstance(mContext).setNewDevice(null);
                        DeviceManager.getInstance(mContext).setbSuccessful(false);

                        e.printStackTrace();
                        if (deviceType == deviceType_all)
                        {
                            loadInfoMeshgo();
                        }
                        else
                        {
                            doing = false;
                            loginState.loginFail("loadInfo=" + mContext.getResources()
                                    .getString(R.string.loadDevice_fail));
                        }
                        // The stream has errored, so the disposable is released here; onComplete
                        // does the same on normal completion.
                        if (!disposable_loadDetail.isDisposed())
                        {
                            disposable_loadDetail.dispose();
                        }
                    }

                    @Override
                    public void onComplete()
                    {
                        if (!disposable_loadDetail.isDisposed())
                        {
                            disposable_loadDetail.dispose();
                        }
                    }
                });

    }

    protected Disposable disposable_loadDetail;

    /**
     * Final step for modes 0 and 2. It always clears doing and stores the mesh result, and it
     * reports success only when both the flag is true and the device is non-null.
     */
    private void loadInfoMeshgo()
    {
        new LoadDeviceMesgo(mContext).StartCheck(new CallCheckBack()
        {
            @Override
            public void ShowStatus(boolean bResultSuc, WifiDeviceMeshgo deviceMeshgo)
            {
                doing = false;
                DeviceManager.getInstance(mContext).setbSuccessfulMeshgo(bResultSuc);
                DeviceManager.getInstance(mContext).setNewDeviceMeshgo(deviceMeshgo);
                if (bResultSuc && deviceMeshgo != null)
                {
                    LogUtil.e(logTage + "=", "loadInfoMeshgo成功");
                    Long time = System.currentTimeMillis() - startTime;
                    loginState.loginSuccess(time);
                }
                else
                {
                    loginState.loginFail("loadInfoMeshgo=" + mContext.getResources()
                            .getString(R.string.loadDevice_fail));
                    LogUtil.e(logTage + "=", "loadInfoMeshgo失败");

                }
            }

            // The router-result overload of the callback is left empty here, so only mesh results
            // are acted on.
            @Override
            public void ShowStatus(boolean bResultSuc, WifiDevice newDevice)
            {

            }
        });
    }


    /**
     * Looks up the stored account and, on success, moves on to checking token expiry; a lookup
     * failure ends the run with the raw error.
     */
    private void findUserInfo()
    {

        new FindUserInfo(mContext, new DataCallBack<FindUserBean>()
        {
            @Override
            public void onError(String s)
            {
                doing = false;
                loginState.loginFail(s);
            }

            @Override
            public void onSuccess(FindUserBean findUserBean)
            {
                //判断token过期时间
                checkOutData();
            }
        }, accountId, accountType).check();
    }


    /**
     * Expiry strings are compared lexicographically against TimeUtils.formatTime(), so their
     * format must sort in time order. doing is cleared here even though loginToken may follow, so
     * a new login can start while that request is pending.
     */
    private void checkOutData()
    {
        doing = false;

        String loginTokenExpired = userInfo.getLoginTokenExpired();//loginTokenexpried是否过期？
        String accessTokenExpried = userInfo.getAccessTokenExpried();//accessToken是否过期
        String formatTime = TimeUtils.formatTime();

        LogUtil.e("LoginTokenExpired", loginTokenExpired);
        LogUtil.e("AccessTokenExpried", accessTokenExpried);
        LogUtil.e("当前时间", formatTime);

        String type = userInfo.getAccountType();
        // Mobile and email accounts check only the login-token expiry, and go on to loginToken
        // while it is still in the future.
        if (type.equals("mobile") || type.equals("email"))
        {
            if (userInfo.getLoginTokenExpired().length() == 0)
            {
                loginState.loginFail("LoginTokenExpired is null");
                return;
            }
            if (userInfo.getLoginTokenExpired().compareTo(TimeUtils.formatTime()) > 0)
            {
                LogUtil.e("未过期", "-->");
                loginToken();
            }
            else
            {
                LogUtil.e("已过期", "-->");
                loginState.loginFail("已过期");
            }
            return;
        }

        //如果loginToken或accessToken为null->登录
        if (userInfo.getLoginTokenExpired().length() == 0 || userInfo.getAccessTokenExpried().length() == 0)
        {
            loginState.loginFail("LoginTokenExpired or AccessTokenExpried is null");
        }
        else if (userInfo.getAccessTokenExpried().compareTo(TimeUtils.formatTime()) < 0)
        {//accessToken过期->重新登录
            LogUtil.e("AccessToken已过期", "-->");
            BaseApplication.getInstance().setNeedUpdateAccessToken(true);
            loginState.loginFail("AccessToken已过期");
        }
        else if (userInfo.getLoginTokenExpired().compareTo(TimeUtils.formatTime()) < 0)
        {//loginToken过期
            LogUtil.e("LoginToken已过期", "-->");
            BaseApplication.getInstance().setNeedUpdateAccessToken(false);
            loginState.loginFail("LoginToken已过期");
        }
        else
        {//没有过期
            LogUtil.e("未过期", "-->");
            BaseApplication.getInstance().setNeedUpdateAccessToken(false);
            loginToken();
        }
    }

    /**
     * Requests a login token. On success it reports the elapsed time first and then persists the
     * returned user key, token expiry and token together with the account type.
     */
    private void loginToken()
    {
        new LoginToken(mContext, new DataCallBack<LoginTokenBean>()
        {
            @Override
            public void onError(String error)
            {
                doing = false;
                // loginState is null-checked only in this path, so loginToken can run without a
                // prior login call.
                if (loginState != null)
                {
                    loginState.loginFail(error);
                }

            }

            @Override
            public void onSuccess(LoginTokenBean loginTokenBean)
            {
                doing = false;
                Long time = System.currentTimeMillis() - startTime;
                if (loginState != null)
                {
                    loginState.loginSuccess(time);
                }

                userInfo.saveUserKey(loginTokenBean.getUser_key());
                userInfo.saveLoginTokenExpired(loginTokenBean.getLogin_token_expired());
                userInfo.saveLoginToken(loginTokenBean.getLogin_token());
                userInfo.saveAccountType(accountType);
            }
        }, accountId, accountType).check();
    }

    /**
     * Clears cached user data and stored UserInfo. It does not reset DeviceManager state or the
     * doing flag.
     */
    @Override
    public void loginOut()
    {
        BaseApplication.getInstance().setFindUserBean(null);
        BaseApplication.getInstance().setLoginTokenBean(null);
        userInfo.clear();
    }

    /**
     * Returns true when busy and also starts a thread that clears doing after 5 seconds. For
     * example, if a run hangs, a second login call is rejected, and a third call made more than 5
     * s later proceeds. Otherwise it sets doing and returns false.
     */
    private boolean checkDoing()
    {
        if (doing)
        {
            // 5秒后自动解除登录中的状态
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(5000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    doing = false;
                }
            }).start();
            return true;
        }
        else
        {
            doing = true;
            return false;
        }
    }


}
