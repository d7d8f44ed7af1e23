/*
 * Shows a settings-style list with rows for two network tests, the app language, cache clearing,
 * an About page and the system permission page. initView binds the ListView and creates a
 * CommonAdapter over the shared datas list. initData waits one second on a background thread, then
 * fills datas on the main thread through setData and refreshes the adapter. Each row's click is
 * routed by the string resource id kept in ItemDto.nameID, so setData and the click switch must
 * use the same ids. The chosen language is stored under the preference key param_appLang as a
 * short code that getAppLang derives from a position in the sp_appLang array.
 */
package com.lanmerix.soft.route_new.my;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanmerix.soft.common.BaseFragment;
import com.lanmerix.soft.common.MessageEvent;
import com.lanmerix.soft.common.utils.CommAdapter.BaseViewHolder;
import com.lanmerix.soft.common.utils.CommAdapter.CommonAdapter;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.common.utils.loadingDialog.ActionSheetDialog;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.about.AboutActivity;
import com.lanmerix.soft.route_new.bean.ItemDto;
import com.lanmerix.soft.route_new.utils.DataCleanManager;
import com.lanmerix.soft.route_new.utils.UserInfo;
import com.lanmerix.soft.route_new.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MydoFragment extends BaseFragment {


    @BindView(R.id.list_view)
    ListView listView;

    Unbinder unbinder;

    CommonAdapter<ItemDto> adapter;
    /**
     * Shared by the adapter and setData. setData clears and refills this list in place, so the
     * adapter keeps pointing at the same list object and notifyDataSetChanged is enough to show
     * the new rows.
     */
    List<ItemDto> datas = new ArrayList<>();
    /**
     * Assigned from getActivity() in initData. The adapter, the dialogs, Prefs, DataCleanManager
     * and JumpUtils all use it.
     */
    Context context;
    View headerView;
    UserInfo userInfo;

    String strLogTag="MydoFragment";

    @Override
    public void initView(View v) {

        unbinder = ButterKnife.bind(this, v);
        adapter = new CommonAdapter<ItemDto>(context,datas,R.layout.mydo_item_layout) {
            @Override
            public void convert(BaseViewHolder helper, final ItemDto item) {
                helper.setText(R.id.title_tv,item.getName());
                helper.setImageResource(R.id.image_iv,item.getImagID());
                helper.setText(R.id.hint_tv,item.getHint());
                // Hides the divider under the last row only. Both branches set visibility because
                // row views are recycled and would otherwise keep the setting from an earlier row.
                if (helper.getPosition()==datas.size()-1){
                    helper.setVisible(R.id.divider_line,false);
                }else{
                    helper.setVisible(R.id.divider_line,true);
                }

                // Both cases are set explicitly for the same recycling reason.
                if (item.isDis_ic_right()){
                    helper.setVisible(R.id.ic_right,true);
                }else{
                    helper.setVisible(R.id.ic_right,false);
                }

                String hint = item.getHint();

                // Title of the language action sheet: the choose string followed by the row's
                // name.
                String chooseTitle =  getResources().getString(R.string.choose)+item.getName();
                String title = item.getName();

                // Only the language row gets the spinner setup, and its hint is replaced by the
                // display name of the stored language code.
                if (item.getNameID() == R.string.menu_language){
                    Locale mLocale = getSystemLocale();
                    String sysLang = mLocale.getLanguage().toLowerCase();
                    // When no choice is stored, the lowercase system language is used instead. For
                    // example, a German system gives de, and getLangDes then matches position 4.
                    String nowLang = Prefs.with(context).getString("param_appLang",sysLang);

                    ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item);
                    String[] languages = getResources().getStringArray(R.array.sp_appLang);
                    for (int i = 0; i < languages.length; i++) {
                        arr_adapter.add(languages[i]);
                    }

                    // getLangDes returns an empty string when no position maps to nowLang, which
                    // leaves the hint blank.
                    String des = getLangDes(nowLang);
                    helper.setText(R.id.hint_tv,des);
                    helper.setSpinnerAdapter(R.id.list_sp,arr_adapter);

                    // A spinner selection only writes the new code. Unlike the action sheet, it
                    // neither clears the cache nor posts a language event.
                    helper.setOnItemSelectedListener(R.id.list_sp, new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String newLang = getAppLang(position);
                            Prefs.with(context).write("param_appLang", newLang);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(View v) {
                        // Dispatch uses the row's nameID from setData rather than its list
                        // position, so reordering rows in setData does not change what a tap does.
                        switch (item.getNameID()) {
                            case R.string.menu_nettest_global: {
                                networkTest_global();
                            }
                            break;

                            case R.string.menu_nettest_asia: {
                                networkTest_Asia();
                            }
                            break;
                            case R.string.menu_language: {

                                String[] languages = getResources().getStringArray(R.array.sp_appLang);
                                // Builds one map per sp_appLang entry under the key name, the form
                                // addSheetItem takes.
                                ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                                for (int i = 0; i < languages.length; i++) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("name", languages[i]);
                                    list.add(map);
                                }

                                new ActionSheetDialog(context)
                                        .builder()
                                        .addSheetItem(list, ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // The sheet's which is shifted down by one to index
                                                // sp_appLang and getAppLang. For example, which 2
                                                // gives index 1, which shows languages[1] and stores
                                                // en.
                                                int index = which - 1;
                                                // The empty default can never equal a code from
                                                // getAppLang, so the first choice ever made always
                                                // counts as a change.
                                                String oldLang =Prefs.with(context).getString("param_appLang", "");
                                                String[] languages = getResources().getStringArray(R.array.sp_appLang);
                                                helper.setText(R.id.hint_tv, languages[index]);
                                                String newLang = getAppLang(index);
                                                Prefs.with(context).write("param_appLang", newLang);
                                                // The cache is cleared and CHANGEAPPLANGUAGE is posted
                                                // only when the stored code actually changes.
                                                if (oldLang.compareTo(newLang) !=0){
                                                    DataCleanManager.clearAllCache(context);
                                                    EventBus.getDefault().post(new MessageEvent(MessageEvent.CHANGEAPPLANGUAGE));
                                                }

                                            }
                                        })
                                        .setCancelable(true)
                                        .setTitle(chooseTitle)
                                        .show();
                            }
                            break;

                            case R.string.menu_clearCache: {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.menu_clearCache)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Runs on the main thread. The cache is cleared
                                                // first, then setData rebuilds every row so the
                                                // clear-cache hint shows the new total size, and the
                                                // adapter redraws.
                                                showLoading();
                                                DataCleanManager.clearAllCache(context);
                                                setData();
                                                adapter.notifyDataSetChanged();
                                                dismissLoading();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancelling changes nothing and only shows the
                                                // cancel text as a toast.
                                                ToastUtil.showLong(context, R.string.cancel);
                                            }
                                        }).show();
                            }
                            break;

                            case R.string.menu_about: {
                                new JumpUtils(context).startActivity(AboutActivity.class);
                            }
                            break;

                            case R.string.menu_permissionSetting:{
                                gotoCommonSetting();
                            }
                            break;

                            default:
                                break;
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds the six rows in display order. The order matters because convert hides the divider
     * on the last position. Only the cache and About rows get computed hints: the cacheCapacity
     * label plus DataCleanManager's total size, and the version label plus getVersionName. The
     * language row's hint is filled in by convert instead.
     */
    private void setData(){
        datas.clear();
        ItemDto dto1 = new ItemDto();
        dto1.setName(context.getResources().getString(R.string.menu_nettest_global));
        dto1.setNameID(R.string.menu_nettest_global);
        dto1.setImagID(R.mipmap.speed_test_global);
        dto1.setDis_ic_right(true);
        datas.add(dto1);

        ItemDto dto1_1 = new ItemDto();
        dto1_1.setName(context.getResources().getString(R.string.menu_nettest_asia));
        dto1_1.setNameID(R.string.menu_nettest_asia);
        dto1_1.setImagID(R.mipmap.speed_test_asia);
        dto1_1.setDis_ic_right(true);
        datas.add(dto1_1);

        ItemDto dto2 = new ItemDto();
        dto2.setName(context.getResources().getString(R.string.menu_language));
        dto2.setNameID(R.string.menu_language);
        dto2.setImagID(R.mipmap.lang);
        datas.add(dto2);

        ItemDto dto3 = new ItemDto();
        dto3.setName(getResources().getString(R.string.menu_clearCache));
        dto3.setNameID(R.string.menu_clearCache);
        dto3.setImagID(R.mipmap.clean_cache);
        String strCache = context.getResources().getString(R.string.cacheCapacity) + DataCleanManager.getTotalCacheSize(context);
        dto3.setHint(strCache);
        datas.add(dto3);

        ItemDto dto4 = new ItemDto();
        dto4.setName(getResources().getString(R.string.menu_about));
        dto4.setNameID(R.string.menu_about);
        dto4.setImagID(R.mipmap.about);
        String version = context.getResources().getString(R.string.version) + getVersionName(context);
        dto4.setHint(version);
        datas.add(dto4);

        ItemDto dto5 = new ItemDto();
        dto5.setName(getResources().getString(R.string.menu_permissionSetting));
        dto5.setNameID(R.string.menu_permissionSetting);
        dto5.setImagID(R.mipmap.permission);
        String stHint = "";
        dto5.setHint(stHint);
        dto5.setDis_ic_right(true);
        datas.add(dto5);
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_mydo;
    }

    @Override
    public void initData() {
        // Must be set before setData runs, since setData reads resources through context.
        context = getActivity();
        // The one-second wait runs on a new thread so it does not block the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After a 1000 ms pause, the rows are filled and the adapter is refreshed on
                    // the main thread (the list may only change there). If the thread is
                    // interrupted during the pause, neither step runs.
                    Thread.sleep(1000);
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * These four network-state callbacks required by BaseFragment have no effect in this screen.
     */
    @Override
    public void linkedNet() {

    }

    @Override
    public void unLinkNet() {

    }

    @Override
    public void reLinkNet() {

    }

    @Override
    public void linkFail() {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onResume() {
        super.onResume();
    }

    /**
     * 跳转到系统权限设置页面
     */
    private void gotoCommonSetting(){
        Intent mIntent = new Intent();
        // The app details screen for this package is where the user can change its permissions.
        // The package URI built by Uri.fromParts selects which app that screen shows.
        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        mIntent.setData(Uri.fromParts("package",context.getPackageName(), null));
        startActivity(mIntent);
    }

    /**
     * From Android N the configuration holds a list of locales, so the first entry is taken; older
     * versions expose a single locale field. Resources.getSystem() gives the device setting rather
     * than any locale the app applies to itself.
     */
    private static Locale getSystemLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        return locale;
    }


    /**
     * Returns an empty string if the package lookup fails, so the About hint then shows only the
     * version label.
     */
    private String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Searches the sp_appLang positions in order, maps each through getAppLang and compares the
     * result with the stored code. For example, nowLang en matches at i 1 and returns
     * languages[1]. With no match, the result is an empty string.
     */
    private String getLangDes(String nowLang){
        String result = "";
        String[] languages = getResources().getStringArray(R.array.sp_appLang);
        for (int i=0;i<languages.length;i++){
            if (getAppLang(i).compareTo(nowLang) == 0){
                result = languages[i];
                break;
            }
        }
        return result;
    }

    /**
     * Maps a sp_appLang position to a stored language code. Positions 0 to 11 give fixed codes,
     * for example 2 gives tw. Any other index, including a negative one, falls back to zh. This
     * mapping has to stay in step with the order of the sp_appLang array, because getLangDes and
     * both pickers rely on it.
     */
    private String getAppLang(int index){
        String result = "zh";
        switch (index){
            case 0:{
                result = "cn";
            }
            break;

            case 1:{
                result = "en";
            }
            break;

            case 2:{
                result = "tw";
            }
            break;

            case 3:{
                result = "jp";
            }
            break;

            case 4:{
                result = "de";
            }
            break;

            case 5:{
                result = "fr";
            }
            break;

            case 6:{
                result = "it";
            }
            break;

            case 7:{
                result = "es";
            }
            break;

            case 8:{
                result = "el";
            }
            break;

            case 9:{
                result = "nl";
            }
            break;

            case 10:{
                result = "pl";
            }
            break;

            case 11:{
                result = "da";
            }
            break;

            default:
                break;
        }
        return result;
    }


    /*Nettest global*/
    private void networkTest_global() {
        // Passes url, title and footNote extras to WebActivity through JumpUtils. networkTest_Asia
        // does the same and differs only in the url and title.
        JumpUtils jumpUtils = new JumpUtils(context);
        Bundle bundle = new Bundle();
        bundle.putString("url", " http://wilink.speedtestcustom.com/");
        bundle.putString("title", getResources().getString(R.string.menu_nettest_global));
        bundle.putString("footNote",getResources().getString(R.string.nettest_note));
        jumpUtils.startActivity(WebActivity.class,bundle);
    }

    /*Nettest_Asia*/
    private void networkTest_Asia() {
        JumpUtils jumpUtils = new JumpUtils(context);
        Bundle bundle = new Bundle();
        bundle.putString("url", " https://myplugin.speedtest.cn/wilink");
        bundle.putString("title", getResources().getString(R.string.menu_nettest_asia));
        bundle.putString("footNote",getResources().getString(R.string.nettest_note));
        jumpUtils.startActivity(WebActivity.class,bundle);
    }
}
