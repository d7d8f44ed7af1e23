/*
 * Shows the user's devices in a sectioned list and handles taps, swipe-delete, sharing and the add
 * button. initData builds the adapter, whose convertHeader and convertDesc choose each row's
 * visibility, icon and click behaviour from the device type (0, 1 or other) and its online state.
 * initView then binds the views, attaches that adapter and starts the refresh paths, so initData
 * must run before initView. Data reloads through setDatas on first show, on reload, on pull-up
 * load and every 60 seconds from a background thread, which onDestroyView interrupts. Permission
 * results resume the pending camera scan or share.
 */
package com.lanmerix.soft.route_new;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.route_new.bean.DeviceEntity;
import com.lanmerix.soft.route_new.utils.ActivityUtil;
import com.lanmerix.soft.route_new.utils.ClipboardUtils;
import com.lanmerix.soft.route_new.utils.RecyclerViewUtils;
import com.lanmerix.soft.route_new.utils.sectionAdapter.BaseEntityAdapter;
import com.lanmerix.soft.route_new.utils.sectionAdapter.BaseEntityHolder;
import com.lanmerix.soft.route_new.utils.sectionAdapter.SectionedSpanSizeLookup;
import com.lanmerix.soft.route_new.utils.view.SlidingDeleteView;
import com.lanmerix.soft.route_new.web.RefreshLayout;

public class MainFragment extends MainFragmentUtils {

  /**
   * Holds the sliding view of the row most recently bound in convertDesc, so it refers to only one
   * row at a time.
   */
  SlidingDeleteView slidingview;
  /**
   * mDeviceInfo and mHolder keep the share target while storage permission is pending, so request
   * code 2 in onRequestPermissionsResult can finish the share.
   */
  DeviceEntity.DeviceInfo mDeviceInfo;
  BaseEntityHolder mHolder;
  /**
   * Background loop that calls setDatas every 60 seconds; started in initView and stopped in
   * onDestroyView.
   */
  Thread refreshThread;

 public static MainFragment newInstance(boolean param1) {
    MainFragment fragment = new MainFragment();
    Bundle args = new Bundle();
    args.putBoolean("key", param1);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int initLayout() {
    return R.layout.fragment_main;
  }

  /**
   * Losing the link, gaining it and failing to link all trigger the same automatic login attempt.
   */
  @Override
  public void unLinkNet() {
    loginerAuto();
  }

  @Override
  public void linkedNet() {
    loginerAuto();
  }

  @Override
  public void linkFail() {
    loginerAuto();
  }

  @Override
  public void reload() {
    setDatas();
  }


  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onAttachFragment(Fragment childFragment) {
    super.onAttachFragment(childFragment);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void reLinkNet() {
  }

  @Override
  public void changeappLanguage() {

  }

  @Override
  public void initView(View rootView) {
    // unbinder is kept so the bindings can be cleared later; recyclerView and the other views must
    // be bound before the layout code below uses them.
    unbinder = ButterKnife.bind(this, rootView);
    //给header定义个数
    adapter.setItemCountForSection(30);
    adapter.setUnfold(true);

    // One span per row; SectionedSpanSizeLookup lets the adapter decide the span of each header
    // and item.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
    gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, gridLayoutManager));
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setAdapter(adapter);
    // The first load runs here, before the load listener and the timer are set up.
    setDatas();
    initRecyclerViewRefresh();
    activityUtil = new ActivityUtil(mContext.get());
    ((BaseActivity) getActivity()).setRight(R.string.add);
    ((BaseActivity) getActivity()).tvRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Camera permission is requested with code 1; if it is already granted the scan starts at
        // once, otherwise onRequestPermissionsResult starts it once the user grants it.
        if (ContextCompat.checkSelfPermission(mContext.get(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(mContext.get(), new String[]{"android.permission.CAMERA"}, 1);
        } else {
          goScan();
        }
      }
    });


