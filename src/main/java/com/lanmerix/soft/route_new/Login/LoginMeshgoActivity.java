package com.lanmerix.soft.route_new.Login;

import android.support.v4.app.Fragment;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.route_new.R;

/**
 * Hosts LoginMeshgoFragment, the admin password login of the Meshgo device on this Wi-Fi. Opened by
 * ActivityUtil.jumpToLoginMeshgo; the fragment closes it on any network change.
 */
public class LoginMeshgoActivity extends BaseActivity {

    @Override
    public int initLayout() {
        return R.layout.activity_login_meshgo;
    }

    @Override
    public void initView() {
        setTitle(R.string.localmanagement);
        // After a recreation the fragment manager has already restored the fragment.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, newFragment())
                    .commit();
        }
    }

    /**
     * The page this screen hosts.
     */
    protected Fragment newFragment() {
        return LoginMeshgoFragment.newInstance();
    }

    @Override
    public void initData() {
    }
}
