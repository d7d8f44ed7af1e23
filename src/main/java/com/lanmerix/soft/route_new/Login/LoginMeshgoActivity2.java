package com.lanmerix.soft.route_new.Login;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.route_new.R;

/**
 * Hosts LoginMeshgoFragment2, the hints for a Meshgo device without cloud management and the way to
 * its local setup page. Opened by ActivityUtil.jumpToLoginMeshgo2; the fragment closes it on any
 * network change.
 */
public class LoginMeshgoActivity2 extends BaseActivity {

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
                    .add(R.id.fragment_container, LoginMeshgoFragment2.newInstance())
                    .commit();
        }
    }

    @Override
    public void initData() {
    }
}
