package com.lanmerix.soft.route_new.Login;

import android.support.v4.app.Fragment;

/**
 * Hosts LoginMeshgoFragment2, the hints for a Meshgo device without cloud management and the way to
 * its local setup page. Opened by ActivityUtil.jumpToLoginMeshgo2; the fragment closes it on any
 * network change.
 */
public class LoginMeshgoActivity2 extends LoginMeshgoActivity {

    @Override
    protected Fragment newFragment() {
        return LoginMeshgoFragment2.newInstance();
    }
}
