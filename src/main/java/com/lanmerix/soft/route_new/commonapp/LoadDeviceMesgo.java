/*
 * Finds the router on the current Wi-Fi, fills the shared device record in DeviceManager and
 * reports the result through a CallCheckBack. A background thread looks up the gateway address. It
 * then runs loadData over http on port 80 and, if that does not finish discovery, over https on
 * port 443, polling the loadDataIng flag every 100 ms between tries. loadData parses a
 * CRLF-separated settings list and chains into loadDetail, whose reply dealData parses. For
 * devices flagged as new, loadDetail may query again at the address the device reports. The flags
 * loadDataIng, isComplete and reLoadDetail are shared by the worker thread and the main-thread
 * callbacks; they decide when the waits end and whether late replies are ignored.
 */
package com.lanmerix.soft.route_new.commonapp;

import android.content.Context;
import android.text.TextUtils;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.RouteUtil;
import com.lanmerix.soft.common.utils.loadingDialog.LoadingDialog;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiAdmin;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;
import com.lanmerix.soft.route_new.check.CallCheckBack;
import com.lanmerix.soft.route_new.net.NetWork;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

public class LoadDeviceMesgo {

    protected Disposable disposable;
    /**
     * Static, so every instance uses the context from the latest constructor call. It is held
     * weakly, so get() can return null once that context is collected.
     */
    private static WeakReference<Context> mContext;
    private ThreadIPCheckConn mThreadCheckConn = null;
    private CallCheckBack callFun;
    private LoadingDialog mLoadingDialog;
    /**
     * Set when loadData accepts an address and cleared by a reply handler of loadData or
     * loadDetail; the worker thread sleeps while it is true.
     */
    private boolean loadDataIng = false;
    /**
     * Set once loadDetail has reported a device; while it is true and reLoadDetail is false, later
     * replies and loadDetail calls are dropped.
     */
    private boolean isComplete = false;
    /**
     * Address loadData last handled; for new devices loadDetail compares the address the device
     * reports against it to decide whether to query again.
     */
    String oldIp;
    /**
     * Carries one more loadDetail round past the isComplete guard when a new device reports a
     * different address; loadDetail clears it on entry.
     */
    boolean reLoadDetail = false;
    /**
     * Gateway address found by the worker thread and used for both the http and the https try.
     */
    String strIp;

    public LoadDeviceMesgo(Context c) {
        mContext = new WeakReference<>(c);
    }

    /**
     * 程序启动后 开辟一个新线程检查所连接到的WIFI设备
     */
    public void StartCheck(CallCheckBack callFun) {
        this.callFun = callFun;
        // The thread is created only once per instance; StartCheck returns at once and results
        // arrive later through callFun.
        if (null == mThreadCheckConn)
            mThreadCheckConn = new ThreadIPCheckConn();

        mThreadCheckConn.start();
    }

