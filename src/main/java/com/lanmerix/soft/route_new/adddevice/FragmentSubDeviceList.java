/*
 * Lists the sub-devices defined for the device ID passed in the activity's data extra and reports
 * the chosen one to a SelectSubDeviceListener. onAttach reads the ID, initData loads the JSON
 * model through JsonUtil and makes one row per object in the array stored under that ID, and
 * initView attaches the adapter. When the listener is set, the first row is reported at once, and
 * a background thread waits for rows to appear before highlighting one. A tap reports its row and
 * repaints the row backgrounds so that only the tapped row is white.
 */
package com.lanmerix.soft.route_new.adddevice;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanmerix.soft.common.BaseFragment;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.adddevice.model.SubDeviceItem;
import com.lanmerix.soft.route_new.bean.DeviceBean;
import com.lanmerix.soft.route_new.bean.GetDevicesBean;
import com.lanmerix.soft.route_new.utils.JsonUtil;
import com.lanmerix.soft.route_new.utils.adpater.RecyclerCommonAdapter;
import com.lanmerix.soft.route_new.utils.adpater.RecyclerViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSubDeviceList extends BaseFragment {

    private static final String KEY = "key";
    @BindView(R.id.recycler_view)
    XRecyclerView recyclerView;
    RecyclerCommonAdapter<SubDeviceItem> adapter;
    Unbinder unbinder;
    Context context;
    private LinearLayoutManager manager;
    /**
     * Created with the fragment, so posts run on the thread that constructed it.
     */
    Handler mHandler = new Handler();
    private SelectSubDeviceListener listener;
    /**
     * Set in onAttach from the intent extra data and used as the key into the JSON model.
     */
    String deviceID;

    public void setListener(SelectSubDeviceListener listener){
        this.listener=listener;
        // With an empty list nothing is reported here and no highlight thread starts.
        if (datas.size() > 0){
            // Reports the first row's title, which equals its code, as the selected sub-device ID.
            listener.selectSubDevice(datas.get(0).getTitle());
            // Wait until the list has laid out its rows, then highlight the first item
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int childCount = recyclerView.getChildCount();
                    // Polls every 500 ms and does not stop until at least one child exists; an
                    // interrupt is printed and the polling goes on.
                    while (childCount == 0){

                        try {
                            Thread.sleep(500);
                            childCount = recyclerView.getChildCount();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // View changes are posted through mHandler rather than made on this worker
                    // thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any exception, such as there being fewer than two children, is
                                // only printed.
                                recyclerView.getChildAt(1).setBackgroundColor(Color.WHITE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private ArrayList<SubDeviceItem> datas = new ArrayList<>();


    /**
     * Not read back from the arguments by this class.
     */
    boolean isReady = false;

    public static FragmentSubDeviceList newInstance(boolean isReady) {
        Bundle args = new Bundle();
        args.putBoolean(KEY, isReady);
        FragmentSubDeviceList fragment = new FragmentSubDeviceList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_subdevice_list;
    }

    @Override
    public void initView(View view) {
        unbinder=ButterKnife.bind(this,view);
        manager=new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initData() {
        context=getContext();

        // Builds both the rows and the adapter from deviceID; setSubDeviceList appends to datas
        // without clearing it, so repeated calls duplicate rows.
        setSubDeviceList(deviceID);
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
        // Taken from the hosting activity's intent; a missing extra gives null.
        deviceID = getActivity().getIntent().getStringExtra("data");
        ToastUtil.showLong(context, deviceID);
    }

    public void setSubDeviceList(String deviceID){
        ToastUtil.showLong(getActivity(), deviceID);

        JsonUtil jsonUtil = new JsonUtil();
        JSONObject model = jsonUtil.getJson(context, "socket_newdevicemmodel");

        try {
            // Looks up the array stored under the device ID itself; a missing key throws
            // JSONException and leaves the list empty.
            JSONArray jsonArray = model.getJSONArray(deviceID);
            for (int i = 0; i < jsonArray.length(); i++) {
                String subDevice = jsonArray.getJSONObject(i).getString("subDevice");
                SubDeviceItem item = new SubDeviceItem();
                item.setTitle(subDevice);
                // Title and code both hold the subDevice string; the listener receives the title.
                item.setCode(subDevice);
                item.setImgId(R.mipmap.axg);
                item.setShowImg(false);
                datas.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created after parsing and wraps datas; initView must run after this for the list to show
        // it.
        adapter=new RecyclerCommonAdapter<SubDeviceItem>(getActivity(),R.layout.fragment_subdevicelist_item,datas) {
            @Override
            public void convert(final RecyclerViewHolder holder, final SubDeviceItem subDeviceItem) {
                holder.setText(R.id.title_tv,subDeviceItem.getTitle());
                ImageView view = holder.getView(R.id.device_iv);
                view.setVisibility(subDeviceItem.isShowImg()?View.VISIBLE:View.GONE);
                holder.setOnClickListener(R.id.item_rl, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Notifies first, then resets every attached row to gray and marks the
                        // tapped one white.
                        listener.selectSubDevice(subDeviceItem.getTitle());
                        int childCount = recyclerView.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            recyclerView.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.gray_bg));
                        }
                        holder.setBackgroundColor(R.id.item_rl, Color.WHITE);
                    }
                });

            }
        };
    }


    public JSONArray getNewDevice() {
        JSONArray jarray = new JSONArray();
        DeviceBean deviceBean = BaseApplication.getInstance().getDeviceBean();
        JSONObject juser = new JSONObject();

        // Same shape as the content fragment's helper, e.g. MAC AA:BB:CC:DD:EE:FF gives
        // WLINKGW_aabbccddeeff with one fixed code and name.
        String subDevice = "WLINKGW_" + deviceBean.getLanMacAddr().replace(":","").toLowerCase();
        try {
            juser.put("subDevice", subDevice);
            JSONArray jary = new JSONArray();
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
            // Uses the last four characters of the uuid, e.g. abcd1234 gives code 1234Content and
            // name 1234Name; a shorter uuid throws.
            String uuidTail = device_uuid.
                    substring(device_uuid.length()-4);
            try {
                juser.put("subDevice", b.getDevice_uuid());
                JSONArray jary = new JSONArray();
                for(int i=0;i<1;i++){
                    JSONObject juserx = new JSONObject();
                    juserx.put("code", uuidTail + "Content");//设备Id
                    juserx.put("name", uuidTail + "Name");//设备名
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
