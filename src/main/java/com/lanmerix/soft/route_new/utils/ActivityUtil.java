/*
 * Helper tied to one Context, held weakly, for screen navigation, spinner and switch values, Wi-Fi
 * settings and location checks. Spinner helpers read string-array resources whose items are
 * "value,label" pairs: they show the labels and map between labels and stored values. The jump
 * methods share the static jumpToSwitch code across all instances, so a repeated request for the
 * screen the code names is ignored until something changes the code. Methods that use the weak
 * context throw a NullPointerException once that context has been collected.
 */
package com.lanmerix.soft.route_new.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.Login.LoginAddActivity;
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
import com.lanmerix.soft.route_new.Login.LoginMeshgoActivity;
import com.lanmerix.soft.route_new.Login.LoginMeshgoActivity2;
import com.lanmerix.soft.route_new.MainActivity;
import com.lanmerix.soft.route_new.wifiSetting.view.WifiSettingActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityUtil {

    /**
     * Replaced on every getInstance call, so it refers to the most recently created helper.
     */
    private static ActivityUtil instance;
    private WeakReference<Context> mContext;
    JumpUtils jumpUtils;
    /**
     * Code of the last jump: 1 Wi-Fi setting screen, 2 email login, 3 main screen, 7 system Wi-Fi
     * settings; 4 to 6 are checked by the other login jumps; -1 means none yet.
     */
    public static int jumpToSwitch  =-1; //当前跳转的页面

    /**
     * Builds a new helper bound to the given context on every call instead of reusing the previous
     * one.
     */
    public static <T extends Context> ActivityUtil getInstance(T context) {
        instance = new ActivityUtil(context);
        return instance;
    }

    public ActivityUtil(Context context) {
        this.mContext = new WeakReference<>(context);
        jumpUtils = new JumpUtils(context);
    }

    /**
     * Returns "" if the package manager cannot find this app's own package.
     */
    public String getVersionName(Context context) {

        PackageManager packageManager = context.getPackageManager();

        String versionName = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }


    /*设置spinner列表选项*/
    public void setSpinnerFromResources(Spinner spinner, int id){
        // Shows only the label half of each entry, in resource order, so adapter position i
        // matches resource item i; setSpinnerSelectItem relies on that.
        String [] array = mContext.get().getResources().getStringArray(id);
        List<String[]> entries = getStringArrayList(array);
        List<String> spinnerList = getStringList(entries);
        ArrayAdapter <String> adapter = new ArrayAdapter<String>(mContext.get(),
                android.R.layout.simple_spinner_item, spinnerList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /*取得spinner选中选项*/
    public String getSpinnerSelectItem(Spinner spinner,int id){

        String [] array = mContext.get().getResources().getStringArray(id);
        List<String[]> spinnerList = getStringArrayList(array);
        // Maps the selected label back to its value: with an item "1,On", a selection of "On"
        // returns "1". Returns null when no label matches, and throws if nothing is selected.
        String str = (String) spinner.getSelectedItem();

        String value = null;
        for (int i=0;i < spinnerList.size();i++){
            String[] strings = spinnerList.get(i);
            if(str.compareTo(strings[1]) == 0){
                value = strings[0];
                break;
            }
        }
        return value;
    }

    /**
     * Same label-to-value lookup as getSpinnerSelectItem, but for a label passed in rather than
     * read from a spinner.
     */
    public String getArraySelectItem(int id,String str){
        String [] array = mContext.get().getResources().getStringArray(id);
        List<String[]> spinnerList = getStringArrayList(array);

        String value = null;
        for (int i=0;i < spinnerList.size();i++){
            String[] strings = spinnerList.get(i);
            if(str.compareTo(strings[1]) == 0){
                value = strings[0];
                break;
            }
        }
        return value;
    }


    /*设置spinner选中选项*/
    public void setSpinnerSelectItem(Spinner spinner,int id,String str){

        String [] array = mContext.get().getResources().getStringArray(id);
        List<String[]> entries = getStringArrayList(array);

        // Matches on the value half and selects the first item that has it; with no match the
        // spinner's selection is left as it was.
        for (int i=0;i < entries.size();i++){
            String[] strings = entries.get(i);
            if(str.compareTo(strings[0]) == 0){
                spinner.setSelection(i);
                break;
            }
        }
    }

    /*解析字符串资源*/
    private  List<String[]> getStringArrayList(String[] array){
        // Splits at every comma, so only the text between the first and second comma counts as the
        // label, and an item with no comma has no index 1 and makes the label lookups throw.
        List<String []> val = new ArrayList();
        for(int i = 0; i < array.length; i++){
            String[] strs = array[i].split(",");
            val.add(strs);
        }
        return val;
    }

    private List<String> getStringList(List<String []> list){
        List<String> res = new ArrayList<>();
        for(String[] strings: list){
            res.add(strings[1]);
        }
        return res;
    }

    //设置switch值
    public void setSwitchValue(Switch sw,String value){
        // Only the exact string "1" checks the switch; any other value unchecks it, and null
        // throws.
        if(value.compareTo("1") == 0){
            sw.setChecked(true);
        }else{
            sw.setChecked(false);
        }
    }

    //取得switch值
    public String getSwitchValue(Switch sw){
        if(sw.isChecked()){
            return "1";
        }else
            return "0";
    }

    //Get the device type
    public String getWcloud_App_Type(WebView webView){

        // Besides reading the agent, this turns JavaScript on for the given view. It returns "ios"
        // only for the exact agent "wcloud_app_ios", and "android" for everything else, including
        // the "wcloud_app_android" agent that SupportFragment sets.
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        String str = webSettings.getUserAgentString();
        Log.i("TAG", "User Agent:" + str);
        if ("wcloud_app_ios".equals(str))
        {
            str = "ios";
        }
        else
        {
            str = "android";
        }
        return str;
    }

    /*进入设置*/
    private void setWifi(Context context){
        // From Honeycomb on, the public Wi-Fi settings action is used; before it, the settings
        // app's Wi-Fi screen is named directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            context.startActivity(intent);
        } else {
            Intent wifiIntent = new Intent();
            wifiIntent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            context.startActivity(wifiIntent);
        }
    }

    /*进入设置*/
    public boolean jumpToSetWifi(String str){
        LogUtil.i("jumpToSetWifi=",str+jumpToSwitch);
        // str is only logged. Returns false without navigating when the last jump was already to
        // this screen.
        if(jumpToSwitch == 1){
            LogUtil.i("jumpToSetWifi=","重复跳");
            return false;
        }
        jumpToSwitch = 1;
        jumpUtils.startActivity(WifiSettingActivity.class);
        return true;
    }

    /*进入登录*/
    public boolean jumpToLoginActivity(String str){
        LogUtil.i("jumpToLoginActivity=",str+jumpToSwitch);
        if(jumpToSwitch == 2){
            LogUtil.i("jumpToLoginActivity=","重复跳");
            return false;
        }
        jumpToSwitch = 2;
        jumpUtils.startActivity(LoginEmailActivity.class);
        return true;
    }

    /*进入主页*/
    public boolean jumpToMainActivity(String str){
        LogUtil.i("jumpToMainActivity=",str+jumpToSwitch);
        if(jumpToSwitch == 3){
            LogUtil.i("jumpToMainActivity=","重复跳");
            return false;
        }
        jumpToSwitch = 3;
        jumpUtils.startActivity(MainActivity.class);
        return true;
    }

    /*进入登录Add*/
    public boolean jumpToLoginAddActivity(String str, Bundle bundle){
        LogUtil.i("jumpToLoginActivity=",str+jumpToSwitch);
        if(jumpToSwitch == 4){
            LogUtil.i("jumpToLoginAddActivity=","重复跳");
            return false;
        }

        // A null bundle starts the screen with no extras.
        if(bundle == null){
            jumpUtils.startActivity(LoginAddActivity.class);
        }else{
            jumpUtils.startActivity(LoginAddActivity.class,bundle);
        }

        return true;
    }

    /*LoginMeshgo*/
     public void jumpToLoginMeshgo(String str, Bundle bundle){
        LogUtil.i("jumpToLogin=",str+jumpToSwitch);
        // Returns without a log of the skipped jump when the code is already 5.
        if(jumpToSwitch == 5)
            return;

        if(bundle == null){
            jumpUtils.startActivity(LoginMeshgoActivity.class);
        }else{
            jumpUtils.startActivity(LoginMeshgoActivity.class,bundle);
        }

    }

    /*LoginMeshgo2*/
    public void jumpToLoginMeshgo2(String str, Bundle bundle){
        LogUtil.i("jumpToLogin=",str+jumpToSwitch);
        if(jumpToSwitch == 6)
            return;

        if(bundle == null){
            jumpUtils.startActivity(LoginMeshgoActivity2.class);
        }else{
            jumpUtils.startActivity(LoginMeshgoActivity2.class,bundle);
        }

    }

    /*进入设置*/
    public boolean setWifi(String str){
        // Same duplicate guard as the jump methods, with code 7, then opens the system Wi-Fi
        // settings through the helper's own context.
        LogUtil.i("setWifi=",str+jumpToSwitch);
        if(jumpToSwitch == 7){
            LogUtil.i("setWifi=","重复跳");
            return false;
        }
        jumpToSwitch = 7;
        Intent wifiIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            mContext.get().startActivity(wifiIntent);
        } else {
            wifiIntent = new Intent();
            wifiIntent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            mContext.get().startActivity(wifiIntent);
        }
        return true;
    }

    /*判断位置信息是否开启*/
    public boolean isLocationEnabled() {
        // From KitKat on, the location mode setting decides, and a missing setting counts as
        // disabled; before it, any non-empty list of allowed providers counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(mContext.get().getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }else {
            String locationProviders = Settings.Secure.getString(mContext.get().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }


}
