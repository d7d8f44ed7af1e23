/*
 * Shows the items of one selected sub-device in a two-column grid and opens the add-login screen
 * for a tapped item. setTextView, called from the hosting activity, puts the ID in a label and
 * refills the list from a JSON model loaded by JsonUtil. The entry under newDevice whose subDevice
 * matches the ID supplies the name and code pairs. Two helpers build arrays of the same shape, one
 * from the stored device's LAN MAC and one from the device list held by BaseApplication.
 */
package com.lanmerix.soft.route_new.adddevice;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanmerix.soft.common.BaseFragment;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.Login.LoginAddActivity;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.adddevice.model.SubDeviceContentItem;
import com.lanmerix.soft.route_new.bean.DeviceBean;
import com.lanmerix.soft.route_new.bean.GetDevicesBean;
import com.lanmerix.soft.route_new.utils.JsonUtil;
import com.lanmerix.soft.route_new.utils.adpater.RecyclerCommonAdapter;
import com.lanmerix.soft.route_new.utils.adpater.RecyclerViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSubDeviceContent extends BaseFragment  {

    /**
     * Argument key under which newInstance stores the ready flag.
     */
    private static final String KEY = "key";
    @BindView(R.id.recycler_view)
    XRecyclerView recyclerView;
    @BindView(R.id.subDevice_tv)
    TextView subDevice_tv;
    RecyclerCommonAdapter<SubDeviceContentItem> adapter;
    Unbinder unbinder;
    Context context;
    private GridLayoutManager manager;

    /**
     * Backing list given to the adapter; setSubDeviceContent clears and refills it in place, so
     * the adapter keeps the same reference.
     */
    private ArrayList<SubDeviceContentItem> datas = new ArrayList<>();


    boolean isReady = false;

    /**
     * Stores the flag only in the arguments bundle; the isReady field is not set from it here.
     */
    public static FragmentSubDeviceContent newInstance(boolean isReady) {
        Bundle args = new Bundle();
        args.putBoolean(KEY, isReady);
        FragmentSubDeviceContent fragment = new FragmentSubDeviceContent();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_subdevice_content;
    }

    @Override
    public void initView(View view) {
        unbinder=ButterKnife.bind(this,view);
        // Two spans per row; the second setOrientation call overrides the first, leaving a
        // vertical grid.
        manager=new GridLayoutManager(getActivity(),2);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // Attaches whatever adapter the field holds at this point, so initData must already have
        // run for the grid to show rows.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        adapter=new RecyclerCommonAdapter<SubDeviceContentItem>(getActivity(),R.layout.fragment_subdevice_content_item,datas) {
            @Override
            public void convert(RecyclerViewHolder holder, final SubDeviceContentItem subDeviceContentItem) {
                holder.setText(R.id.title_tv,subDeviceContentItem.getTitle());
                ImageView view = holder.getView(R.id.device_iv);
                view.setVisibility(subDeviceContentItem.isShowImg()?View.VISIBLE:View.GONE);
                view.setImageResource(subDeviceContentItem.getImgId());
                // Tapping a row shows the item's name as a toast and opens LoginAddActivity with
                // the item's code as its string extra.
                holder.setOnClickListener(R.id.item_rl, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtil.showLong(FragmentSubDeviceContent.this.context, subDeviceContentItem.getTitle());
                        new JumpUtils(getActivity()).startActivityWithString(LoginAddActivity.class, subDeviceContentItem.getCode());
                    }
                });
            }
        };
    }


    @Override
    public void linkedNet() {
    }

    @Override
    public void reLinkNet() {
    }

    @Override
    public void unLinkNet() {
    }

    @Override
    public void linkFail() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the toast and the JSON lookup, which use this context rather than
        // getActivity().
        this.context=context;
    }

    /**
     * Called through the activity's listener; it needs the views bound and the adapter built,
     * otherwise the label or adapter reference is null.
     */
    public void setTextView(String subDeviceId){
        subDevice_tv.setText(subDeviceId);
        setSubDeviceContent(subDeviceId);

    }

    public void setSubDeviceContent(String deviceID){
        // Cleared first so items from the previously selected sub-device never remain, even when
        // no entry matches.
        datas.clear();

        JsonUtil jsonUtil = new JsonUtil();
        JSONObject model = jsonUtil.getJson(context, "socket_newdevicemmodel");

        try {
            JSONArray jsonArray = model.getJSONArray("newDevice");
            // A null result leaves the list empty, and the adapter is still notified below.
            JSONObject entry = jsonUtil.findJSONArray(jsonArray, "subDevice", deviceID);

            if (entry != null){
                JSONArray contents = entry.getJSONArray("content");
                // Each content object must have code and name; a missing key throws, which ends
                // the loop but keeps the items already added.
                for (int n = 0; n < contents.length(); n ++){
                    JSONObject content = contents.getJSONObject(n);
                    String code = content.getString("code");
                    String name = content.getString("name");
                    SubDeviceContentItem item = new SubDeviceContentItem();
                    item.setTitle(name);
                    item.setCode(code);
                    item.setImgId(R.mipmap.appliance);
                    item.setShowImg(true);
                    datas.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the grid always reflects whatever datas holds.
        adapter.notifyDataSetChanged();
    }

    public JSONArray getNewDevice() {
        JSONArray jarray = new JSONArray();
        DeviceBean deviceBean = BaseApplication.getInstance().getDeviceBean();
        JSONObject juser = new JSONObject();

        // Drops the colons and lowercases the MAC, e.g. AA:BB:CC:DD:EE:FF gives
        // WLINKGW_aabbccddeeff.
        String subDevice = "WLINKGW_" + deviceBean.getLanMacAddr().replace(":","").toLowerCase();
        try {
            juser.put("subDevice", subDevice);
            JSONArray jary = new JSONArray();
            // Runs once, so content holds exactly one fixed code and name pair.
            for(int i=0;i<1;i++){
                JSONObject juserx = new JSONObject();
                juserx.put("code", "newCode");//设备Id
                juserx.put("name", "newName");//设备名
                jary.put(juserx);
            }
            juser.put("content", jary);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jarray.put(juser);
        return jarray;
    }

    public JSONArray getNewDeviceFromGET_DEVICES() {
        JSONArray jarray = new JSONArray();

        for (GetDevicesBean b: BaseApplication.getInstance().getGetDevicesBeans()){
            JSONObject juser = new JSONObject();
            String device_uuid = b.getDevice_uuid();
            // Takes the last four characters, e.g. uuid abcd1234 gives tail 1234 and name 1234电器;
            // a uuid shorter than four characters throws.
            String uuidTail = device_uuid.
                    substring(device_uuid.length()-4);
            try {
                juser.put("subDevice", b.getDevice_uuid());
                JSONArray jary = new JSONArray();
                for(int i=0;i<1;i++){
                    JSONObject juserx = new JSONObject();
                    juserx.put("code", "" + device_uuid);//设备Id
                    juserx.put("name", uuidTail + "电器");//设备名
                    jary.put(juserx);
                }
                juser.put("content", jary);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jarray.put(juser);
        }
        return jarray;

    }
}
