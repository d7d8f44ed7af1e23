package cn.sharesdk.tencent.qq;

/**
 * Stand-in for the third-party sign-in SDK's QQ platform: only its NAME, the name
 * passed to ShareSDK.getPlatform.
 */
public class QQ {
    public static final String NAME = "QQ";
}
