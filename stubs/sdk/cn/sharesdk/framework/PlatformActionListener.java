package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the third-party sign-in SDK's listener of a platform action (here only showUser).
 * It may be called on a background thread.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
