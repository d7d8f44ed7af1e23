package cn.sharesdk.sina.weibo;

/**
 * Stand-in for the third-party sign-in SDK's Sina Weibo platform: only its NAME, the name
 * passed to ShareSDK.getPlatform.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
