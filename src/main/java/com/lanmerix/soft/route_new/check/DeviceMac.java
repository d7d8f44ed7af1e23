/*
 * Fetches the device's base information from the local setup address and publishes it as a
 * DeviceBean. StartCheck runs check() on an AsyncTask worker thread. check() resolves the host
 * name "ap.setup" to an IP through RouteUtil, then calls getDeviceMac("base_info") on the MAC API
 * for that address, subscribed on the io scheduler with results delivered on the main thread. A
 * parsed response is stored on BaseApplication and then passed to the callback's onSuccess, and
 * request errors go to onError. Exceptions that check() throws before subscribing come back from
 * doInBackground as text shown in a long toast.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lanmerix.soft.common.utils.RouteUtil;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.DeviceBean;
import com.lanmerix.soft.route_new.net.NetWork;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class DeviceMac implements CheckData {

    private Context context;
    private DataCallBack dataCallBack;
    private Disposable disposable;

    /**
     * Holds the most recent task so StartCheck can decide whether that task may still be executed.
     */
    MyAsyncTask myAsyncTask;

    public DeviceMac(Context context, DataCallBack dataCallBack) {
        this.context = context;
        this.dataCallBack = dataCallBack;
    }

    /**
     * The task's result is null when check() returns normally, and an error text built from the
     * exception message when check() throws.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                check();
            } catch (Exception e) {
                e.printStackTrace();
                return "NetWork.getMacApi=" + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread, which is what lets the toast be shown; a null
            // result shows nothing.
            if (s != null) {
                ToastUtil.showLong(context,s);
            }
        }
    }

    /**
     * An AsyncTask instance can execute only once, so a task that has already started is replaced
     * by a new one.
     */
    public void StartCheck() {
        // The first call finds a null field and creates a task; calling execute on a RUNNING or
        // FINISHED task would throw IllegalStateException.
        if (myAsyncTask == null || myAsyncTask.getStatus() != AsyncTask.Status.PENDING) {
            myAsyncTask = new MyAsyncTask();
        }
        // The empty string is passed as params, which doInBackground does not read.
        myAsyncTask.execute("");
    }

    @Override
    public void check() {

        RouteUtil routeUtil = new RouteUtil(context);
        String apDns = "ap.setup";
        String ip = routeUtil.HostToIp(apDns);
        String base_url = "http://" + ip + "/";
        NetWork.getInstance().getMacApi(base_url)
                .getDeviceMac("base_info")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            // drop a trailing field after the last comma when it is short
                            int lastIndex = (json.lastIndexOf(","));
                            // Example: for {"mac":"m","n":1} (17 characters, last comma at index
                            // 10) the suffix length is 7, so the text becomes {"mac":"m"}. With no
                            // comma, lastIndex is -1, and a text under 9 characters then makes
                            // substring throw, which the catch below absorbs.
                            int suffixLength = json.length() - lastIndex;
                            if (suffixLength < 10) {
                                json = json.substring(0,json.lastIndexOf(",")) + "}";
                            }

                            // The bean is stored on the application before the callback runs, so
                            // code reacting to onSuccess can also read it from BaseApplication.
                            DeviceBean deviceBean = new Gson().fromJson(json, DeviceBean.class);
                            BaseApplication.getInstance().setDeviceBean(deviceBean);
                            if (dataCallBack != null) {
                                dataCallBack.onSuccess(deviceBean);
                            }

                        } catch (Exception e) {
                            // A read or parse failure is only printed; neither onSuccess nor
                            // onError is called, so the caller gets no result.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (dataCallBack != null) {
                            // The error text is the throwable's getMessage(), which can be null.
                            dataCallBack.onError(e.getMessage());
                        }
                        e.printStackTrace();
                        if (disposable != null && disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (disposable != null && disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    }
                });
    }

}
