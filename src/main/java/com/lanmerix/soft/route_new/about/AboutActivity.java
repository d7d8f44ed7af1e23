/*
 * Shows an about screen with the app's version name under an empty title and a vertical list of
 * two buttons. initData builds the button items and the adapter. initView binds the views,
 * attaches that adapter and routes clicks by position: position 0 opens the product wizard and
 * position 1 opens a web page for the global network test. The version text comes from the package
 * manager.
 */
package com.lanmerix.soft.route_new.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.utils.adpater.OnItemClickListener;
import com.lanmerix.soft.route_new.utils.adpater.RecyclerCommonAdapter;
import com.lanmerix.soft.route_new.utils.adpater.RecyclerViewHolder;
import com.lanmerix.soft.route_new.utils.view.ButtonItem;
import com.lanmerix.soft.route_new.web.WebActivity;
import com.lanmerix.soft.route_new.wizard.SelectProductController;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Built in initData and attached to the list in initView; the click listener is set on this
     * same instance.
     */
    RecyclerCommonAdapter<ButtonItem> adapter;
    @BindView(R.id.version_tv)
    TextView versionTv;
    JumpUtils jumpUtils;
    private ArrayList<ButtonItem> items = new ArrayList<>();
    BaseApplication application;
    Disposable disposable;

    @Override
    public int initLayout() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        //初始化Views
        ButterKnife.bind(this);

        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                // Positions follow the insertion order in initData, so reordering the items there
                // must be matched here; other positions do nothing.
                switch (position) {
                    case 0:
                        //向导
                        jumpUtils.startActivityClear(SelectProductController.class);
                        break;
                    case 1:
                        //全球网络测试
                        networkTest();
                        break;
                    default:

                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, int position) {
                return false;
            }
        });


        setTitle("");
        // Appends the version name to the localized prefix; if the package lookup fails, the
        // prefix is shown alone.
        versionTv.setText(getResources().getText(R.string.version)+getVersionName(this));

    }

    @Override
    public void initData() {
        jumpUtils=new JumpUtils(AboutActivity.this);
        application= (BaseApplication) getApplicationContext();

        // Item order defines the click positions: the wizard is 0 and the network test is 1.
        ButtonItem item=new ButtonItem();
        item.setTitleId(R.string.wizard);
        item.setImgId(R.mipmap.wizard_set);
        items.add(item);

        ButtonItem item2=new ButtonItem();
        item2.setTitleId(R.string.menu_nettest_global);
        item2.setImgId(R.mipmap.nettest_icon);
        items.add(item2);

        // Each row shows the item's string resource and icon, both stored as resource IDs.
        adapter=new RecyclerCommonAdapter<ButtonItem>(AboutActivity.this,R.layout.about_item_layout,items) {
            @Override
            public void convert(RecyclerViewHolder holder, ButtonItem buttonItem) {
                holder.setText(R.id.set_tv,buttonItem.getTitleId());
                holder.setImageResource(R.id.set_iv,buttonItem.getImgId());
            }
        };
    }

    /**
     *全球网络测试
     */
    private void networkTest() {
        // Uses a fresh JumpUtils rather than the field, and passes the page address, a title and a
        // footnote to WebActivity under the keys url, title and footNote.
        JumpUtils jumpUtils=new JumpUtils(AboutActivity.this);
        Bundle mBundle=new Bundle();
        mBundle.putString("url","http://speedtest.example/");
        mBundle.putString("title",getResources().getString(R.string.menu_nettest_global));
        mBundle.putString("footNote",getResources().getString(R.string.nettest_note));
        jumpUtils.startActivity(WebActivity.class,mBundle);
    }

    /**
     * [获取应用程序版本名称信息]
     *
     * @param context
     * @return 当前应用的版本名称
     */
    private String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        // Stays empty when the package is not found, so the caller then shows only the prefix.
        String versionName = "";
        try {
            // Flag 0 asks only for the basic package info; versionName comes from the app's
            // manifest.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


}
