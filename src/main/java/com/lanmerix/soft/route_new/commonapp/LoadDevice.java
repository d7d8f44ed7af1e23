/*
 * Finds the local router and loads its data on a worker thread, reporting each outcome through
 * CallCheckBack.ShowStatus. The thread resolves the router address and runs an auto login; on
 * success it reports the Meshgo device and starts a chain of HTTP calls. In that chain, loadData
 * fetches a WifiApi and stores it in DeviceManager, then loadInfo fetches the WifiDevice, stores
 * it with a login key and reports it. The address (strIp), the callback and the context are fields
 * shared between the thread and the RxJava callbacks, which run on the main thread. StartCheck
 * must be called only once per instance, since the same Thread object cannot be started twice.
 */
package com.lanmerix.soft.route_new.commonapp;

import android.content.Context;

import com.google.gson.Gson;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.RouteUtil;
import com.lanmerix.soft.common.utils.loadingDialog.LoadingDialog;
import com.lanmerix.soft.common.utils.wifi.DeviceInfo;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.LoginKey;
import com.lanmerix.soft.common.utils.wifi.WifiApi;
import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;
import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.LoginerAuto;
import com.lanmerix.soft.route_new.check.CallCheckBack;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.TimeUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

public class LoadDevice {

    private LoadingDialog mLoadingDialog;
    // 当前设备
    WifiDevice wifiDevice;
    String strIp;
    private CallCheckBack callFun;
    /**
     * Static, so every LoadDevice shares one context reference and the newest constructor call
     * replaces it. get() returns null once the context has been collected.
     */
    private static WeakReference<Context> mContext;
    private ThreadIPCheckConn mThreadCheckConn = null;
    public LoadDevice(Context context) {
        mContext=new WeakReference<Context>(context);
    }

    /**
     * Always null; its declared type selects the WifiDevice overload of ShowStatus when reporting
     * failure.
     */
    WifiDevice wifiNull = null;
    public void StartCheck(CallCheckBack callFun) {
        this.callFun = callFun;
        //判断线程是否是null状态
        if(mThreadCheckConn==null){
            mThreadCheckConn = new ThreadIPCheckConn();
        }
        //启动线程
        mThreadCheckConn.start();
    }

    private class ThreadIPCheckConn extends Thread {
        public ThreadIPCheckConn()
        {
        }

        public void run()
        {
            Context context = mContext.get();
            RouteUtil routeUtil=new RouteUtil(context);
            // The setup host name is tried first. When it does not resolve to a non-empty address,
            // the default gateway is used instead.
            strIp  = routeUtil.HostToIp("ap.setup");
            if(strIp==null||strIp.length()==0) {
                strIp=routeUtil.GetMyGateWay();
            }
            // A one-element array lets the anonymous callback update a local. Each log line prints
            // the previous state, because it runs before the assignment.
            final String[] strLoginerAuto={""};
            LoginerAuto loginerAuto=new LoginerAuto(context);
            loginerAuto.login(new Login.LoginState() {
                @Override
                public void loginSuccess(long elapsedMillis) {
                    LogUtil.e("LoginerAuto=loginSuccess=", strLoginerAuto[0]);
                    strLoginerAuto[0]="loginSuccess";
                    // The auto login has loaded the Meshgo device, reported to the Meshgo
                    // overload; router loading starts after it. On failure both overloads get
                    // false and a null device.
                    callFun.ShowStatus(true, DeviceManager.getInstance(context).getNewDeviceMeshgo());
                    loadData(strIp);
                }
                @Override
                public void loginFail(String error) {
                    LogUtil.e("LoginerAuto=loginFail=", strLoginerAuto[0]);
                    strLoginerAuto[0]="loginFail";
                    callFun.ShowStatus(false, wifiNull);
                    // The cast selects the Meshgo overload, so both overloads receive the failure.
                    callFun.ShowStatus(false, (WifiDeviceMeshgo) null);
                }
            });
        }
    }

