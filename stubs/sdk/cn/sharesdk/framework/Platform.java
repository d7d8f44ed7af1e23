package cn.sharesdk.framework;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for the third-party sign-in SDK's platform (a sign-in service such as a chat or blog
 * account; none is reached here). showUser signs the phone's user in at once, on a background
 * thread as the real service answers: it fills getDb() with the user id of that platform
 * ("standin_" + lower-case name + "_user"), a new random token and an expiry 30 days ahead, and
 * reports onComplete to the listener. removeAccount forgets the authorisation.
 */
public class Platform {
    /** The action code passed to the listener for showUser. */
    private static final int ACTION_SHOW_USER = 8;
    private static final long TOKEN_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether the platform's own app is installed; the stand-in service is always there. */
    public boolean isClientValid() {
        return true;
    }

    /**
     * Whether sign-in must go through a web page instead of the platform's app; the stand-in signs
     * in the same way either way.
     */
    public void SSOSetting(boolean disabled) {
    }

    public boolean isAuthValid() {
        return db.getToken() != null && db.getExpiresTime() > System.currentTimeMillis();
    }

    public void removeAccount(boolean removeCookie) {
        db.set(null, null, 0);
    }

    /** Signs in (if needed) and reports the user; account is the user to look up, null for self. */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = "standin_" + name.toLowerCase(Locale.US) + "_user";
                db.set(userId, newToken(), System.currentTimeMillis() + TOKEN_LIFETIME_MS);
                HashMap<String, Object> res = new HashMap<>();
                res.put("id", userId);
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_SHOW_USER, res);
                }
            }
        }, "sharesdk-standin").start();
    }

    private static String newToken() {
        byte[] bytes = new byte[20];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