    private synchronized void loadData(String scheme, String port, String strIP) {

        // A null address or one under three characters returns before loadDataIng is set, so the
        // worker's wait loop ends at once and the next step runs.
        if (strIP == null || strIP.length() < 3) return;

        loadDataIng = true;

        String baseUrl = scheme + "://" + strIP  + port + "/";

        final Context context = mContext.get();
        Observable<ResponseBody> ob = NetWork.getInstance().getDeviceApi(false, baseUrl).getData();
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody value) {

                        if (reLoadDetail == false && isComplete)
                            return;

                        String str = null;
                        try {
                            str = value.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadDataIng = false;
                            return;
                        }

                        LogUtil.e("retrofit", str + "-->");
                        System.out.println(str);
                        // The pattern is an escaped carriage return followed by a newline, so the
                        // body is cut at each CRLF pair.
                        String[] lines = str.split("\\" + "\r" + "\n");

                        // Fewer than three lines cannot fill the three leading settings, so this
                        // try ends here.
                        if (lines.length < 3) {
                            loadDataIng = false;
                            return;
                        }

                        // Short form of three or four lines: only the first three settings are
                        // read, and the new-device flag and scheme are left as they were.
                        if (lines != null && lines.length <= 4) {
                            WifiDeviceMeshgo wmesgo = new WifiDeviceMeshgo();
                            wmesgo.setLiveSetting(lines[0]);
                            wmesgo.setAppLogin(lines[1]);
                            wmesgo.setSetPwd(lines[2]);
                            DeviceManager.getInstance(context).setNewDeviceMeshgo(wmesgo);

                            // loadDataIng stays set here, so the worker keeps waiting until a
                            // loadDetail handler clears it.
                            try {
                                loadDetail(strIP);
                            } catch (Exception e) {
                                loadDataIng = false;
                                isComplete = false;
                                return;
                            }

                        } else if (lines != null && lines.length >= 10) {
                            WifiDeviceMeshgo wmesgo = new WifiDeviceMeshgo();
                            wmesgo.setLiveSetting(lines[0]);
                            wmesgo.setAppLogin(lines[1]);
                            wmesgo.setSetPwd(lines[2]);

                            // The version is the piece after the first = of the fourth line, e.g.
                            // ver=2 gives 2, or 1 when that line has no =.
                            String ver = "1";
                            String line = lines[3];
                            if (line.contains("=")) {
                                ver = line.split("=")[1];
                            }
                            wmesgo.setVer(ver);
                            //设置标识
                            if (ver.compareTo("2") >= 0) {
                                // The comparison is on strings, character by character, so 2 and 3
                                // mark a new device and 1 does not.
                                DeviceManager.getInstance(context).setNewDevice(true);
                            } else {
                                DeviceManager.getInstance(context).setNewDevice(false);
                            }
                            // Lines five to ten hold URLs; getUrl keeps what follows the first =.
                            wmesgo.setHomeUrl(getUrl(lines[4]));
                            wmesgo.setWizardUrl(getUrl(lines[5]));
                            wmesgo.setWifiUrl(getUrl(lines[6]));
                            wmesgo.setLedUrl(getUrl(lines[7]));
                            wmesgo.setStatusUrl(getUrl(lines[8]));
                            wmesgo.setSetUpUrl(getUrl(lines[9]));
                            if (lines.length >= 11) {
                                String initValue = lines[10];
                                wmesgo.setInitUrl(getUrl(initValue));
                            }

                            // The scheme comes from the thirteenth line, so it needs more than
                            // twelve lines, and the twelfth line is never read. A value starting
                            // with https selects https, anything else selects http; loadDetail and
                            // Loginer build base URLs from it.
                            if (lines.length > 12) {
                                String httpUrl = lines[12];
                                wmesgo.setHttpUrl(getUrl(httpUrl).startsWith("https") ? "https" : "http");
                            }
                            DeviceManager.getInstance(context).setNewDeviceMeshgo(wmesgo);

                                try {
                                    loadDetail(strIP);
                                } catch (Exception e) {
                                    loadDataIng = false;
                                    isComplete = false;
                                    return;
                                }

                        } else {
                            loadDataIng = false;
                        }
                        // Recorded even when the line count matched neither form. It is set before
                        // any loadDetail reply runs, because those replies are delivered on this
                        // same main thread after this handler returns.
                        oldIp = strIP;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag lets the worker thread move on to the https try or to
                        // the final failure report.
                        loadDataIng = false;
                    }

