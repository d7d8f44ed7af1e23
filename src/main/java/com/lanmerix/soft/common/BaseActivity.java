/*
 * Shared base for screens: onCreate installs a common layout with an app bar and a content frame,
 * inflates the subclass layout from initLayout() into that frame, and hides the bar until a
 * setTitle call shows it. Each instance is pushed onto ActivityManager on create and popped on
 * destroy, and its lazily created loading dialog is torn down with it. Touch handling hides the
 * soft keyboard when a tap lands outside the focused text field.
 */
package com.lanmerix.soft.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerix.soft.common.utils.ActivityManager;
import com.lanmerix.soft.common.utils.loadingDialog.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar toolBar;
    TextView tvTitle;
    AppBarLayout appBarLayout;
    public ImageView rightIv;
    public TextView tvRight;
    LoadingDialog mLoadingDialog;
    /**
     * Holds the savedInstanceState passed to onCreate, which is null on a first launch.
     */
    protected Bundle bundle;

    /**
     * 判断 4.4以上 沉浸式状态栏
     */
    private void steepStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public abstract int initLayout();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bundle = savedInstanceState;
        setContentView(R.layout.activity_main2);
        ActivityManager.getActivityManager().pushActivity(this);
        Window window = getWindow();
//透明导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
//由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // initData runs before the toolbar and title views are looked up and before the subclass
        // layout is inflated, so it must not touch any of them; initView runs last, once all views
        // exist.
        initData();
        appBarLayout = findViewById(R.id.appBar_layout);
        toolBar = findViewById(R.id.tool_bar);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        FrameLayout contentView = findViewById(R.id.ContentView);
        toolBar.setTitle("");

        rightIv = findViewById(R.id.rightTitle_iv);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LayoutInflater.from(this).inflate(initLayout(), contentView);

        // The app bar starts hidden; either setTitle overload makes it visible again.
        setNavigationShow(false);
        initView();
    }


    /**
     * Reuses one dialog per activity, creating it on the first call; a call while it is already
     * showing does nothing.
     */
    protected void showLoading() {
        try {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog.createDialog(this);
            }
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismissLoading() {
        try {
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.hide();
                    mLoadingDialog.dismiss();
                }
            }
            // Clearing the reference makes the next showLoading build a new dialog instead of
            // reusing the dismissed one.
            mLoadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        setNavigationShow(true);
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int title) {
        setNavigationShow(true);
        tvTitle.setText(title);
    }


    public void setRight(int text) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(text);
    }

    public void setNavigationShow(boolean isShow) {
        appBarLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setRightImage(int res) {
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(res);
    }

    public void setRightImageVisibility(boolean flag) {
        rightIv.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setRightVisibility(boolean flag) {
        tvRight.setVisibility(flag ? View.VISIBLE : View.GONE);
    }


    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * On ACTION_DOWN the keyboard may be hidden before normal dispatch; every other action goes to
     * the window and then to onTouchEvent if the window does not consume it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideSoftKeyBoard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside it.
     * Example: a field at window position (100, 200) sized 300 by 50 keeps the keyboard for a
     * touch at (150, 220) but hides it for (50, 220); the comparisons are strict, so a touch
     * exactly on an edge counts as outside.
     */
    private boolean isShouldHideSoftKeyBoard(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] arr = {0, 0};
            v.getLocationInWindow(arr);
            int left = arr[0];
            int top = arr[1];

            if ((ev.getX() > left && ev.getX() < v.getWidth() + left)
                    && (ev.getY() > top && ev.getY() < v.getHeight() + top)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public void showInputMethod() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(getCurrentFocus(), 0);
        }
    }

    /**
     * The home id is the up arrow enabled in onCreate and finishes the screen; every item returns
     * true, so subclasses with other menu items must override this.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pops the entry pushed in onCreate, then dismisses any loading dialog before the activity
        // is torn down.
        ActivityManager.getActivityManager().popActivity(this);
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // When nonRoot is false, only the task's root activity may send the task back; any other
        // activity gets false and nothing moves.
        if (!nonRoot && !isTaskRoot()) {
            return false;
        }
        return super.moveTaskToBack(nonRoot);
    }

    /**
     * home键监听广播
     */
    protected HomeKeyReceiver mHomeKeyReceiver = null;

    /**
     * 设置 Home 键监听
     */
    protected void registerHomeKeyReceiver(Context act) {
        // The receiver is created once and reused for later registrations.
        if (mHomeKeyReceiver == null) {
            mHomeKeyReceiver = new HomeKeyReceiver();
        }
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        act.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    /**
     * 取消 Home 键监听
     */
    protected void unregisterHomeKeyReceiver(Context act) {
        // Must follow registerHomeKeyReceiver on the same Context; unregistering a receiver not
        // registered there throws IllegalArgumentException.
        if (null != mHomeKeyReceiver) {
            act.unregisterReceiver(mHomeKeyReceiver);
        }
    }

}
