/*
 * Fetches device information from the router over https, at the Wi-Fi address from WifiConnect. It
 * stores the result in DeviceManager and passes it, or an error message, to the DataCallBack.
 * check() returns at once: the request runs on the io scheduler and the callbacks arrive on the
 * main thread. The subscription is kept in disposable_DeviceInfo and disposed after the first
 * reply or error.
 */
package com.lanmerix.soft.route_new.commonapp;

import android.app.Activity;
import android.content.Context;

import com.lanmerix.soft.common.utils.wifi.DeviceInfo;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiConnect;
import com.lanmerix.soft.route_new.check.CheckData;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.net.NetWork;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LoadtDeviceInfo implements CheckData {

    /**
     * Holds the Activity given to the constructor or setContext; it is used for the address lookup
     * and for DeviceManager.
     */
    private Context context;
    private DataCallBack dataCallBack;
    protected Disposable disposable_DeviceInfo;

    public LoadtDeviceInfo(Activity activity, DataCallBack dataCallBack) {
        context = activity;
        this.dataCallBack = dataCallBack;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public DataCallBack getDataCallBack() {
        return dataCallBack;
    }

    public void setDataCallBack(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }




    @Override
    public void check() {


        String ip = WifiConnect.getInstance().getWifiIP(context);
        String baseUrl = "https://" + ip + "/";

        Observable<DeviceInfo> ob = NetWork.getInstance().getDeviceApi(false, baseUrl).getDeviceInfo();
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable_DeviceInfo = d;
                    }

                    @Override
                    public void onNext(DeviceInfo value) {
                        // The reply is stored before the callback runs, so the callback can read
                        // it back from DeviceManager.
                        DeviceManager.getInstance(context).setDeviceInfo(value);

                        if(dataCallBack != null){
                            dataCallBack.onSuccess(value);
                        }

                        // Disposing after the first value stops any later events from reaching
                        // this observer.
                        if(!disposable_DeviceInfo.isDisposed()){
                            disposable_DeviceInfo.dispose();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        if(dataCallBack != null){
                            // Only the exception message is passed on, and it may be null.
                            dataCallBack.onError(e.getMessage());
                        }

                        if(!disposable_DeviceInfo.isDisposed()){
                            disposable_DeviceInfo.dispose();
                        }

                    }

                    @Override
                    public void onComplete() {


                    }

                });

    }


}