                    @Override
                    public void onComplete() {


                    }

                });

    }

    /**
     * Requests details for the liveSetting value stored by loadData. The scheme comes from the
     * stored httpUrl, and no port is given.
     */
    private synchronized void loadDetail(final String strIp) {


        if (reLoadDetail == false && isComplete)
            return;

        // The flag only needs to carry one call past the isComplete guard above, so it is consumed
        // here.
        reLoadDetail = false;

        final Context context = mContext.get();
        String http = DeviceManager.getInstance(context).getNewDeviceMeshgo().getHttpUrl();
        String baseUrl = http + "://" + strIp  + "/";

        Observable<ResponseBody> ob = NetWork.getInstance().getDeviceApi(false, baseUrl).getDetail(DeviceManager.getInstance(context).getNewDeviceMeshgo().getLiveSetting());
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody value) {

                        if (reLoadDetail == false && isComplete)
                            return;

                        // If reading the body fails, str stays null, dealData throws on it, and
                        // the catch below turns that into a failed try.
                        String str = null;
                        try {
                            str = value.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        LogUtil.e("retrofit", str + "----->");

                        WifiDeviceMeshgo wifiDeviceMeshgo = null;
                        try {
                            wifiDeviceMeshgo = dealData(str);
                        } catch (Exception e) {
                            loadDataIng = false;
                            isComplete = false;
                            return;
                        }

                        // Older devices finish on the first detail reply; success is reported only
                        // when dealData produced a record.
                        if (DeviceManager.getInstance(context).isNewDevice() == false) {

                            isComplete = true;
                            loadDataIng = false;
                            if (callFun != null) {
                                callFun.ShowStatus(wifiDeviceMeshgo != null, wifiDeviceMeshgo);
                            }

                            // disposable holds the latest subscription, which is this detail
                            // request.
                            if (!disposable.isDisposed()) {
                                disposable.dispose();
                            }

                        } else {

                            // For new devices, the address reported in the detail (wifi_ip) must
                            // be known to compare with oldIp; any missing piece ends the try
                            // without a report.
                            if (oldIp == null) {
                                loadDataIng = false;
                                return;
                            }
                            if (DeviceManager.getInstance(context).getNewDeviceMeshgo() == null) {
                                loadDataIng = false;
                                return;
                            }
                            if (DeviceManager.getInstance(context).getNewDeviceMeshgo().wifi_ip == null) {
                                loadDataIng = false;
                                return;
                            }

                            if (DeviceManager.getInstance(context).getNewDeviceMeshgo().wifi_ip.equals(oldIp) == false) {
                                oldIp = DeviceManager.getInstance(context).getNewDeviceMeshgo().wifi_ip;
                                reLoadDetail = true;
                                loadDetail(DeviceManager.getInstance(context).getNewDeviceMeshgo().wifi_ip);
                            } else {

                                isComplete = true;
                                loadDataIng = false;
                                if (callFun != null) {
                                    callFun.ShowStatus(wifiDeviceMeshgo != null, wifiDeviceMeshgo);
                                }

                                if (!disposable.isDisposed()) {
                                    disposable.dispose();
                                }

                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only clear the flag; the worker thread decides what happens next.
                        loadDataIng = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        loadDataIng = false;
                    }

                });

    }

    /**
     * Fills the record returned by DeviceManager from the detail reply and returns it. It returns
     * null when the reply has fewer than four lines, its first line is empty, or the first value
     * is empty.
     */
    private synchronized WifiDeviceMeshgo dealData(String str) {

        Context context = mContext.get();
        String[] lines = str.split("\\" + "\r" + "\n");

        if (lines != null && lines.length >= 4
                && lines[0] != null && lines[0].length() != 0) {

            String firstValue = "";

            // With a non-empty key, the value is the piece after the first =, e.g. status=ok gives
            // ok; a line without = or with an empty key, such as =ok, is used whole.
            String[] firstLineParts = lines[0].split("\\=");

            if (firstLineParts.length >= 2 && firstLineParts[0] != null && firstLineParts[0].length() > 0) {
                firstValue = firstLineParts[1];
            } else {
                firstValue = lines[0];
            }


            // Reached for example with a==b, whose second piece is empty.
            if (firstValue == null || firstValue.length() == 0) return null;

            WifiDeviceMeshgo wMesgo = DeviceManager.getInstance(context).getNewDeviceMeshgo();
            wMesgo.wif_ssid = new WifiAdmin(context).getWifiName();
            // The fourth line is taken whole as the device address; loadDetail compares it with
            // oldIp.
            wMesgo.wifi_ip = lines[3];

            if (lines != null && lines.length >= 7) {

                // The init flag is set only when the sixth line's value is exactly 10; the seventh
                // line's value is the MAC.
                String isinit = getValue(lines[5]);
                if (isinit.equals("10")) {
                    wMesgo.setInit(true);
                } else {
                    wMesgo.setInit(false);
                }

                wMesgo.setMac(getValue(lines[6]));
            }

            if (lines != null && lines.length >= 8) {

                // The eighth line is stored as it stands, without splitting at =.
                wMesgo.random = lines[7];
            }


            return wMesgo;

        } else {
            return null;
        }

    }

    /**
     * Returns everything after the first =, so later = signs stay in the URL, e.g. home=/a?b=c
     * gives /a?b=c. With no =, indexOf gives -1 and the whole string is returned.
     */
    private String getUrl(String in) {

        String ret = "";

        int fir_index = in.indexOf("=");
        ret = in.substring(fir_index + 1, in.length());

        return ret;
    }

    /**
     * Splits at every =, so only the piece between the first and second = is returned, e.g. mac=AA
     * gives AA and a=b=c gives b; input without = gives an empty string.
     */
    private String getValue(String in) {

        if (in.contains("=")) {
            return in.split("=")[1];
        } else {
            return "";
        }
    }

    // 开辟线程，检查SSID能否通讯。
    private class ThreadIPCheckConn extends Thread {

        public ThreadIPCheckConn() {
            super();
        }

        @Override
        public void run() {
            Context context = mContext.get();
            RouteUtil mRouteUtil = new RouteUtil(context);
            // The gateway lookup is tried a second time if the first result is empty. An exception
            // on the retry reports failure and leaves the address empty, so loadData returns at
            // once.
            LoadDeviceMesgo.this.strIp = mRouteUtil.GetMyGateWay();
            if (TextUtils.isEmpty(LoadDeviceMesgo.this.strIp)) {
                try {
                    LoadDeviceMesgo.this.strIp = mRouteUtil.GetMyGateWay();
                } catch (Exception ex) {
                    LoadDeviceMesgo.this.strIp = "";
                    if (callFun != null) {
                        callFun.ShowStatus(false,(WifiDeviceMeshgo)null);
                    }
                }
            }
            // loadData sets loadDataIng before it returns, so this loop waits for the asynchronous
            // replies.
            loadData("http", ":80", LoadDeviceMesgo.this.strIp);
            while (loadDataIng) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The https try on port 443 runs only if the http try did not finish discovery.
            if(!isComplete){
                loadData("https", ":443", LoadDeviceMesgo.this.strIp);
            }
           while (loadDataIng) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(!isComplete && callFun != null){
                // On the main thread, where loadDetail reports success, so callers may touch views.
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        callFun.ShowStatus(false,(WifiDeviceMeshgo)null);
                    }
                });
            }
        }
    }




}