    link_tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The receiver reads this static the next time it logs in.
        NetworkConnectChangedReceiver.request_type = NetworkConnectChangedReceiver.request_route;
        ActivityUtil.getInstance(mContext.get()).setWifi(strLogTag);
      }
    });
    //启动一个60秒查询刷新的服务
    refreshThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The thread sleeps first, so the first timed refresh comes 60 seconds after start;
          // setDatas runs on this background thread, not the UI thread.
          while (true) {
            Thread.sleep(60000);
            setDatas();
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    });
    refreshThread.start();

    refreshLayout.setType(4);
    refreshLayout.setScrollUpChild(nodeviceNote_ll);
    refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
      @Override
      public void onLoad() {
        // Loading is marked finished as soon as setDatas returns, whether or not new data arrived.
        setDatas();
        refreshLayout.setLoading(false);
      }
    });

  }

  @Override
  public void initData() {
    myInitData();
    // Headers are DeviceTile sections and items are DeviceInfo rows; convertDesc indexes the same
    // entityList by section position.
    adapter = new BaseEntityAdapter<DeviceEntity.DeviceTile, DeviceEntity.DeviceInfo>(this.getContext(), entityList, R.layout.device_title_item, R.layout.device_desc_item) {
      @Override
      public void convertHeader(BaseEntityHolder holder, DeviceEntity.DeviceTile deviceTile) {

        holder.setText(R.id.tv_deviceStatus, deviceTile.deviceStatus);
        // Sections of type 1 get blue status text; every other type gets the default colour.
        if(deviceTile.type==1){
          holder.setTextColorRes(R.id.tv_deviceStatus, R.color.blue);
        }else {
          holder.setTextColorRes(R.id.tv_deviceStatus, R.color.text_default2);
        }

      }

      @Override
      public void convertDesc(BaseEntityHolder holder, DeviceEntity.DeviceInfo deviceInfo, final int sectionPosition, int childPosition) {
        slidingview =holder.getView(R.id.slidingview);
        RelativeLayout relativeLayout=holder.getView(R.id.lay_container);
        //得到控件的宽度
          int width = recyclerView.getWidth();
        relativeLayout.getLayoutParams().width=width;

        slidingview.setOnDeleteViewStateChangedListener(new SlidingDeleteView.OnDeleteViewStateChangedListener() {
          @Override
          public void onDownOrMove() {

          }

          @Override
          public void onVisibile() {

          }

          @Override
          public void onGone() {

          }
        });
        // Only the last child of a section gets the bottom_layer drawable: in a section of 3
        // devices, childPosition 2 gets it, and 0 and 1 get white.
        if (childPosition == entityList.get(sectionPosition).getTagInfoList().size() - 1) {
          holder.setBackgroundDrawable(R.id.slidingview, R.drawable.bottom_layer);
        } else {
          holder.setBackgroundColor(R.id.slidingview, R.color.white);
        }
        holder.setText(R.id.tv_deviceName, deviceInfo.deviceName);
        holder.setText(R.id.tv_uuid, deviceInfo.uuid);
        holder.setText(R.id.device_des, deviceInfo.device_des);
        holder.setText(R.id.tv_mac_lan, deviceInfo.mac_lan);
        // Holders are reused, so the spacers are reset to the non-local layout first, and the type
        // 1 branch flips them back.
        holder.setVisible(R.id.tv_marginTop_1, false);
        holder.setVisible(R.id.tv_marginTop_11, false);
        holder.setVisible(R.id.tv_marginTop_2, true);
        holder.setVisible(R.id.tv_marginTop_22, true);
        // The delete area is hidden on every bind, so a reused holder does not show the swiped
        // state of an earlier row.
        slidingview.setDeleteViewGone();
        if (deviceInfo.type == 0) {//未登录设备
          // Swipe-delete is disabled, and only the error text, filled from device_des, is shown.
          slidingview.setEnable(false);
          holder.setText(R.id.tv_error, deviceInfo.device_des);
          holder.setVisible(R.id.tv_error, true);
          holder.setVisible(R.id.tv_deviceName, false);
          holder.setVisible(R.id.device_iv, false);
          holder.setVisible(R.id.tv_uuid, false);
          holder.setVisible(R.id.tv_mac_lan, false);
          holder.setVisible(R.id.device_des, false);
          holder.setVisible(R.id.isOffLine, false);
          holder.setBackgroundColor(R.id.lay_container, R.color.transparent);
        } else {
          // The share button appears only for devices that isOnlineDevice reports as online.
          holder.setVisible(R.id.tv_share, isOnlineDevice(deviceInfo.uuid));
          holder.setVisible(R.id.tv_error, false);
          holder.setVisible(R.id.device_iv, true);
          holder.setVisible(R.id.tv_uuid, true);
          holder.setVisible(R.id.tv_deviceName, !TextUtils.isEmpty(deviceInfo.deviceName));
          holder.setVisible(R.id.device_des, false);
          if (deviceInfo.type == 1) {
            //本地设备
            slidingview.setEnable(false);
            holder.setImageDrawable(R.id.device_iv, mContext.get().getResources().getDrawable(R.mipmap.ic_device));
            // A name containing "unknown" switches the row to error-text mode showing device_des;
            // deviceName must be non-null here, or indexOf throws.
            if (deviceInfo.deviceName.indexOf("unknown") >= 0) {
              holder.setVisible(R.id.tv_deviceName, false);
              holder.setVisible(R.id.device_des, false);
              holder.setText(R.id.tv_error, deviceInfo.device_des);
              holder.setVisible(R.id.tv_error, true);
              holder.setVisible(R.id.device_iv, false);
            } else {
              holder.setVisible(R.id.device_des, true);
            }
            holder.setVisible(R.id.tv_marginTop_1, true);
            holder.setVisible(R.id.tv_marginTop_11, true);
            holder.setVisible(R.id.tv_marginTop_2, false);
            holder.setVisible(R.id.tv_marginTop_22, false);

            holder.setVisible(R.id.tv_mac_lan, !TextUtils.isEmpty(deviceInfo.mac_lan));
            holder.setVisible(R.id.tv_uuid, false);
            holder.setVisible(R.id.isOffLine, false);
          } else {
            // Cloud devices can be swiped to delete whether online or not; only the icon, the
            // offline badge and the background differ.
            if (isOnlineDevice(deviceInfo.uuid)) {
              slidingview.setEnable(true);
              //其他设备在线
              holder.setVisible(R.id.tv_mac_lan, false);
              holder.setVisible(R.id.isOffLine, false);
              holder.setImageDrawable(R.id.device_iv, mContext.get().getResources().getDrawable(R.mipmap.ic_cloud_online));
            } else {
              slidingview.setEnable(true);
              holder.setBackgroundColor(R.id.lay_container, R.color.transparent);
              holder.setVisible(R.id.tv_mac_lan, false);
              holder.setVisible(R.id.isOffLine, true);
              holder.setImageDrawable(R.id.device_iv, mContext.get().getResources().getDrawable(R.mipmap.ic_cloud_offline));
            }
          }

        }
        // Opens the login-add screen, passing this device's uuid in the bundle.
        holder.setOnClickListener(R.id.isLocal, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("uuid", deviceInfo.uuid);
            activityUtil.jumpToLoginAddActivity(strLogTag, bundle);
          }
        });
        holder.setOnClickListener(R.id.lay_container, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (deviceInfo.type == 0) {//未登录设备
              return;
            }
            if (deviceInfo.type == 1) {//本地设备
              if (!isNewWifi && isBund) {//已连接本机路由 但是是老版本固件
                preLoginMeshgo();
              } else if (DeviceManager.getInstance(mContext.get()).isbSuccessful()) {//可能是以下两种情况
                gotoLogin();
              } else if (DeviceManager.getInstance(mContext.get()).isbSuccessfulMeshgo()) {
                activityUtil.jumpToLoginMeshgo2(strLogTag, null);
              } else if (!isOnlineDevice(deviceInfo.uuid)) {
                ToastUtil.handToast(mHandler, handler_tost, "534", R.string.no_wifi_connection);
              } else {
                loadDevice();
              }

            } else {
              if (!isOnlineDevice(deviceInfo.uuid)) {//设备离线直接返回
                return;
              }
              // The password comes from the device, then from the scanned one, and the user is
              // asked only if both are empty.
              devicePassword = deviceInfo.password;
              if (TextUtils.isEmpty(devicePassword)) {
                devicePassword = scanDevicePassword;
              }
              if (TextUtils.isEmpty(devicePassword)) {
                setDevicePassword(deviceInfo);
              } else {
                gotoCloudDevice(deviceInfo, devicePassword, false);
              }
            }
          }
        });
        holder.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            try {
              // Any exception from deleting is caught and printed, so a failed delete leaves the
              // row unchanged.
              deleteDevice(deviceInfo, holder);
            }catch (Exception e){
              e.printStackTrace();
            }

          }
        });
        holder.setOnClickListener(R.id.tv_share, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            try {
              // Without storage permission the row and device are parked in mHolder and
              // mDeviceInfo and code 2 is requested; a second share tap before the user answers
              // overwrites them.
              if (ContextCompat.checkSelfPermission(mContext.get(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                mHolder = holder;
                mDeviceInfo = deviceInfo;
                ActivityCompat.requestPermissions(mContext.get(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
              } else {
                shareDevice(holder, deviceInfo);
              }
            }catch (Exception e){
              e.printStackTrace();
            }
          }
        });
      }

    };

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Ends the 60-second loop; without this the thread keeps calling setDatas after the view is
    // gone.
    refreshThread.interrupt();
  }

  private void initRecyclerViewRefresh() {
    RecyclerViewUtils recyclerViewUtils = new RecyclerViewUtils();
    recyclerViewUtils.setLoadingListener(recyclerView, loadingListener);
  }


  @Override
  public void onResume() {
    super.onResume();

    ((MainActivity)getActivity()).networkConnectChangedReceiver.setReadReceive(true);
    LogUtil.e(strLogTag, "=onResume");
    try {
      // Clipboard text that contains "7443/v1/shared" after index 0 is treated as a shared-device
      // link and passed to getShareData; any exception here is swallowed.
      String strShare = ClipboardUtils.getInstance(mContext.get()).getCopy(mContext.get());
      if (!TextUtils.isEmpty(strShare)) {
        if (strShare.indexOf("7443/v1/shared") > 0) {
          getShareData(strShare);
          ToastUtil.handToast(mHandler, handler_tost, "1136", R.string.New_device_detected);
        }
      }
    } catch (Exception e) {

    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Code 1 comes from the camera request in initView and code 2 from the storage request in the
    // share click; other codes are ignored.
    switch (requestCode) {
      case 1://意图返回请求码
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//表示给权限了
          goScan();
        }
        break;
      case 2:
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//表示给权限了
          // Uses the row and device parked when the permission was requested.
          shareDevice(mHolder,mDeviceInfo);
        }
        break;

    }
  }


}
