/*
 * Shared base for a device-list fragment: it reloads the device list through GetDeviceList, sorts
 * the devices by their liveness results, and builds a sectioned list for the adapter with a cloud
 * section followed by a one-row local section. It also imports shared devices from a scanned QR
 * code into the local database, shares a device as a QR image, and opens a device's cloud page
 * after login and a device-token request. Network callbacks send UI work through mHandler. The
 * doing flag lets only one guarded operation run at a time. myInitData must run before the other
 * methods, because it sets mContext and mHandler, which they dereference.
 */
package com.lanmerix.soft.route_new;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.Unbinder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanmerix.soft.common.BaseFragment;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.common.utils.db.MyDatabaseHelper;
import com.lanmerix.soft.common.utils.db.User;
import com.lanmerix.soft.common.utils.loadingDialog.ActionSheetDialog;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiAdmin;
import com.lanmerix.soft.common.utils.wifi.WifiConnect;
import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;
import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.LoginAddActivity;
import com.lanmerix.soft.route_new.Login.LoginerAuto;
import com.lanmerix.soft.route_new.bean.CheckDeviceLiveBean;
import com.lanmerix.soft.route_new.bean.DeviceEntity;
import com.lanmerix.soft.route_new.bean.GetDeviceTokenBean;
import com.lanmerix.soft.route_new.check.CallCheckBack;
import com.lanmerix.soft.route_new.check.ContentFromUrl;
import com.lanmerix.soft.route_new.check.DBRegisterDevice;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.GetDeviceToken;
import com.lanmerix.soft.route_new.commonapp.LoadDeviceMesgo;
import com.lanmerix.soft.route_new.socketCheck.CloudSetValue;
import com.lanmerix.soft.route_new.socketCheck.GetDeviceList;
import com.lanmerix.soft.route_new.utils.ActivityUtil;
import com.lanmerix.soft.route_new.utils.ClipboardUtils;
import com.lanmerix.soft.route_new.utils.CookieUtil;
import com.lanmerix.soft.route_new.utils.ImageUtils;
import com.lanmerix.soft.route_new.utils.MyCaptureActivity;
import com.lanmerix.soft.route_new.utils.QRCodeUtils;
import com.lanmerix.soft.route_new.utils.RecyclerViewUtils;
import com.lanmerix.soft.route_new.utils.Uuid;
import com.lanmerix.soft.route_new.utils.sectionAdapter.BaseEntityAdapter;
import com.lanmerix.soft.route_new.utils.sectionAdapter.BaseEntityHolder;
import com.lanmerix.soft.route_new.utils.sectionAdapter.entity.BaseEntity;
import com.lanmerix.soft.route_new.utils.view.EditPasswordDialog;
import com.lanmerix.soft.route_new.utils.view.SlidingDeleteView;
import com.lanmerix.soft.route_new.web.RefreshLayout;
import com.lanmerix.soft.route_new.web.WebActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout that Butter Knife binds, and they call the protected entry points
 * (setDatas, goScan, gotoCloudDevice, shareDevice, deleteDevice and others).
 */
public abstract class MainFragmentUtils extends BaseFragment {
    /**
     * Set in myInitData. Every mContext.get() call assumes the hosting activity is still alive.
     */
    protected WeakReference<Activity> mContext;

    protected BaseEntityAdapter adapter;
    /**
     * Liveness snapshot taken at the last successful list fetch. getDeviceStatus reads
     * deviceLives, so online checks reflect that moment, not the current state.
     */
    CheckDeviceLiveBean checkDeviceLiveBean;
    List<CheckDeviceLiveBean.ResultBean> deviceLives;
    BaseEntity baseEntity;

    @BindView(R.id.link_tv)
    TextView link_tv;
    @BindView(R.id.note_tv)
    TextView note_tv;
    @BindView(R.id.swipe_ly)
    RefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    XRecyclerView recyclerView;
    @BindView(R.id.nodeviceNote_rl)
    RelativeLayout nodeviceNote_rl;
    @BindView(R.id.nodeviceNote_ll)
    LinearLayout nodeviceNote_ll;
    @BindView(R.id.deviceList_ll)
    LinearLayout deviceList_ll;
    Unbinder unbinder;
    /**
     * Message codes that mHandler switches on. Senders use sendEmptyMessage or
     * ToastUtil.handToast.
     */
    final int handler_notifyDataSetChanged = 1;
    final int handler_tost = 2;
    final int handler_setNetStatus = 3;
    final int handler_chooseView = 4;
    Handler mHandler;
    /**
     * Created lazily and reused by loginerAuto, gotoCloudDevice and loadDevice. Each caller sets
     * the device type before calling login, so a type left by one caller never carries over.
     */
    LoginerAuto login;
    LoadDeviceMesgo loadDeviceMesgo;

    protected LinearLayoutManager layoutManager;

