/*
 * Stands for the cloud service's memory, shared by the account API (CloudApi, port 7443) and the
 * device proxy (DeviceProxy, port 7042), and read by the socket server (SocketServer, port 8088):
 * the app installs it knows (service code, client key, secret, session key and their expiry), the
 * users by account type and id (password, keys, tokens, profile, registered phones), the
 * verification codes it has "mailed", the key/value store with its shared links, and which app
 * install has authorised which device. Nothing is canned: every reply is worked out from this
 * state. Tests read it through StandIns.cloud().
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudState {
    /** The service code and tag the app is built with (its placeholders). */
    public static final String SERVICE_CODE = "YOUR_SERVICE_CODE";
    public static final String SERVICE_TAG = "YOUR_SERVICE_TAG";
    static final long SERVICE_CODE_LIFE = 24L * 3600 * 1000;
    static final long SESSION_LIFE = 2L * 3600 * 1000;
    static final long RANDOM_KEY_LIFE = 3600L * 1000;
    static final long LOGIN_TOKEN_LIFE = 30L * 24 * 3600 * 1000;
    static final long CODE_LIFE = 10L * 60 * 1000;
    static final int MAX_LOGIN_FAILURES = 5;

    /** One app install, known by the uuid it sends as "api_uuid". */
    public static class Client {
        public final String uuid;
        public String key;
        public String secret;
        public long keyExpires;
        public String sessionKey;
        public long sessionExpires;
        /** The user logged in from this install (its key/value store is that user's). */
        public String userKey;
        /** Devices this install has authorised: device uuid -> access token. */
        public final Map<String, String> deviceTokens = new LinkedHashMap<>();

        Client(String uuid) {
            this.uuid = uuid;
        }

        public boolean sessionLive() {
            return sessionKey != null && Http.millis() < sessionExpires
                    && Http.millis() < keyExpires;
        }
    }

    /** One account. */
    public static class User {
        public String type;
        public String id;
        public String password = "";
        public final String userKey = Http.token(16);
        public String randomKey;
        public long randomKeyExpires;
        public String loginToken;
        public long loginTokenExpires;
        public String accessToken = "";
        public String accessTokenExpired = "";
        public int failedLogins;
        public final Map<String, String> profile = new LinkedHashMap<>();
        /** Phones/devices registered for push: device uuid -> registration fields. */
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();

        public boolean loginLive(String token) {
            return loginToken != null && loginToken.equals(token) && Http.millis() < loginTokenExpires;
        }
    }

    /** One verification code sent to an address. */
    public static class Code {
        public final String address;
        public final String code;
        public final String key;
        public final long expires;

        Code(String address, String code, String key, long expires) {
            this.address = address;
            this.code = code;
            this.key = key;
            this.expires = expires;
        }
    }

    /** One stored value. */
    public static class Value {
        public final String key;
        public final String value;
        /** The shared-link key, or null when not shared. */
        public final String sharedKey;
        public final long sharedExpires;

        Value(String key, String value, String sharedKey, long sharedExpires) {
            this.key = key;
            this.value = value;
            this.sharedKey = sharedKey;
            this.sharedExpires = sharedExpires;
        }
    }

    final Map<String, Client> clientsByUuid = new LinkedHashMap<>();
    final Map<String, User> usersById = new LinkedHashMap<>();
    final List<Code> codes = new ArrayList<>();
    /** Owner (a user key, or "client:" + uuid before any login) -> key -> value. */
    final Map<String, Map<String, Value>> store = new LinkedHashMap<>();
    /** Shared-link key -> the value it shows. */
    final Map<String, Value> shared = new LinkedHashMap<>();

    static String userId(String type, String id) {
        return type + "/" + id;
    }

    // ---- accessors for tests ----

    /** Adds (or replaces) an account, as if it had registered. */
    public synchronized User addUser(String type, String id, String password) {
        User u = new User();
        u.type = type;
        u.id = id;
        u.password = password == null ? "" : password;
        usersById.put(userId(type, id), u);
        return u;
    }

    public synchronized User user(String type, String id) {
        return usersById.get(userId(type, id));
    }

    public synchronized List<User> users() {
        return new ArrayList<>(usersById.values());
    }

    public synchronized Client client(String uuid) {
        return clientsByUuid.get(uuid);
    }

    /** The last code sent to an address, or null. */
    public synchronized String lastCode(String address) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).address.equals(address)) {
                return codes.get(i).code;
            }
        }
        return null;
    }

    /** Makes every session stale (the next signed request gets 401). */
    public synchronized void expireSessions() {
        for (Client c : clientsByUuid.values()) {
            c.sessionExpires = 0;
        }
    }

    /** The value stored under a key by whichever owner set it last, or null. */
    public synchronized String storedValue(String key) {
        String found = null;
        for (Map<String, Value> values : store.values()) {
            Value v = values.get(key);
            if (v != null) {
                found = v.value;
            }
        }
        return found;
    }

    /** Shares a value for some minutes, as another install's cloudSetValue with shared=1 does; returns its link. */
    public synchronized String share(String key, String value, long minutes) {
        String sharedKey = Http.token(12);
        shared.put(sharedKey, new Value(key, value, sharedKey, Http.millis() + minutes * 60 * 1000));
        return "https://cloud.router.example:7443/v1/shared/" + sharedKey;
    }

    // ---- used by the servers ----

    synchronized Client clientByKey(String key) {
        for (Client c : clientsByUuid.values()) {
            if (c.key != null && c.key.equals(key)) {
                return c;
            }
        }
        return null;
    }

    synchronized User userByKey(String userKey) {
        if (userKey == null) {
            return null;
        }
        for (User u : usersById.values()) {
            if (u.userKey.equals(userKey)) {
                return u;
            }
        }
        return null;
    }

    synchronized String owner(Client c) {
        return c.userKey != null && userByKey(c.userKey) != null ? c.userKey : "client:" + c.uuid;
    }
}
