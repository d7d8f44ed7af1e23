/*
 * Shows the settings screen with two entries. One opens account management. The other asks for
 * confirmation in an action sheet, then logs the user out. Logging out clears the activity stack
 * kept by ActivityManager, signs out through LoginerAuto and opens the email login screen.
 */
package com.lanmerix.soft.route_new.my;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.ActivityManager;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.loadingDialog.ActionSheetDialog;
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
import com.lanmerix.soft.route_new.Login.LoginerAuto;
import com.lanmerix.soft.route_new.R;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.account_manager_tv)
    TextView accountManagerTv;
    @BindView(R.id.unlogin_tv)
    TextView unloginTv;

    /**
     * Created in initData. Both click branches use it, so initData must have run before any click
     * arrives.
     */
    JumpUtils jumpUtils;

    @Override
    public int initLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        // Setting the title does not touch the bound fields, so it can come before binding.
        setTitle(R.string.setting);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        jumpUtils = new JumpUtils(this);
    }

    @OnClick({R.id.account_manager_tv, R.id.unlogin_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_manager_tv: //帐号管理
                jumpUtils.startActivity(AccountManagerActivity.class);
                break;
            case R.id.unlogin_tv: //注销登录
                String unLogin = getResources().getString(R.string.unlogin);
                // Nothing changes until the red item is chosen. Cancelling the sheet leaves the
                // user logged in.
                new ActionSheetDialog(this)
                        .builder()
                        .addSheetItem(unLogin, ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Records the stack size before it is cleared.
                                LogUtil.e("打印activity数量",ActivityManager.getActivityManager().getActivityStackSize() +"");
                                // The stack is cleared first, so the login screen started below is
                                // not among the activities popped here.
                                ActivityManager.getActivityManager().popAllActivity();
                                new LoginerAuto(SettingActivity.this).loginOut();
                                jumpUtils.startActivity(LoginEmailActivity.class);
                            }
                        }).setCancelable(true).setTitle(getResources().getString(R.string.unlogin_title)).show();

                break;
        }
    }
}
