/*
 * Forwards ShareSDK authorization callbacks to an AuthPlatformListener supplied at construction.
 * onComplete is reposted through a Handler, so the listener runs on the thread that created this
 * object. onError and onCancel call the listener directly, on whatever thread ShareSDK calls them
 * from.
 */
package com.lanmerix.soft.route_new.Login;

import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lanmerix.soft.common.utils.LogUtil;

import java.util.HashMap;

/**
 * 授权完成的回调
 */

public class AuthPlatform implements PlatformActionListener {
    /**
     * Handler() binds to the Looper of the constructing thread, so an AuthPlatform must be built
     * on a thread that has one; otherwise the constructor throws.
     */
    Handler handler =new Handler();
    AuthPlatformListener authPlatformListener;
    public AuthPlatform(AuthPlatformListener authPlatformListener) {
        this.authPlatformListener = authPlatformListener;
    }

    @Override
    public void onComplete(final Platform platform, final int action, final HashMap<String, Object> res) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                authPlatformListener.onComplete(platform,action,res);
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The listener is told first, then the stack trace is printed.
        authPlatformListener.onError(platform,action,throwable);
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        LogUtil.e("取消了","");
        authPlatformListener.onCancel(platform,action);
    }

    public interface AuthPlatformListener{
        void onComplete(Platform platform, int action, HashMap<String, Object> res);
        void onError(Platform platform, int action, Throwable throwable);
        void onCancel(Platform platform, int action);
    }

}
