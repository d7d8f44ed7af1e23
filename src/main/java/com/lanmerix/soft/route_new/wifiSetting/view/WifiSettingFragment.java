/*
 * Shows the three-step Wi-Fi setup guide as a list under a SetHeaderView and keeps the second
 * step's network row in step with the phone's current Wi-Fi. initData builds the three SetModel
 * rows and the adapter. initView wires the list and the button, then paints the error state. The
 * base class's network callbacks repaint row index 1 through setNetReady or setNetError, and the
 * bottom button opens the system Wi-Fi settings.
 */
package com.lanmerix.soft.route_new.wifiSetting.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanmerix.soft.common.BaseFragment;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.NetworkUtil;
import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.common.utils.wifi.WifiAdmin;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.utils.adpater.RecyclerCommonAdapter;
import com.lanmerix.soft.route_new.utils.adpater.RecyclerViewHolder;
import com.lanmerix.soft.route_new.wifiSetting.model.SetModel;

import java.util.ArrayList;

public class WifiSettingFragment extends BaseFragment {
    @BindView(R.id.recycler_view)
    XRecyclerView recyclerView;
    @BindView(R.id.login_tv)
    RoundTextView loginTv;
    /**
     * Argument key under which newInstance stores the jump-to-login flag; initData reads it back
     * with false as the default.
     */
    private static final String NEED_DIMISS = "need_dimiss";
    private LinearLayoutManager manager;
    /**
     * Rows shown by the list, in fixed order; index 1 is the network step that setNetReady and
     * setNetError rewrite in place.
     */
    private ArrayList<SetModel> datas = new ArrayList<>();
    RecyclerCommonAdapter<SetModel> adapter;
    Unbinder unbinder;
    boolean mIsNeedJumpToLogin;

