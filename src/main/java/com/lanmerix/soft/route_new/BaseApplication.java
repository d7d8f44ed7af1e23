/*
 * An Application subclass that works as a process-wide store for results from network calls,
 * shared by any code that reaches it through getInstance. onCreate records the running application
 * in the static instance and initialises MobSDK. Most of the beans are plain get and set pairs.
 * Some getters differ: three hand back a fresh empty bean when nothing is stored, and two treat a
 * stored bean as expired by comparing time strings. onConfigurationChanged reapplies the user's
 * chosen locale whenever the system configuration changes.
 */
package com.lanmerix.soft.route_new;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;

import com.mob.MobSDK;
import com.lanmerix.soft.route_new.bean.CheckDeviceLiveBean;
import com.lanmerix.soft.route_new.bean.CheckVerificationCodeBean;
import com.lanmerix.soft.route_new.bean.DeviceBean;
import com.lanmerix.soft.route_new.bean.DeviceEntity;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.GetDeviceTokenBean;
import com.lanmerix.soft.route_new.bean.GetDevicesBean;
import com.lanmerix.soft.route_new.bean.GetStatusBean;
import com.lanmerix.soft.route_new.bean.GetUserBean;
import com.lanmerix.soft.route_new.bean.LoginTokenBean;
import com.lanmerix.soft.route_new.bean.RegisterDeviceBean;
import com.lanmerix.soft.route_new.bean.SendVerificationCodeBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.utils.LocaleUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

