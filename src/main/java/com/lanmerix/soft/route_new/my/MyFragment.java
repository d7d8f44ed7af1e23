/*
 * Builds a profile screen: a list with an inflated header row, filled by MyAdapter with items from
 * ItemDataManager. onCreate prepares the navigation helper and the adapter, reads any argument,
 * then starts a GetUserInfo check with the account id and type kept by UserInfo. onCreateView
 * inflates the layout only once and keeps it in rootView. On later calls it detaches that same
 * view from its old parent and returns it again. Taps on list rows open SettingActivity, and a tap
 * on the header avatar opens AccountActivity.
 */
package com.lanmerix.soft.route_new.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.common.utils.view.CircleImageView;
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.GetUserBean;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.GetUserInfo;
import com.lanmerix.soft.route_new.utils.ItemDataManager;
import com.lanmerix.soft.route_new.utils.UserInfo;

public class MyFragment extends Fragment {

    /**
     * Inflated once and reused by every later onCreateView call, so the list and its header keep
     * their state when the fragment's view is rebuilt.
     */
    View rootView;

    ListView listview;

    MyAdapter adapter ;
    JumpUtils jumpUtils;


    View headerView;
    ItemDataManager itemDataManager;

    private CircleImageView head_img_imv;
    private TextView head_img_tv;
    UserInfo userInfo;
    /**
     * Key under which newInstance stores param1 and onCreate reads it back into mParam1.
     */
    private static final String ARG_PARAM1 = "param1";


    private String mParam1;



    public MyFragment() {
        // Required empty public constructor
    }

    /**
     * Only param1 goes into the bundle; passing it through setArguments lets the value survive the
     * system recreating the fragment through the empty constructor.
     */
    public static MyFragment newInstance(String param1, String param2) {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jumpUtils = new JumpUtils(getActivity());
        itemDataManager = new ItemDataManager();
        // The adapter is built before any view exists because initViews attaches it to the list
        // during the first onCreateView.
        adapter = new MyAdapter(getActivity(),itemDataManager.getDataItems(getActivity()), R.layout.my_list_item_layout);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
        getUser();
    }

    /**
     * Also sets the userInfo field that the avatar click listener reads later, so it has to run in
     * onCreate before any view is clickable.
     */
    private void getUser(){
        userInfo = new UserInfo(getContext());
        String accountID = userInfo.getAccountId();
        String type = userInfo.getAccountType();
        GetUserInfo getUserInfo = new GetUserInfo(getContext(), new DataCallBack<GetUserBean>() {
            @Override
            public void onSuccess(GetUserBean obj) {
            }

            @Override
            public void onError(String errMsg) {

            }
        },accountID,type);
        // Any exception thrown by check is shown as a long toast with its message, so it does not
        // escape onCreate.
        try {
            getUserInfo.check();
        } catch (Exception e) {
            ToastUtil.showLong(getActivity(), e.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A View can have only one parent, so a reused rootView must be removed from its old
        // container first; returning it still attached would make the new container fail when
        // adding it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {

            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.sliding_menu_layout, null);
            initViews();

        }
        return rootView;
    }

    private void jumpToMyAccount() {
        jumpUtils.startActivity(AccountActivity.class);
    }

    /**
     * Finishes the host activity after starting login, so Back does not return to this screen.
     */
    private void jumpToLogin() {
        jumpUtils.startActivity(LoginEmailActivity.class);
        getActivity().finish();
    }

    private void initViews(){
        listview = rootView.findViewById(R.id.zoom_headerPicListView);
        headerView  =  LayoutInflater.from(getActivity()).inflate(R.layout.header_list_layout, null);
        // The header takes list position 0, which is why the click handler subtracts one from
        // every position.
        listview.addHeaderView(headerView);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                switch (position-1){
                    // After the shift, adapter rows 0 and 1 both open SettingActivity. A tap on
                    // the header gives -1 and falls through to default, which does nothing.
                    case 0:{
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        startActivity(intent);
                    }
                    break;

                    case 1:{
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        startActivity(intent);
                    }
                    break;

                    default:
                        break;
                }
            }
        });
        head_img_imv = headerView.findViewById(R.id.login_iv);
        head_img_tv = headerView.findViewById(R.id.login_name_tv);
        // userInfo was set by getUser in onCreate, so it is not null when this listener fires.
        head_img_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = userInfo.getAccountType();
                jumpToMyAccount();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