    /**
     * Must run before any other method here, because mContext and mHandler are dereferenced
     * everywhere. It also replaces the field-initialized jumpUtils with one bound to the current
     * activity.
     */
    protected void myInitData() {
        mContext = new WeakReference<>(getActivity());
        jumpUtils = new JumpUtils(getActivity());
        // A Handler built with no Looper argument is bound to the thread that calls myInitData, so
        // background callbacks get their adapter and view updates onto that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case handler_notifyDataSetChanged:
                        if (adapter != null) {
                            // Gives the adapter the current entityList reference. The list
                            // callback swaps in a new list instead of mutating the old one, so
                            // setData has to be called again each time.
                            adapter.setData(entityList);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case handler_tost:
                        if (isShowErr) {
                            // The message text is first parsed as an integer string resource id.
                            // If parsing fails, the text itself is toasted, so both resource ids
                            // and literal strings can be sent.
                            String strErr = msg.obj.toString();
                            try {
                                int res_id = Integer.parseInt(strErr);
                                ToastUtil.showLong(getActivity(), res_id);
                            } catch (Exception e) {
                                ToastUtil.showLong(getActivity(), strErr);
                            }
                        }
                        break;
                    case handler_setNetStatus:
                        setNetStatus();
                        break;
                    case handler_chooseView:
                        // Shows the list when the last fetch returned any devices, or when
                        // DeviceManager reports a detected router or mesh device. Otherwise it
                        // shows the no-device hint. A detected local device alone is enough to
                        // show the list.
                        if ((deviceInfos != null && deviceInfos.size() != 0) || DeviceManager.getInstance(mContext.get()).isbSuccessful() || DeviceManager.getInstance(mContext.get()).isbSuccessfulMeshgo())
                            chooseView(true);
                        else
                            chooseView(false);
                        break;
                }
            }
        };

    }

    /**
     * true-显示设备列表;false-显示无设备提示
     *
     * @param showDeviceList
     */
    protected void chooseView(boolean showDeviceList) {
        // Switches between the list container and the no-device hint. Exactly one of the two is
        // visible after each call.
        if (showDeviceList) {
            deviceList_ll.setVisibility(View.VISIBLE);
            nodeviceNote_rl.setVisibility(View.GONE);
        } else {
            nodeviceNote_rl.setVisibility(View.VISIBLE);
            deviceList_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Raw text of the last successful list-fetch result.
     */
    String strTemp;
    /**
     * Compared against the request and result codes in onActivityResult. RESULT_OK here is this
     * class's own value 9, not the framework constant.
     */
    final int REQUEST_CODE_SCAN = 0;
    final int RESULT_OK = 9;

    /**
     * Opens the QR capture screen with its bottom layout hidden. The scanned text comes back
     * through onActivityResult under REQUEST_CODE_SCAN.
     */
    protected void goScan() {
        Intent intent = new Intent(mContext.get(), MyCaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setShowbottomLayout(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SCAN:
                // The scanned text is read from the codedContent extra only when the result code
                // differs from this class's RESULT_OK and data is present. Any exception while
                // handling it is logged, not shown to the user.
                if (resultCode != RESULT_OK) {
                    if (data != null) {
                        try {
                            getShareData(data.getStringExtra("codedContent"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

        }
    }

    /**
     * Asks the user to confirm before importing. Both buttons overwrite the clipboard through
     * ClipboardUtils. Only Load clears scanDevicePassword and starts the download.
     */
    protected void getShareData(final String shareUrl) {
        new AlertDialog.Builder(mContext.get()).setTitle(R.string.New_device_detected).setPositiveButton(R.string.load, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                scanDevicePassword = "";
                getShareData_do(shareUrl);
                ClipboardUtils.getInstance(mContext.get()).copy(mContext.get(), "");
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ClipboardUtils.getInstance(mContext.get()).copy(mContext.get(), "");
                    }
                })
                .show();

    }

    private void getShareData_do(String shareUrl) {
        String key;
        // The key is whatever follows the "shared" marker plus one more character. For
        // "…/shared/abc", pos points at "shared", pos + 7 skips "shared/", and the key is "abc".
        // If the marker is missing, indexOf returns -1 and the key becomes everything from index
        // 6.
        int pos = shareUrl.indexOf("shared");
        key = shareUrl.substring(pos + 7);
        new ContentFromUrl(mContext.get(), new DataCallBack() {
            @Override
            public void onSuccess(Object result) {
                // The callback ignores its result argument and reads the stored response from
                // BaseApplication instead.
                String value = BaseApplication.getInstance().getResponseString();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(value);
                    String key = (String) jsonObject.get("key");
                    key.indexOf(Uuid.getUUid(mContext.get()));
                    // "value" holds a JSON-encoded array as a string, so it is parsed a second
                    // time before the device objects reach dealShareData. A JSONException here is
                    // only logged, with no toast.
                    value = (String) jsonObject.get("value");
                    JSONArray jsonArray = new JSONArray(value);
                    dealShareData(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String strErr) {
                ToastUtil.handToast(mHandler, handler_tost, "319", R.string.load_device_fail);
            }
        }, key, 1).check();
    }

    /**
     * Needs cloudDeviceInfosList to have been built by getDeviceEntity. For each shared device, an
     * existing row is deleted first, but only when its uuid appears in that in-memory list. Then a
     * new row is inserted. Rows inserted before a JSONException stay in the database; the final
     * setDatas is skipped and a failure toast is shown instead.
     */
    private void dealShareData(final JSONArray jsonArray) {
        try {
            MyDatabaseHelper myDatabaseHelper = MyDatabaseHelper.getInstance(mContext.get(), User.class);
            JSONObject jsonObject1 = new JSONObject();
            for (int j = 0; j < jsonArray.length(); j++) {
                jsonObject1 = jsonArray.getJSONObject(j);
                DeviceEntity.DeviceInfo deviceInfo;
                for (int i = 0; i < cloudDeviceInfosList.size(); i++) {
                    deviceInfo = cloudDeviceInfosList.get(i);
                    if (TextUtils.isEmpty(deviceInfo.uuid))
                        continue;
                    // compareTo returning 0 means exact string equality. The break stops after the
                    // first matching device, so at most one delete runs per shared entry.
                    if (deviceInfo.uuid.compareTo(jsonObject1.getString("device_uuid")) == 0) {
                        // escapeSql doubles single quotes, so a uuid containing ' cannot end the
                        // SQL string literal early.
                        String strSql = "delete from deviceList where uuid='" + escapeSql(deviceInfo.uuid) + "'";
                        myDatabaseHelper.execSQL(strSql);
                        break;
                    }
                }
                ContentValues cv = new ContentValues();

                // Maps the fields written by getshared to column names: device_uuid→uuid,
                // mac→mac_lan, device_name→deviceName, provision_key→mkey, provision_seed→seed,
                // pwd→password. State, icon id and icon visibility are fixed values.
                cv.put("uuid", jsonObject1.getString("device_uuid"));
                cv.put("mac_lan", jsonObject1.getString("mac"));
                cv.put("deviceName", jsonObject1.getString("device_name"));
                cv.put("mkey", jsonObject1.getString("provision_key"));
                cv.put("seed", jsonObject1.getString("provision_seed"));
                cv.put("password", jsonObject1.getString("pwd"));
                cv.put("state", "online");
                cv.put("iconId", 0);
                cv.put("showIcon", true);

                myDatabaseHelper.insertValues("deviceList", cv);
                // Flags that the stored cloud device list has new data to be saved.
                DBRegisterDevice.saveCloudDeviceList = true;//有新数据
            }
            // Runs one refresh after all inserts, not one per device.
            setDatas();
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.handToast(mHandler, handler_tost, "319", R.string.load_device_fail);
        }
    }

    /** login方法**/
    protected void loginerAuto() {
        if (checkDoing())
            return;
        if (login == null) {
            login = new LoginerAuto(mContext.get());
        }
        login.setDeviceType(NetworkConnectChangedReceiver.request_all);
        login.login(new Login.LoginState() {
            @Override
            public void loginSuccess(long elapsedMillis) {
                doing = false;
                setDatas();
            }

            @Override
            public void loginFail(String err) {
                doing = false;
                setDatas();
            }
        });
    }

    /**
     * 刷新设备列表和网络状态
     */
    protected void setDatas() {
        // checkDoing sets doing to true here. Only the GetDeviceList callbacks clear it, or the
        // 5-second reset thread if a later call finds it set.
        if (checkDoing())
            return;
        setGetDeviceList();
        getDeviceList.check();
        // Sets the network status immediately, then posts the same update so it runs again through
        // mHandler.
        setNetStatus();
        mHandler.sendEmptyMessage(handler_setNetStatus);
    }

    /**
     * Appends error detail only when isShowdetailErr is on (its default). For example, "timeout"
     * becomes "=timeout"; with the flag off, the result is an empty suffix.
     */
    protected String getErrMsg(String err) {
        if (isShowdetailErr) {
            return "=" + err;
        } else
            return "";
    }

    // 把单引号转义，用于拼接SQL字符串
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the fetcher and its callback once; every later setDatas reuses the same instance and
     * calls check on it.
     */
    private void setGetDeviceList() {
        if (getDeviceList == null) {
            getDeviceList = new GetDeviceList(getActivity(), new DataCallBack() {
                @Override
                public void onSuccess(Object result) {
                    strTemp = result.toString();
                    // doing is cleared first, so a refresh triggered by the UI updates below is
                    // not rejected.
                    doing = false;
                    mHandler.sendEmptyMessage(handler_chooseView);
                    deviceInfos = BaseApplication.getInstance().getDeviceInfoList();
                    checkDeviceLiveBean = BaseApplication.getInstance().getCheckDeviceLiveBean();
                    deviceLives = checkDeviceLiveBean == null ? null : checkDeviceLiveBean.getResult();
                    // A null or empty liveness list is treated the same: every device goes into
                    // the cloud section in fetch order, with no online/offline split.
                    if (deviceLives != null && deviceLives.size() != 0) {
                        entityList = getDeviceEntity(deviceInfos, deviceLives);
                    } else {
                        entityList = getDeviceEntity(deviceInfos, null);
                    }
                    mHandler.sendEmptyMessage(handler_notifyDataSetChanged);
                    refreshing = false;
                }

                @Override
                public void onError(String strErr) {
                    // Shows the raw error in the note bar and toasts it. If the error text
                    // contains "401", the hosting activity is finished.
                    setNote(strErr);
                    doing = false;
                    ToastUtil.handToast(mHandler, handler_tost, "853", mContext.get().getResources().getString(R.string.system_error) + getErrMsg(strErr));
                    if (strErr.indexOf("401") >= 0)
                        mContext.get().finish();
                }
            });
        }
    }

    /**
     * Written by getDeviceEntity and read right after by getLocalSection, so the local row's
     * description depends on the list just built.
     */
    boolean isNewWifi = false;
    boolean isBund = false;
    String mac_lan = "";
    String device_des = "";
    DeviceEntity deviceEntity;
    DeviceEntity.DeviceTile cloudDeviceTile;
    DeviceEntity.DeviceTile onDeviceTile;
    DeviceEntity.DeviceTile offDeviceTile;
    GetDeviceList getDeviceList;

    ArrayList<DeviceEntity.DeviceInfo> deviceInfos;
    ArrayList<DeviceEntity.DeviceInfo> offDeviceInfosList;
    ArrayList<DeviceEntity.DeviceInfo> onDeviceInfosList;
    ArrayList<DeviceEntity.DeviceInfo> cloudDeviceInfosList;

    BaseEntity.SectionEntity cloudSection;
    BaseEntity.SectionEntity offSection;
    BaseEntity.SectionEntity onSection;
    BaseEntity.SectionEntity localSection;

    /**
     * Finds the local device's MAC from DeviceManager: a router sets isBund, a mesh device does
     * not, and with neither the MAC is empty. Devices whose mac_lan matches are marked isLocal.
     * For example, with devices A, B and C and liveness a:"1", b:"0", online is [A], offline is
     * [B], C (no liveness entry) is dropped, and the cloud list is [A, B]. The result contains the
     * cloud section, then the local section.
     */
    private ArrayList<BaseEntity.SectionEntity> getDeviceEntity(ArrayList<DeviceEntity.DeviceInfo> deviceInfos, List<CheckDeviceLiveBean.ResultBean> deviceLives) {
        isNewWifi = true;//当前wifi不在设备列表里面
        mac_lan = "";
        if (DeviceManager.getInstance(mContext.get()).isbSuccessful()) {
            mac_lan = DeviceManager.getInstance(mContext.get()).getNewDevice().getMac_lan();
            device_des = mContext.get().getResources().getString(R.string.device_des_route);
            isBund = true;//绑定了路由器
        } else if (DeviceManager.getInstance(mContext.get()).isbSuccessfulMeshgo()) {//如果是Nmesh设备
            mac_lan = DeviceManager.getInstance(mContext.get()).getNewDeviceMeshgo().getMac();
            device_des = mContext.get().getResources().getString(R.string.device_des_meshgo);
            isBund = false;//没有绑定本地设备，只有单个Nmesh设备
        } else {
            mac_lan = "";
            device_des = mContext.get().getResources().getString(R.string.device_des_other);
            isBund = false;//没有绑定本地设备，只有单个其他设备
        }

        deviceEntity = new DeviceEntity();
        cloudDeviceTile = new DeviceEntity.DeviceTile(mContext.get().getResources().getString(R.string.cloudDevice), "云端的设备", 2);
        onDeviceTile = new DeviceEntity.DeviceTile(mContext.get().getResources().getString(R.string.online), "在线的设备", 2);
        offDeviceTile = new DeviceEntity.DeviceTile(mContext.get().getResources().getString(R.string.offline), "离线的设备", 2);

        cloudDeviceInfosList = new ArrayList<>();
        onDeviceInfosList = new ArrayList<>();
        offDeviceInfosList = new ArrayList<>();
        cloudDeviceInfosList.clear();

        if (deviceInfos != null)
            for (DeviceEntity.DeviceInfo deviceInfo : deviceInfos) {
                // A match here means the current network's device is already in the list, so the
                // local row will show the bound description rather than the unbound one.
                if (mac_lan.compareTo(deviceInfo.mac_lan) == 0) {
                    deviceInfo.isLocal = true;
                    isNewWifi = false;//当前wifi在设备列表里面
                }

                // Without liveness data, devices keep their fetch order and skip the
                // online/offline sort.
                if (deviceLives == null) {//没有在线状态
                    cloudDeviceInfosList.add(deviceInfo);
                    continue;
                }
                for (CheckDeviceLiveBean.ResultBean resultBean : deviceLives) {
                    if (deviceInfo.uuid.compareTo(resultBean.getUuid()) == 0) {
                        // Only status "1" counts as online; any other status value sorts the
                        // device as offline.
                        if (resultBean.getStatus().equals("1")) {
                            onDeviceInfosList.add(deviceInfo);
                        } else
                            offDeviceInfosList.add(deviceInfo);
                        break;
                    }
                }
            }

        // Online devices come before offline ones in the cloud section.
        cloudDeviceInfosList.addAll(onDeviceInfosList);
        cloudDeviceInfosList.addAll(offDeviceInfosList);
        if (cloudDeviceInfosList.size() == 0) {
            // An empty cloud section gets one placeholder row, so the section header always has a
            // row under it.
            cloudDeviceInfosList.add(getNoneDeviceInfo());
        }

        cloudSection = new BaseEntity.SectionEntity<>(cloudDeviceTile, cloudDeviceInfosList);
        onSection = new BaseEntity.SectionEntity<>(onDeviceTile, onDeviceInfosList);
        offSection = new BaseEntity.SectionEntity<>(offDeviceTile, offDeviceInfosList);
        baseEntity = deviceEntity.addSectionEntity(cloudSection);

        localSection = getLocalSection();
        if (localSection != null)
            baseEntity = baseEntity.addSectionEntity(localSection);
        return baseEntity.getAllSectionList();
    }

    /**
     * Placeholder row with type 0, carrying only the no-device description.
     */
    private DeviceEntity.DeviceInfo getNoneDeviceInfo() {
        DeviceEntity.DeviceInfo deviceInfo = new DeviceEntity.DeviceInfo();

        deviceInfo.device_des = mContext.get().getResources().getString(R.string.device_des_none);
        deviceInfo.type = 0;

        return deviceInfo;
    }

    /**
     * Builds a one-row section (tile type 1) for the currently connected device. When a router is
     * bound, the description shows whether that router is already in the cloud list (it depends on
     * isNewWifi from getDeviceEntity). The SSID becomes "unknown" when neither a router nor a mesh
     * device was detected. Apart from MAC and SSID, the constructor fields are fixed literals.
     */
    private BaseEntity.SectionEntity getLocalSection() {
        String localmanagement = mContext.get().getResources().getString(R.string.localmanagement);
        DeviceEntity.DeviceTile localDeviceTile = new DeviceEntity.DeviceTile(localmanagement, "当前连接设备", 1);
        List<DeviceEntity.DeviceInfo> localList = new ArrayList<>();
        if (isBund) {//绑定了路由器
            if (isNewWifi)//当前wifi不在设备列表里面
                device_des = mContext.get().getResources().getString(R.string.cloud_unbind);
            else//当前wifi在设备列表里面
                device_des = mContext.get().getResources().getString(R.string.cloud_binded);
        }
        mac_lan = mac_lan == null ? "" : mac_lan;
        String ssid = new WifiAdmin(mContext.get()).getWifiName();
        ssid = ssid == null ? "" : ssid;
        if (!DeviceManager.getInstance(mContext.get()).isbSuccessful() && !DeviceManager.getInstance(mContext.get()).isbSuccessfulMeshgo())
            ssid = "unknown";
        DeviceEntity.DeviceInfo deviceInfo = new DeviceEntity.DeviceInfo("uuid",
                mac_lan, ssid, "mkey",
                "seed", "password", "state",
                0, 1, false,
                "https", "language", 1);
        deviceInfo.device_des = device_des;
        localList.add(deviceInfo);
        return new BaseEntity.SectionEntity<>(localDeviceTile, localList);
    }

    /**
     * true 表示正在处理中
     */
    boolean doing = false;
    /**
     * When false, mHandler drops every toast message.
     */
    boolean isShowErr = true;

    /**
     * If idle, marks the fragment busy and returns false so the caller proceeds. If busy, returns
     * true and starts a thread that clears the flag after 5 seconds. For example, a second tap
     * during a fetch is rejected, and any call made more than 5 seconds later goes ahead even if
     * the first operation never finished.
     */
    protected boolean checkDoing() {
        if (doing) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    doing = false;
                }
            }).start();
            return true;
        } else {
            doing = true;
            return false;
        }
    }

    /**
     * Controls whether getErrMsg appends the raw error text to toasts.
     */
    boolean isShowdetailErr = true;
    String strLogTag = "MainFragment";

    /**
     * Hides the note bar when connected and shows the network-error text otherwise. Exceptions,
     * such as views not bound yet, are logged and ignored.
     */
    protected void setNetStatus() {//设置网络状态
        try {
            if (WifiConnect.getInstance().isNetworkConnected(mContext.get())) {
                note_tv.setVisibility(View.GONE);
            } else {
                setNote(R.string.network_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads make the note bar visible. One takes a string resource id, the other literal
     * text.
     */
    private void setNote(int strId) {
        note_tv.setText(strId);
        note_tv.setVisibility(View.VISIBLE);
    }

    private void setNote(String strNote) {
        note_tv.setText(strNote);
        note_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Sections shown by the adapter, replaced as a whole on each successful fetch. Index 0 is the
     * cloud section, which deleteDevice relies on.
     */
    ArrayList<BaseEntity.SectionEntity> entityList = new ArrayList<>();

    boolean isReady = false;
    /**
     * Built when the fragment is constructed. myInitData replaces it with one bound to the current
     * activity.
     */
    JumpUtils jumpUtils = new JumpUtils(getActivity());

    /**
     * 登录后获取设备token，打开设备的云端管理页面
     *
     * @param deviceInfo
     */
    protected void gotoCloudDevice(final DeviceEntity.DeviceInfo deviceInfo, final String devicePassword, boolean isNew) {
        Prefs.with(getContext()).write("devicePassword" + deviceInfo.uuid, devicePassword);
        if (checkDoing())
            return;
        showLoading();
        if (login == null)
            login = new LoginerAuto(mContext.get());
        login.setDeviceType(NetworkConnectChangedReceiver.request_none);
        login.login(new Login.LoginState() {
            @Override
            public void loginSuccess(long elapsedMillis) {
                new GetDeviceToken(mContext.get(), deviceInfo.uuid, new DataCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        dismissLoading();
                        doing = false;
                        // For a password entered through setDevicePassword, the new password is
                        // written to the row matching mac_lan and the list is refreshed. doing is
                        // already cleared, so setDatas is not rejected.
                        if (isNew) {
                            String strTemp = "update deviceList set password='" + escapeSql(devicePassword) + "' where mac_lan='" + escapeSql(deviceInfo.mac_lan) + "'";
                            MyDatabaseHelper myDatabaseHelper = MyDatabaseHelper.getInstance(mContext.get(), User.class);
                            myDatabaseHelper.execSQL(strTemp);
                            scanDevicePassword = devicePassword;
                            setDatas();//增加了数据库信息，需要修改显示界面上
                        }
                        // The page language comes from the app's language preference, not the
                        // system locale.
                        String locale = getLocale(mContext.get());
                        CookieUtil.getInstance(mContext.get()).setDeviceToken("https://cloudtest.example:7442");
                        Bundle bundle = new Bundle();
                        // A null deviceInfo gives "0" and a null https field gives "". Only "1"
                        // selects https; any other value gives http.
                        String https = (deviceInfo == null ? "0" : (deviceInfo.https == null ? "" : deviceInfo.https));
                        String urlPrefix = https.equals("1") ? "https" : "http";
                        String url;
                        // Without a cloudUI value the page path is /status; with cloudUI X it is
                        // /X/status. Both forms add the locale as a query parameter.
                        getDeviceTokenBean = BaseApplication.getInstance().getGetDeviceTokenBean();
                        if (TextUtils.isEmpty(getDeviceTokenBean.getAuthResult().getCloudUI()))
                            url = urlPrefix + "://ui.cloud.example:9088/status?locale=" + locale;
                        else
                            url = urlPrefix + "://ui.cloud.example:9088/" + getDeviceTokenBean.getAuthResult().getCloudUI() + "/status?locale=" + locale;

                        //获取设备名字，同步到列表
                        if (!TextUtils.isEmpty(getDeviceTokenBean.getAuthResult().getSSID())
                                && getDeviceTokenBean.getAuthResult().getSSID().compareTo(deviceInfo.deviceName) != 0) {
                            deviceInfo.deviceName = getDeviceTokenBean.getAuthResult().getSSID();
                            String strTemp = "update deviceList set deviceName='" + escapeSql(deviceInfo.deviceName) + "' where mac_lan='" + escapeSql(deviceInfo.mac_lan) + "'";
                            MyDatabaseHelper myDatabaseHelper = MyDatabaseHelper.getInstance(mContext.get(), User.class);
                            myDatabaseHelper.execSQL(strTemp);
                            DBRegisterDevice.saveCloudDeviceList = true;//有新数据
                            setDatas();
                        }

                        bundle.putString("url", url);
                        bundle.putString("title", deviceInfo.deviceName);
                        jumpUtils.startActivity(WebActivity.class, bundle);
                    }

                    @Override
                    public void onError(String strErr) {
                        dismissLoading();
                        ToastUtil.handToast(mHandler, handler_tost, "534", R.string.login_fail);
                        doing = false;
                        if (strErr.indexOf("401") >= 0) {
                            ToastUtil.handToast(mHandler, handler_tost, "539", R.string.input_new_pwd);

                            setDevicePassword(deviceInfo);
                        }
                    }
                }).check();
            }

            @Override
            public void loginFail(String err) {
                dismissLoading();
                // Login failure clears the loading dialog and the busy flag without opening
                // anything.
                ToastUtil.handToast(mHandler, handler_tost, "584", "onError=加载设备" + getErrMsg(err));
                doing = false;
            }
        });
    }

    /**
     * Asks for the device password. Confirm retries gotoCloudDevice with the entered text and
     * isNew true, so a successful retry also writes the password to the database. Cancel does
     * nothing.
     */
    protected void setDevicePassword(DeviceEntity.DeviceInfo deviceInfo) {
        EditPasswordDialog editDialog = new EditPasswordDialog(mContext.get());
        editDialog.builder().setMsg("")
                .setLable_visible(false)
                .setTitle(R.string.loginpwd_hint)
                .setPositiveButton(getResources().getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = editDialog.getMsg();
                        //写新的密码
                        //重新加载设备
                        gotoCloudDevice(deviceInfo, password, true);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * status holds the value from the last isOnlineDevice call. scanDevicePassword is cleared when
     * a shared import starts and is set after a new password succeeds.
     */
    String status;
    String scanDevicePassword;

    /**
     * Offline: shows the network error and returns false, leaving the database untouched. Online:
     * marks the cloud list for saving (static flag and Prefs), deletes the row by uuid, closes the
     * swipe view, removes the device from section 0 at once so the screen responds immediately,
     * then runs a full refresh.
     */
    protected boolean deleteDevice(DeviceEntity.DeviceInfo deviceInfo, BaseEntityHolder holder) {
        if (!WifiConnect.getInstance().isNetworkConnected(mContext.get())) {
            note_tv.setText(mContext.get().getResources().getString(R.string.network_error));
            note_tv.setVisibility(View.VISIBLE);
            return false;
        } else {
            DBRegisterDevice.saveCloudDeviceList = true;
            Prefs.with(mContext.get()).writeBoolean("param_saveCloudDeviceList", true);
            MyDatabaseHelper myDatabaseHelper = MyDatabaseHelper.getInstance(mContext.get(), User.class);
            String strTemp = "delete from deviceList where uuid='" + escapeSql(deviceInfo.uuid) + "'";
            myDatabaseHelper.execSQL(strTemp);

            ((SlidingDeleteView) holder.getView(R.id.slidingview)).setDeleteViewGone();
            entityList.get(0).getTagInfoList().remove(deviceInfo);
            adapter.notifyDataSetChanged();
            setDatas();
            return true;
        }
    }

    protected GetDeviceTokenBean getDeviceTokenBean;
    String devicePassword;
    ActivityUtil activityUtil;

    /**
     * 根据uuid判断设备是否在线
     *
     * @param uuid 设备uuid
     * @return true->在线
     */
    protected boolean isOnlineDevice(String uuid) {
        // Empty, "0" and "-1" mean not online; any other status, such as "1", counts as online.
        status = getDeviceStatus(uuid);
        if (TextUtils.isEmpty(status))
            return false;
        else if (status.equals("0") || status.equals("-1"))//状态离线为0，不在列表里为-1，其他情况是在线
            return false;
        else
            return true;
    }

    private String getDeviceStatus(String uuid) {
        if (TextUtils.isEmpty(uuid))
            return "-1";
        // Reads the field into a local variable so the null check and the loop use the same list,
        // even if a fetch callback replaces the field meanwhile.
        List<CheckDeviceLiveBean.ResultBean> deviceLives = this.deviceLives;
        if (deviceLives == null)
            return "-1";
        for (CheckDeviceLiveBean.ResultBean resultBean : deviceLives) {
            if (uuid.compareTo(resultBean.getUuid()) == 0) {
                return resultBean.getStatus();
            }
        }
        // "-1" covers three cases: an empty uuid, no liveness data, and a uuid missing from the
        // liveness results.
        return "-1";
    }

    /**
     * A repeated tap while busy gets a toast instead of starting a second request. On success, the
     * returned shared_url is turned into a QR bitmap and shown in an action sheet; tapping the
     * image shares it and toasts the sharing period.
     */
    protected void shareDevice(BaseEntityHolder holder, final DeviceEntity.DeviceInfo deviceInfo) {
        if (checkDoing()) {
            ToastUtil.handToast(mHandler, handler_tost, "613", R.string.repeatClick);
            return;
        }
        showLoading();
        CloudSetValue cloudSetValue = new CloudSetValue(mContext.get(), new DataCallBack() {
            @Override
            public void onSuccess(Object result) {
                ((SlidingDeleteView) holder.getView(R.id.slidingview)).setDeleteViewGone();
                String shared_url = null;
                try {
                    String data = BaseApplication.getInstance().getResponseString();
                    JSONObject jObject = new JSONObject(data);
                    JSONArray jsonArray = jObject.getJSONArray("cloudSetValue");
                    // Takes only the first element of the returned cloudSetValue array.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    shared_url = jsonObject.getString("shared_url");

                    String title = mContext.get().getResources().getString(R.string.ShareDevice) + deviceInfo.deviceName;
                    Bitmap bitmap = QRCodeUtils.getInstance().createQRCodeBitmap(shared_url);

                    ArrayList list = new ArrayList<Map<String, Object>>();
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("name", shared_url);
                    list.add(map1);
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("name", mContext.get().getResources().getString(R.string.copyAddress));
                    list.add(map2);
                    new ActionSheetDialog(mContext.get())
                            .builder()
                            .addSheetItem_img(0, bitmap, R.color.white, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    ImageUtils.getInstance(mContext.get()).shareImg(mContext.get(), bitmap);
                                    ToastUtil.handToast(mHandler, handler_tost, "685", R.string.ShareDevicePeriod);
                                }
                            }).setCancelable(true)
                            .setTitle(title)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the loading dialog and busy flag are cleared even
                // when parsing the response fails.
                dismissLoading();
                doing = false;
            }

            @Override
            public void onError(String strErr) {
                ToastUtil.handToast(mHandler, handler_tost, "622", "cloudsetValue onError" + getErrMsg(strErr));
                dismissLoading();
                doing = false;
            }
        });
        // Sends one entry: the key joins this app's UUID and the device MAC with "&", the value is
        // the device JSON from getshared, and sharing is switched on with a time limit of 15.
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            String key = Uuid.getUUid(mContext.get()) + "&" + deviceInfo.mac_lan;
            jsonObject.put("key", key);
            String valueString = getshared(deviceInfo);
            jsonObject.put("value", valueString);
            jsonObject.put("shared", 1);
            jsonObject.put("shared_timelimit", 15);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cloudSetValue.setJsonParam(jsonArray);
        cloudSetValue.check();
    }

    /**
     * Returns a one-element JSON array as a string. It holds the identity fields that
     * dealShareData reads on the receiving side (device_uuid, device_name, mac, provision_key,
     * provision_seed, pwd); the other fields are empty strings or fixed flags. pwd is empty, so no
     * password is put in the share.
     */
    private String getshared(DeviceEntity.DeviceInfo deviceInfo) {
        JSONArray jsonArray = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_key", "");
            jsonObject.put("device_name", deviceInfo.deviceName);
            jsonObject.put("device_uuid", deviceInfo.uuid);
            jsonObject.put("macLan", deviceInfo.mac_lan);
            jsonObject.put("deviceId", deviceInfo.mkey);
            jsonObject.put("service_code", "");
            jsonObject.put("user_key", "");
            jsonObject.put("accountID", "");
            jsonObject.put("isOnline", true);
            jsonObject.put("userName", "");
            jsonObject.put("imgUrl", "");
            jsonObject.put("pwd", "");
            jsonObject.put("provision_key", deviceInfo.mkey);
            jsonObject.put("provision_seed", deviceInfo.seed);
            jsonObject.put("mac", deviceInfo.mac_lan);

            jsonObject.put("isNewDevice", false);
            jsonObject.put("isLocal", false);
            jsonObject.put("isBind", false);
            jsonObject.put("isManagedDevice", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    /**
     * Saves the bitmap to the gallery, then broadcasts a media-scan request for the returned URI
     * so gallery apps can list the image.
     */
    private void saveImage(Bitmap bmp) {
        // 首先保存图片
        Uri uri = ImageUtils.getInstance(mContext.get()).saveImageToGallery(mContext.get(), bmp, "shared_url");
        mContext.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * If a mesh device is already detected, goes straight to the mesh login. Otherwise runs a mesh
     * check and stores its result in DeviceManager; the jump happens only when the check succeeds
     * with a non-null device. The WifiDevice overload of the callback does nothing.
     */
    protected void preLoginMeshgo() {
        if (DeviceManager.getInstance(mContext.get()).isbSuccessfulMeshgo())
            activityUtil.jumpToLoginMeshgo(strLogTag, null);
        else {
            if (loadDeviceMesgo == null)
                loadDeviceMesgo = new LoadDeviceMesgo(getActivity());
            loadDeviceMesgo.StartCheck(new CallCheckBack() {
                @Override
                public void ShowStatus(boolean b, WifiDeviceMeshgo wifiDeviceMeshgo) {
                    DeviceManager.getInstance(mContext.get()).setbSuccessfulMeshgo(b);
                    DeviceManager.getInstance(mContext.get()).setNewDeviceMeshgo(wifiDeviceMeshgo);
                    if (b && wifiDeviceMeshgo != null)
                        activityUtil.jumpToLoginMeshgo(strLogTag, null);
                }

                @Override
                public void ShowStatus(boolean b, WifiDevice deviceInfo) {
                }
            });
        }
    }

    /**
     * No busy check here. After login, a detected router goes to gotoLogin and a detected mesh
     * device goes to the second mesh login; with neither detected, nothing happens. On failure,
     * the error is toasted and the receiver's request type is reset to request_all.
     */
    protected void loadDevice() {
        if (login == null)
            login = new LoginerAuto(mContext.get());
        login.setDeviceType(NetworkConnectChangedReceiver.request_all);
        login.login(new Login.LoginState() {
            @Override
            public void loginSuccess(long elapsedMillis) {
                if (DeviceManager.getInstance(mContext.get()).isbSuccessful())
                    gotoLogin();
                else if (DeviceManager.getInstance(mContext.get()).isbSuccessfulMeshgo())
                    activityUtil.jumpToLoginMeshgo2(strLogTag, null);
            }

            @Override
            public void loginFail(String err) {
                ToastUtil.handToast(mHandler, handler_tost, "775", err);
                NetworkConnectChangedReceiver.request_type = NetworkConnectChangedReceiver.request_all;
            }
        });
    }

    /**
     * 获取设备语言-根据App语言设置
     */
    private String getLocale(Context context) {
        // "cn" maps to "zh-cn" and "tw" to "zh-tw". Any other value, including the default "en",
        // maps to "en-us".
        String strLangPhone = Prefs.with(context).getString("param_appLang", "en");
        String deviceLanguage;
        if (strLangPhone.compareTo("cn") == 0)
            deviceLanguage = "zh-cn";
        else if (strLangPhone.compareTo("tw") == 0)
            deviceLanguage = "zh-tw";
        else
            deviceLanguage = "en-us";
        return deviceLanguage;
    }

    private WifiDevice wifiDevice;

    /**
     * Dispatches on the router's user-init code. "10" and "11" each set the device-token cookie
     * for a setup page and open that page in WebActivity. "12" opens LoginAddActivity with
     * "newDevice". Any other code does nothing.
     */
    protected void gotoLogin() {
        wifiDevice = DeviceManager.getInstance(mContext.get()).getNewDevice();
        String isInitPassword = wifiDevice.getUserInit();
        Bundle bundle;
        if (isInitPassword.compareTo("10") == 0) {
            CookieUtil.getInstance(mContext.get()).setDeviceToken("http://ap.setup/sysinit.shtml");
            bundle = new Bundle();
            bundle.putString("url", "http://ap.setup/sysinit.shtml");
            bundle.putString("title", getResources().getString(R.string.webTitle));
            jumpUtils.startActivity(WebActivity.class, bundle);

        } else if (isInitPassword.compareTo("11") == 0) {
            CookieUtil.getInstance(mContext.get()).setDeviceToken("http://ap.setup/wizard.shtml");
            bundle = new Bundle();
            bundle.putString("url", "http://ap.setup/wizard.shtml");
            bundle.putString("title", getResources().getString(R.string.webTitle));
            jumpUtils.startActivity(WebActivity.class, bundle);
        } else if (isInitPassword.compareTo("12") == 0) {
            jumpUtils.startActivityWithString(LoginAddActivity.class, "newDevice");
        }
    }

    /**
     * Pull-to-refresh sets refreshing, reloads through setDatas (which may be rejected while busy)
     * and re-enables load-more. onCheck and onLoadMore do no work.
     */
    final RecyclerViewUtils.LoadingListener loadingListener = new RecyclerViewUtils.LoadingListener() {
        @Override
        public boolean onRefresh() {
            refreshing = true;
            setDatas();
            recyclerView.setLoadingMoreEnabled(true);
            return false;
        }

        @Override
        public void onCheck() {
        }

        @Override
        public boolean onLoadMore() {
            return false;
        }
    };

    /**
     * Starts true. Set again by a pull-to-refresh and cleared only by a successful list fetch.
     */
    private boolean refreshing = true;
}
