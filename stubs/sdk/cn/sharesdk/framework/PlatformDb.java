package cn.sharesdk.framework;

/**
 * Stand-in for the third-party sign-in SDK's record of a platform's authorisation: the user id,
 * the access token and its expiry (epoch milliseconds). Filled by Platform.showUser, emptied by
 * Platform.removeAccount.
 */
public class PlatformDb {
    private String userId;
    private String token;
    private long expiresTime;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    synchronized void set(String userId, String token, long expiresTime) {
        this.userId = userId;
        this.token = token;
        this.expiresTime = expiresTime;
    }
}