public class BaseApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns the running application only after that has
     * run.
     */
    private static BaseApplication instance;
    /**
     * An OkHttp ResponseBody is a stream that can be read only once, so the text form is kept
     * separately in responseString.
     */
    private ResponseBody responseBody;
    private String responseString;

    public static BaseApplication getInstance() {


        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // super must run first; the locale is then laid over the new configuration.
        super.onConfigurationChanged(newConfig);
        Locale locale = LocaleUtils.getUserLocale(this);
        // A null locale means none was chosen, and the system configuration is left as it is.
        if (null != locale) {
            Locale.setDefault(locale);
            // Works on a copy of newConfig, so the object passed in is not changed.
            Configuration config = new Configuration(newConfig);
            // Configuration.setLocale exists only from API 17; older versions assign the public
            // locale field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            // Pushes the adjusted configuration into the app resources so that later lookups
            // resolve in the chosen language.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        }
    }

    public void clearUserInfo() {
    }

    private DeviceBean deviceBean;

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    private ArrayList<GetDevicesBean> getDevicesBeans;

    public ArrayList<GetDevicesBean> getGetDevicesBeans() {
        return getDevicesBeans;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public ResponseBody getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(ResponseBody responseBody) {
        this.responseBody = responseBody;
    }

    public void setGetDevicesBeans(ArrayList<GetDevicesBean> getDevicesBeans) {
        this.getDevicesBeans = getDevicesBeans;
    }


    private GetDevicesBean getDevicesBean;


    public GetDevicesBean getGetDevicesBean() {
        return getDevicesBean;
    }

    public void setGetDevicesBean(GetDevicesBean getDevicesBean) {
        this.getDevicesBean = getDevicesBean;
    }

    private GetUserBean getUserBean;

    public GetUserBean getGetUserBean() {
        // When nothing is stored, the empty bean is not saved, so each call returns a new object
        // and changes made to it are lost.
        return getUserBean == null ? new GetUserBean() : getUserBean;
    }

    public void setGetUserBean(GetUserBean getUserBean) {
        this.getUserBean = getUserBean;

    }

    private FindUserBean findUserBean;

    public FindUserBean getFindUserBean() {

        return findUserBean;
    }

    public void setFindUserBean(FindUserBean findUserBean) {

        this.findUserBean = findUserBean;
    }

    private SessionKeyBean sessionKeyBean;

    /**
     * Returns null when no bean is stored or when the current formatted time sorts after
     * session_time; an equal value still counts as valid.
     */
    public SessionKeyBean getSessionKeyBean() {
        String curff = TimeUtils.formatTime();
        // compareTo is lexicographic, so this matches time order only when both strings use the
        // same fixed-width format from TimeUtils.
        if (sessionKeyBean == null || curff.compareTo(sessionKeyBean.getSession_time()) > 0)
            return null;
        return sessionKeyBean;
    }

    public void setSessionKeyBean(SessionKeyBean sessionKeyBean) {
        this.sessionKeyBean = sessionKeyBean;

    }

    private ServiceCodeBean serviceCodeBean;

    public ServiceCodeBean getServiceCodeBean() {
        // Uses the same expiry rule as getSessionKeyBean, but against getExpired_date: a current
        // time sorting after it returns null.
        String curff = TimeUtils.formatTime();
        String ff = "";
        if (serviceCodeBean == null)
            return null;

        ff = serviceCodeBean.getExpired_date();
        if (curff.compareTo(ff) > 0)
            return null;
        return serviceCodeBean;
    }

    public void setServiceCodeBean(ServiceCodeBean serviceCodeBean) {

        this.serviceCodeBean = serviceCodeBean;
    }

    private CheckVerificationCodeBean checkVerificationCodeBean;

    public void setCheckVerificationCodeBean(CheckVerificationCodeBean checkVerificationCodeBean) {
        this.checkVerificationCodeBean = checkVerificationCodeBean;
    }

    public CheckVerificationCodeBean getCheckVerificationCodeBean() {
        // Never returns null; an unset field yields a new empty bean each call, not stored.
        return checkVerificationCodeBean == null ? new CheckVerificationCodeBean() : checkVerificationCodeBean;
    }

    private SendVerificationCodeBean sendVerificationCodeBean;

    public void setSendVerificationCodeBean(SendVerificationCodeBean sendVerificationCodeBean) {
        this.sendVerificationCodeBean = sendVerificationCodeBean;
    }

    public SendVerificationCodeBean getSendVerificationCodeBean() {
        return sendVerificationCodeBean == null ? new SendVerificationCodeBean() : sendVerificationCodeBean;
    }

    private LoginTokenBean loginTokenBean;

    public LoginTokenBean getLoginTokenBean() {

        return loginTokenBean;
    }

    public void setLoginTokenBean(LoginTokenBean loginTokenBean) {

        this.loginTokenBean = loginTokenBean;
    }

    /**
     * Stays false until a caller sets it; this class never changes it itself.
     */
    private boolean isNeedUpdateAccessToken = false;

    public boolean isNeedUpdateAccessToken() {
        return isNeedUpdateAccessToken;
    }

    public void setNeedUpdateAccessToken(boolean needUpdateAccessToken) {
        isNeedUpdateAccessToken = needUpdateAccessToken;
    }

    private RegisterDeviceBean registerDeviceBean;

    public RegisterDeviceBean getRegisterDeviceBean() {
        return registerDeviceBean;
    }

    public void setRegisterDeviceBean(RegisterDeviceBean registerDeviceBean) {
        this.registerDeviceBean = registerDeviceBean;
    }


    private CheckDeviceLiveBean checkDeviceLiveBean;

    public CheckDeviceLiveBean getCheckDeviceLiveBean() {
        return checkDeviceLiveBean;
    }

    public void setCheckDeviceLiveBean(CheckDeviceLiveBean checkDeviceLiveBean) {
        this.checkDeviceLiveBean = checkDeviceLiveBean;
    }

    private GetDeviceTokenBean getDeviceTokenBean;

    public GetDeviceTokenBean getGetDeviceTokenBean() {
        return getDeviceTokenBean;
    }

    public void setGetDeviceTokenBean(GetDeviceTokenBean getDeviceTokenBean) {
        this.getDeviceTokenBean = getDeviceTokenBean;
    }

    private ArrayList<DeviceEntity.DeviceInfo> deviceInfoList;

    public ArrayList<DeviceEntity.DeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    public void setDeviceInfoList(ArrayList<DeviceEntity.DeviceInfo> deviceInfoList) {

        this.deviceInfoList = deviceInfoList;
    }

    private GetStatusBean getStatusBean;


    public GetStatusBean getGetStatusBean() {
        return getStatusBean;
    }

    public void setGetStatusBean(GetStatusBean getStatusBean) {
        this.getStatusBean = getStatusBean;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored after super.onCreate, so getInstance returns this process's application from here
        // on.
        instance = this;
        // MobSDK is initialised once per process with the application context.
        MobSDK.init(this);


    }


}
