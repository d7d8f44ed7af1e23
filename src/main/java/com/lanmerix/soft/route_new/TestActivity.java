/*
 * Demo screen that fills a sectioned RecyclerView with hard-coded device data. It builds two
 * sections, the first with five online entries and the second with two offline entries. A
 * BaseEntityAdapter subclass binds each header's deviceStatus and each item's uuid into their
 * layouts. The list uses a one-column GridLayoutManager, and a SectionedSpanSizeLookup sizes
 * header and item rows from the adapter.
 */
package com.lanmerix.soft.route_new;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.bean.DeviceEntity;
import com.lanmerix.soft.route_new.utils.sectionAdapter.BaseEntityAdapter;
import com.lanmerix.soft.route_new.utils.sectionAdapter.BaseEntityHolder;
import com.lanmerix.soft.route_new.utils.sectionAdapter.SectionedSpanSizeLookup;
import com.lanmerix.soft.route_new.utils.sectionAdapter.entity.BaseEntity;

import java.util.ArrayList;

public class TestActivity extends AppCompatActivity {
  private RecyclerView mRecyclerView;
  private BaseEntityAdapter mAdapter;
  String logTag="TestActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test);
    initView();
  }

  private void initView() {

    mRecyclerView = findViewById(R.id.recyclerView);


    ArrayList<BaseEntity.SectionEntity> info=getDeviceEntity();
    // Headers use device_title_item and entries use device_desc_item, and the two type arguments
    // match the title and info objects built in getDeviceEntity.
    mAdapter = new BaseEntityAdapter<DeviceEntity.DeviceTile, DeviceEntity.DeviceInfo>(this, info, R.layout.device_title_item, R.layout.device_desc_item) {
      @Override
      public void convertHeader(BaseEntityHolder helper, DeviceEntity.DeviceTile item) {
        // Each bound object's toString is logged under logTag before its text is set, so every
        // rebind shows up in the log.
        String str=item.toString();
        LogUtil.i(logTag,str);
        helper.setText(R.id.tv_deviceStatus, item.deviceStatus);
      }

      @Override
      public void convertDesc(BaseEntityHolder helper, DeviceEntity.DeviceInfo item, int sectionPos, int descPosOfSection) {
        String str=item.toString();
        LogUtil.i(logTag,str);
        helper.setText(R.id.tv_uuid,item.uuid);
      }
    };

    mAdapter.setItemCountForSection(3);//设置每组item数
    // Set before the adapter is attached, so the first layout already uses the section size and
    // the collapsed state.
    mAdapter.setUnfold(false);//设置默认是否展开内容

    // With a span count of 1 every header and every item fills a whole row, whatever size the
    // lookup returns.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
    // 设置头视图和项视图的占比
    gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(mAdapter, gridLayoutManager));


    mRecyclerView.setLayoutManager(gridLayoutManager);
    mRecyclerView.setAdapter(mAdapter);
  }

  private ArrayList<BaseEntity.SectionEntity> getDeviceEntity() {
    //构造数据
    DeviceEntity deviceEntity=new DeviceEntity();

    DeviceEntity.DeviceTile deviceTile1=new DeviceEntity.DeviceTile("在线","在线的设备",2);
    ArrayList<DeviceEntity.DeviceInfo> deviceList=new ArrayList<>();
    // Five identical entries are added, so all rows in the online section show the same uuid.
    for(int i=0;i<5;i++) {
      deviceList.add(new DeviceEntity.DeviceInfo(
              "WLINKGW_803f5d400040",
              "mac_lan",
              "deviceName",
              "key",
              "seed",
              "password",
              "on line",
              0,
              1,
              false,
              "https",
              "language",
              2));
    }
    BaseEntity.SectionEntity sc=new BaseEntity.SectionEntity(deviceTile1,deviceList);
    deviceEntity.getAllSectionList().add(sc);

    DeviceEntity.DeviceTile deviceTile2=new DeviceEntity.DeviceTile("离线","离线的设备",2);
    // A fresh list means the offline entries cannot reach the list already given to the first
    // section.
    deviceList=new ArrayList<>();
    for(int i=0;i<2;i++) {
      deviceList.add(new DeviceEntity.DeviceInfo(
              "WLINKGW_803f5d400055",
              "mac_lan",
              "deviceName",
              "key",
              "seed",
              "password",
              "off line",
              0,
              1,
              false,
              "https",
              "language",
              2));
    }
    sc=new BaseEntity.SectionEntity(deviceTile2,deviceList);
    deviceEntity.getAllSectionList().add(sc);

    // Sections come back in the order they were added, with online before offline.
    return deviceEntity.getAllSectionList();
  }
}
