package cn.sharesdk.wechat.friends;

/**
 * Stand-in for the third-party sign-in SDK's WeChat friends platform: only its NAME, the name
 * passed to ShareSDK.getPlatform.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