    public static WifiSettingFragment newInstance(boolean needJumpToLogin) {
        WifiSettingFragment fragment = new WifiSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(NEED_DIMISS, needJumpToLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The four connectivity callbacks collapse to two states: disconnect and failure show the
     * error icon, while connect and reconnect show the linked icon.
     */
    @Override
    public void unLinkNet() {
        setNetError();
    }

    @Override
    public void linkedNet() {
        setNetReady();
    }

    @Override
    public void reLinkNet() {
        setNetReady();
    }

    @Override
    public void linkFail() {
        setNetError();
    }

    /**
     * Rewrites row 1 with the current SSID and the linked icon, then redraws the whole list;
     * initData must already have filled datas and built adapter, or get(1) and
     * notifyDataSetChanged fail.
     */
    private void setNetReady() {
        WifiAdmin wifiAdmin = new WifiAdmin(getContext());
        SetModel setModel = datas.get(1);
        String wifiName = wifiAdmin.getWifiName();
        // A null or empty name, or one containing "No Connection", is replaced by the no_connect
        // string; for example, getWifiName returning "" shows that string instead of a blank
        // label.
        if (wifiName == null || wifiName.length() == 0 || wifiName.contains("No Connection")) {
            wifiName = getResources().getString(R.string.no_connect);
        }
        setModel.setNetName(wifiName);
        setModel.setNetId(R.mipmap.wifi_linked);
        adapter.notifyDataSetChanged();
        loginTv.setText(R.string.finish_setting);
    }

    /**
     * Works like setNetReady but uses the error icon, and it also shows no_connect whenever Wi-Fi
     * is switched off, whatever name getWifiName returned.
     */
    private void setNetError() {
        WifiAdmin wifiAdmin = new WifiAdmin(getContext());
        SetModel setModel = datas.get(1);
        String wifiName = wifiAdmin.getWifiName();
        if (wifiName == null || wifiName.length() == 0 || wifiName.contains("No Connection")) {
            wifiName = getResources().getString(R.string.no_connect);
        }
        if (!NetworkUtil.isWifiEnabled(getContext())) {
            wifiName = getResources().getString(R.string.no_connect);
        }
        setModel.setNetName(wifiName);
        setModel.setNetId(R.mipmap.wifi_icon_error);
        adapter.notifyDataSetChanged();
        loginTv.setText(R.string.finish_setting);
    }

    public WifiSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_wifi_setting;
    }

    /**
     * initData must run first, because the adapter set here and the rows that setNetError reads
     * both come from it.
     */
    @Override
    public void initView(View view) {
        unbinder = ButterKnife.bind(this, view);
        manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        SetHeaderView headerView = new SetHeaderView(getContext());
        // Added as an XRecyclerView header, so it sits above the three rows and is not one of the
        // adapter's items.
        recyclerView.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                setWifi();
            }
        });
        // The list starts in the error state until a connectivity callback reports a connection.
        setNetError();
    }

    /**
     * Opens the system Wi-Fi settings screen: from Honeycomb on through the standard settings
     * action, and below that by naming the settings app component directly.
     */
    private  void setWifi(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings","com.android.settings.wifi.WifiSettings");
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        // getArguments() is null if the fragment was not created through newInstance, so this line
        // depends on that factory.
        mIsNeedJumpToLogin = getArguments().getBoolean(NEED_DIMISS, false);
        SetModel setModel = new SetModel();
        setModel.setStepName(R.string.finish_step1);
        setModel.setSetImgId(R.mipmap.setting_icon);
        setModel.setTitle(R.string.finish_title1);
        setModel.setSubTitle(R.string.finish_content1);
        setModel.setShowNet(true);
        setModel.setShowLine(false);
        datas.add(setModel);

        // Only this row starts with a network icon and name (the no_connect text), which matches
        // the error state that initView then applies.
        SetModel setModel2 = new SetModel();
        setModel2.setStepName(R.string.finish_step2);
        setModel2.setNetId(R.mipmap.wifi_icon_error);
        setModel2.setSetImgId(R.mipmap.wifi_iflag);
        setModel2.setTitle(R.string.finish_title2);
        setModel2.setSubTitle(R.string.finish_content2);
        setModel2.setShowNet(true);
        setModel2.setNetName(getResources().getString(R.string.no_connect));
        setModel2.setShowLine(true);
        datas.add(setModel2);

        SetModel setModel3 = new SetModel();
        setModel3.setStepName(R.string.finish_step3);
        setModel3.setSetImgId(R.mipmap.logo_icon);
        setModel3.setTitle(R.string.finish_title3);
        setModel3.setSubTitle(R.string.finish_content3);
        setModel3.setShowNet(true);
        setModel3.setShowLine(true);
        datas.add(setModel3);
        // convert binds one SetModel to a recycled row and sets every field on each call, so a
        // recycled view never keeps another row's values.
        adapter = new RecyclerCommonAdapter<SetModel>(getContext(), R.layout.wifi_settingitem_layout, datas) {
            @Override
            public void convert(RecyclerViewHolder holder, SetModel setModel) {
                holder.setText(R.id.step_tv, setModel.getStepName());
                holder.setImageResource(R.id.set_iv, setModel.getSetImgId());
                holder.setText(R.id.title_tv, setModel.getTitle());
                holder.setText(R.id.titlesub_tv, setModel.getSubTitle());
                holder.setText(R.id.titlesub_tv, getResources().getString(setModel.getSubTitle()));
                holder.setText(R.id.net_name_tv, setModel.getNetName());
                holder.setImageResource(R.id.net_iv, setModel.getNetId());
                RelativeLayout rl = holder.getView(R.id.net_rl);
                // GONE rather than INVISIBLE, so hidden parts take no space in the row.
                rl.setVisibility(setModel.isShowNet() ? View.VISIBLE : View.GONE);
                TextView line = holder.getView(R.id.line_tv);
                line.setVisibility(setModel.isShowLine() ? View.VISIBLE : View.GONE);
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings so the fragment holds no views after its view is
        // destroyed.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e(getClass().getSimpleName()+"OnDestroy()", "-->");
    }

    private void jumpToLoginActivity() {
    }

}