    /**
     * Each device call builds its base URL from the resolved address, so strIp must already be
     * set; run() assigns it before the login starts.
     */
    private void loadData(String strIp) {
        String baseUrl="http://"+strIp+"/";
        final  Context context=mContext.get();
        NetWork.getInstance().
                getDeviceApi(false,baseUrl).
                getApi().
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable_loadData = d;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // If reading the body fails, str stays null and Gson returns null. A null
                        // WifiApi is then stored, and loadInfo still runs.
                        String str=null;
                        try {
                            str=responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        LogUtil.e("retrofit",str+"-->");
                        Gson gson=new Gson();
                        WifiApi wifiApi=gson.fromJson(str, WifiApi.class);
                        DeviceManager.getInstance(context).setWifiApi(wifiApi);
                        // Device details are fetched only after the API description has been
                        // stored.
                        loadInfo(strIp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callFun != null)
                            callFun.ShowStatus(false, wifiNull);
                        // onSubscribe has stored this handle before onError can run, so the field
                        // is set here.
                        if (!disposable_loadData.isDisposed()) {
                            disposable_loadData.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    protected Disposable disposable_loadData;
    protected Disposable disposable_loadDetail;
    protected Disposable disposable_DeviceInfo;

    private void loadInfo(String strIp) {
        String baseUrl="http://"+strIp+"/";
        final  Context context=mContext.get();
        NetWork.getInstance().
                getDeviceApi(false,baseUrl).
                getInfo().
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable_loadDetail = d;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String str=null;
                        try {
                            str=responseBody.string();
                            // Strip a trailing comma near the end of the response
                            int  lastIndex=str.lastIndexOf(",");
                            // lastIndex1 is the distance of the last comma from the end. For a
                            // 20-character body whose last comma is at index 17 it is 3, below 5,
                            // so that comma is cut out; a last comma at index 10 gives 10, and the
                            // text is left unchanged.
                            int lastIndex1=str.length()-lastIndex;
                            String str1;
                            String str2;
                            if(lastIndex1<5)
                            {
                                str1=str.substring(0,lastIndex);
                                str2=str.substring(lastIndex+1,str.length());
                                str=str1+str2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogUtil.e("retrofit",str+"-->");
                        Gson gson=new Gson();
                        wifiDevice=gson.fromJson(str, WifiDevice.class);
                        // An unreadable or empty body gives no device.
                        if (wifiDevice == null) {
                            if (callFun != null) callFun.ShowStatus(false, wifiNull);
                            return;
                        }
                        // The device and a login key built from its key are stored before
                        // ShowStatus(true, ...) runs, so both are already in DeviceManager when
                        // the listener is called.
                        DeviceManager.getInstance(context).setNewDevice(wifiDevice);
                        LoginKey loginKey=new LoginKey();
                        loginKey.setKey(wifiDevice.getKey());
                        loginKey.setLogin_key_expired(TimeUtils.getTimeMillis());
                        DeviceManager.getInstance(context).setLoginKey(loginKey);
                        if (callFun != null) callFun.ShowStatus(true,wifiDevice);
                        if (!disposable_loadDetail.isDisposed()) {
                            disposable_loadDetail.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callFun != null)
                            callFun.ShowStatus(false, wifiNull);
                        if (!disposable_loadDetail.isDisposed()) {
                            disposable_loadDetail.dispose();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Stores the fetched DeviceInfo, then reports the WifiDevice that DeviceManager already holds
     * rather than the DeviceInfo itself.
     */
    private void loadtDeviceInfo(String strIp) {
        final  Context context=mContext.get();
        String baseUrl="http://"+strIp+"/";
        NetWork.getInstance().
                getDeviceApi(false,baseUrl).
                getDeviceInfo().
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<DeviceInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable_DeviceInfo = d;
                    }

                    @Override
                    public void onNext(DeviceInfo deviceInfo) {
                        DeviceManager.getInstance(context).setDeviceInfo(deviceInfo);
                        if (callFun != null) {
                            wifiDevice= DeviceManager.getInstance(context).getNewDevice();
                            callFun.ShowStatus(true,wifiDevice);
                        }
                        if (!disposable_DeviceInfo.isDisposed()) {
                            disposable_DeviceInfo.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callFun != null)
                            callFun.ShowStatus(false, wifiNull);
                        if (!disposable_DeviceInfo.isDisposed()) {
                            disposable_DeviceInfo.dispose();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns everything after the first '=': "a=b=c" gives "b=c". Without '=', indexOf gives -1
     * and the whole string is returned.
     */
    private String getUrl(String str) {
        int index;
        index = str.indexOf("=");
        return str.substring(index + 1, str.length());
    }

    /**
     * Returns only the text between the first and second '=': "a=b=c" gives "b", where getUrl
     * gives "b=c". A string without '=' gives an empty string.
     */
    private String getValue(String str) {
        if (str.contains("=")) {
            String[] strT = str.split("=");
            return strT[1];
        } else {
            return "";
        }
    }
}
