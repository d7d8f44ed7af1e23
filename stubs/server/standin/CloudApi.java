/*
 * Stands for the cloud account API (https://cloud.router.example:7443/, Constant.API_SERVER_URL):
 * it issues the service code and session key, keeps the accounts (register, find, login, login
 * token check, profile, password with and without login, account id change, unregister,
 * third-party access token), mails verification codes (printed here and kept for tests),
 * registers phones for push and lists a user's devices, and reads shared links. Paths as
 * route_new/net/RouteApi: POST v1/service_code (header api_uuid), POST v1/session_key (header
 * service_key), POST v1/user (header api_uuid, the body's "command" picks the job), POST
 * v1/push/register, GET v1/shared/{key}. Each body's "auth" is checked the way the app signs that
 * command; HTTP statuses as the app's error handlers read them: 201 exists, 400 bad message or
 * service code, 401 bad auth/credentials/stale session, 402 api_key mismatch, 403 locked after
 * five failed logins, 404 unknown account or link, 500 internal error.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class CloudApi implements HttpHandler {
    private static final String WHO = "cloud";
    private static final String[] PROFILE = {"first_name", "last_name", "gender", "timezone", "email", "mobile", "birthday"};

    private final CloudState state;

    CloudApi(CloudState state) {
        this.state = state;
    }

    /** A reply status with its message, thrown to end a request. */
    static class Reply extends Exception {
        final int status;

        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            JsonElement reply;
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/v1/shared/")) {
                reply = shared(ex, path.substring("/v1/shared/".length()));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                throw new Reply(404, "no such page");
            } else {
                if (!Http.isJson(ex)) {
                    throw new Reply(400, "Invalid Message Format: Content-Type must be application/json");
                }
                JsonObject body = Http.jsonBody(ex);
                if (body == null) {
                    throw new Reply(400, "Invalid Message Format");
                }
                switch (path) {
                    case "/v1/service_code":
                        reply = serviceCode(ex, body);
                        break;
                    case "/v1/session_key":
                        reply = sessionKey(ex, body);
                        break;
                    case "/v1/user":
                        reply = user(ex, body);
                        break;
                    case "/v1/push/register":
                        reply = registerDevice(ex, body);
                        break;
                    default:
                        throw new Reply(404, "no such page");
                }
            }
            Http.json(ex, 200, reply);
        } catch (Reply r) {
            Http.log(WHO, path + " -> " + r.status + " " + r.getMessage());
            Http.error(ex, r.status, r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.error(ex, 500, "Internal System error");
        }
    }

    // ---- session ----

    private JsonObject serviceCode(HttpExchange ex, JsonObject body) throws Reply {
        String uuid = ex.getRequestHeaders().getFirst("api_uuid");
        if (uuid == null || uuid.isEmpty()) {
            throw new Reply(400, "no api_uuid");
        }
        if (!CloudState.SERVICE_CODE.equals(Http.str(body, "service_code"))
                || !CloudState.SERVICE_TAG.equals(Http.str(body, "service_tag"))) {
            throw new Reply(400, "Invalid Service Code");
        }
        synchronized (state) {
            CloudState.Client c = state.clientsByUuid.get(uuid);
            if (c == null) {
                c = new CloudState.Client(uuid);
                state.clientsByUuid.put(uuid, c);
            }
            long now = Http.millis();
            if (c.key == null || now >= c.keyExpires) {
                c.key = Http.token(16);
                c.secret = Http.token(16);
                c.keyExpires = now + CloudState.SERVICE_CODE_LIFE;
                c.sessionKey = null;
                Http.log(WHO, "service code for install " + uuid);
            }
            JsonObject o = new JsonObject();
            o.addProperty("service_code", CloudState.SERVICE_CODE);
            o.addProperty("key", c.key);
            o.addProperty("secret", c.secret);
            o.addProperty("uuid", c.uuid);
            o.addProperty("expired_date", Http.time(c.keyExpires));
            return o;
        }
    }

    private JsonObject sessionKey(HttpExchange ex, JsonObject body) throws Reply {
        String serviceKey = ex.getRequestHeaders().getFirst("service_key");
        synchronized (state) {
            CloudState.Client c = state.clientByKey(serviceKey);
            if (c == null || Http.millis() >= c.keyExpires) {
                throw new Reply(401, "unknown or expired service key");
            }
            if (!CloudState.SERVICE_CODE.equals(Http.str(body, "service_code"))) {
                throw new Reply(400, "Invalid Service Code");
            }
            if (!c.uuid.equals(Http.str(body, "uuid"))) {
                throw new Reply(400, "uuid does not match the service code");
            }
            // SessionKey signs time + service code + tag + install uuid + key with the secret.
            String expected = Http.hmacMd5(Http.signed(body, "time") + Http.signed(body, "service_code")
                    + Http.signed(body, "service_tag") + c.uuid + c.key, c.secret);
            if (!expected.equals(Http.str(body, "auth"))) {
                throw new Reply(401, "auth mismatch");
            }
            long now = Http.millis();
            if (!c.sessionLive()) {
                c.sessionKey = Http.token(16);
                c.sessionExpires = Math.min(now + CloudState.SESSION_LIFE, c.keyExpires);
                Http.log(WHO, "session key for install " + c.uuid);
            }
            JsonObject o = new JsonObject();
            o.addProperty("service_code", CloudState.SERVICE_CODE);
            o.addProperty("uuid", c.uuid);
            o.addProperty("key", c.key);
            o.addProperty("session_key", c.sessionKey);
            o.addProperty("session_time", Http.time(c.sessionExpires));
            return o;
        }
    }

    /** The install behind a signed account request, its session live and its api_key right. */
    private CloudState.Client signedClient(HttpExchange ex, JsonObject body) throws Reply {
        CloudState.Client c = state.clientsByUuid.get(ex.getRequestHeaders().getFirst("api_uuid"));
        if (c == null || !c.sessionLive()) {
            throw new Reply(401, "no session, or the session is stale");
        }
        if (!CloudState.SERVICE_CODE.equals(Http.str(body, "service_code"))) {
            throw new Reply(400, "Invalid Service Code");
        }
        if (!c.key.equals(Http.str(body, "api_key"))) {
            throw new Reply(402, "api_key mismatch");
        }
        return c;
    }

    // ---- accounts ----

    private JsonElement user(HttpExchange ex, JsonObject body) throws Reply {
        synchronized (state) {
            CloudState.Client c = signedClient(ex, body);
            String command = Http.str(body, "command");
            if (command == null) {
                throw new Reply(400, "no command");
            }
            // Every account command signs time + api_key + service code + command + type + id.
            String expected = Http.hmacMd5(Http.signed(body, "time") + Http.signed(body, "api_key")
                    + Http.signed(body, "service_code") + command + Http.signed(body, "account_type")
                    + Http.signed(body, "account_id"), c.secret);
            if (!expected.equals(Http.str(body, "auth"))) {
                throw new Reply(401, "auth mismatch");
            }
            String type = Http.str(body, "account_type");
            String id = Http.str(body, "account_id");
            switch (command) {
                case "find_user":
                    return findUser(c, type, id);
                case "check_login":
                    return checkLogin(c, body, type, id);
                case "login":
                    return login(c, body, type, id);
                case "reg_user":
                    return register(c, body, type, id);
                case "send_verification_code":
                    return sendCode(c, body, id);
                case "check_verification_code":
                    return checkCode(c, body, id);
                case "get_user":
                    return getUser(c, loggedIn(body, type, id));
                case "get_devices":
                    return devices(loggedIn(body, type, id));
                case "update_user":
                    return updateUser(c, body, loggedIn(body, type, id));
                case "update_password":
                    return updatePassword(c, body, loggedIn(body, type, id));
                case "update_password2":
                    return updatePasswordNoLogin(c, body, type, id);
                case "update_account_id":
                    return updateAccountId(c, body, loggedIn(body, type, id));
                case "unreg_user":
                    return unregister(c, loggedIn(body, type, id));
                case "update_access_token":
                    return updateAccessToken(c, body, type, id);
                default:
                    throw new Reply(400, "unknown command " + command);
            }
        }
    }

    private CloudState.User known(String type, String id) throws Reply {
        CloudState.User u = state.usersById.get(CloudState.userId(type, id));
        if (u == null) {
            throw new Reply(404, "no such user " + type + " " + id);
        }
        return u;
    }

    /**
     * The user of a request made when logged in: found by its user_key (else by type and id), with
     * a live login_token, which is what proves who it is.
     */
    private CloudState.User loggedIn(JsonObject body, String type, String id) throws Reply {
        CloudState.User u = state.userByKey(Http.str(body, "user_key"));
        if (u == null) {
            u = state.usersById.get(CloudState.userId(type, id));
        }
        if (u == null || !u.loginLive(Http.str(body, "login_token"))) {
            throw new Reply(401, "Invalid login token");
        }
        return u;
    }

    private JsonObject base(CloudState.Client c) {
        JsonObject o = new JsonObject();
        o.addProperty("service_code", CloudState.SERVICE_CODE);
        o.addProperty("key", c.key);
        return o;
    }

    private JsonObject findUser(CloudState.Client c, String type, String id) throws Reply {
        CloudState.User u = known(type, id);
        long now = Http.millis();
        if (u.randomKey == null || now >= u.randomKeyExpires) {
            u.randomKey = Http.token(8);
            u.randomKeyExpires = now + CloudState.RANDOM_KEY_LIFE;
        }
        JsonObject o = base(c);
        o.addProperty("key_validity", true);
        o.addProperty("user_key", u.userKey);
        o.addProperty("random_key", u.randomKey);
        o.addProperty("random_key_expired", Http.time(u.randomKeyExpires));
        return o;
    }

    private JsonObject loginReply(CloudState.Client c, CloudState.User u) {
        JsonObject o = base(c);
        o.addProperty("user_key", u.userKey);
        o.addProperty("login_token", u.loginToken);
        o.addProperty("login_token_expired", Http.time(u.loginTokenExpires));
        return o;
    }

    private JsonObject checkLogin(CloudState.Client c, JsonObject body, String type, String id) throws Reply {
        CloudState.User u = known(type, id);
        if (!u.userKey.equals(Http.str(body, "user_key")) || !u.loginLive(Http.str(body, "login_token"))) {
            throw new Reply(401, "Invalid login token");
        }
        c.userKey = u.userKey;
        return loginReply(c, u);
    }

    private static boolean isThirdParty(String type) {
        return !"email".equals(type) && !"mobile".equals(type);
    }

    private JsonObject login(CloudState.Client c, JsonObject body, String type, String id) throws Reply {
        CloudState.User u = state.usersById.get(CloudState.userId(type, id));
        if (u == null) {
            throw new Reply(401, "id or password error");
        }
        if (u.failedLogins >= CloudState.MAX_LOGIN_FAILURES) {
            throw new Reply(403, "locked after " + CloudState.MAX_LOGIN_FAILURES + " failed logins");
        }
        String randomKey = Http.str(body, "random_key");
        boolean ok;
        if (isThirdParty(type)) {
            // The sign-in service vouches for the account; its token is kept.
            String token = Http.str(body, "access_token");
            ok = token != null && !token.isEmpty();
            if (ok) {
                u.accessToken = token;
            }
        } else {
            ok = u.password.equals(Http.str(body, "password"));
        }
        if (ok && randomKey != null && !randomKey.isEmpty() && !randomKey.equals(u.randomKey)) {
            ok = false;
        }
        if (!ok) {
            u.failedLogins++;
            throw new Reply(401, "id or password error");
        }
        u.failedLogins = 0;
        long now = Http.millis();
        if (u.loginToken == null || now >= u.loginTokenExpires) {
            u.loginToken = Http.token(16);
            u.loginTokenExpires = now + CloudState.LOGIN_TOKEN_LIFE;
        }
        c.userKey = u.userKey;
        Http.log(WHO, "login " + type + " " + id);
        return loginReply(c, u);
    }

    private JsonObject register(CloudState.Client c, JsonObject body, String type, String id) throws Reply {
        if (type == null || id == null || id.isEmpty()) {
            throw new Reply(400, "Invalid Message Format");
        }
        if (state.usersById.containsKey(CloudState.userId(type, id))) {
            throw new Reply(201, "User Already exists");
        }
        if (!"yes".equals(Http.str(body, "accept_terms_of_service"))) {
            throw new Reply(400, "terms of service not accepted");
        }
        String password = Http.str(body, "password");
        if (isThirdParty(type)) {
            String token = Http.str(body, "access_token");
            if (token == null || token.isEmpty()) {
                throw new Reply(400, "no access token");
            }
        } else if (password == null || password.isEmpty()) {
            throw new Reply(400, "no password");
        }
        CloudState.User u = state.addUser(type, id, password);
        u.accessToken = orEmpty(Http.str(body, "access_token"));
        u.accessTokenExpired = orEmpty(Http.str(body, "access_token_expired"));
        u.profile.put("first_name", orEmpty(Http.str(body, "first_name")));
        u.profile.put("last_name", orEmpty(Http.str(body, "last_name")));
        if (!isThirdParty(type)) {
            u.profile.put(type, id);
        }
        Http.log(WHO, "registered " + type + " " + id);
        JsonObject o = base(c);
        o.addProperty("retCode", 0);
        o.addProperty("user_key", u.userKey);
        return o;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private JsonObject sendCode(CloudState.Client c, JsonObject body, String address) throws Reply {
        if (address == null || address.isEmpty()) {
            throw new Reply(400, "no address");
        }
        CloudState.Code code = new CloudState.Code(address, Http.digits(6), Http.token(8),
                Http.millis() + CloudState.CODE_LIFE);
        state.codes.add(code);
        Http.log(WHO, "verification code for " + address + " (" + Http.str(body, "verification_type")
                + ", " + Http.str(body, "language") + "): " + code.code);
        JsonObject o = base(c);
        o.addProperty("retCode", 0);
        o.addProperty("verification_key", code.key);
        o.addProperty("verification_key_expired", Http.time(code.expires));
        o.addProperty("message", "verification code sent to " + address);
        return o;
    }

    private JsonObject checkCode(CloudState.Client c, JsonObject body, String address) throws Reply {
        String key = Http.str(body, "verification_key");
        String given = Http.str(body, "verification_code");
        for (CloudState.Code code : state.codes) {
            if (code.key.equals(key) && code.address.equals(address) && code.code.equals(given)
                    && Http.millis() < code.expires) {
                JsonObject o = base(c);
                o.addProperty("retCode", 0);
                return o;
            }
        }
        throw new Reply(401, "wrong or expired verification code");
    }

    private JsonObject getUser(CloudState.Client c, CloudState.User u) {
        JsonObject o = base(c);
        for (String field : PROFILE) {
            o.addProperty(field, orEmpty(u.profile.get(field)));
        }
        return o;
    }

    private JsonArray devices(CloudState.User u) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> e : u.devices.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("device_uuid", e.getKey());
            d.addProperty("device_name", Http.str(e.getValue(), "device_name"));
            list.add(d);
        }
        return list;
    }

    private JsonObject updateUser(CloudState.Client c, JsonObject body, CloudState.User u) {
        for (String field : PROFILE) {
            String value = Http.str(body, field);
            if (value != null) {
                u.profile.put(field, value);
            }
        }
        JsonObject o = base(c);
        o.addProperty("retCode", 0);
        return o;
    }

    private JsonObject updatePassword(CloudState.Client c, JsonObject body, CloudState.User u) throws Reply {
        String password = Http.str(body, "password");
        if (password == null || password.isEmpty()) {
            throw new Reply(400, "no password");
        }
        u.password = password;
        u.failedLogins = 0;
        JsonObject o = base(c);
        o.addProperty("retCode", 0);
        o.addProperty("user_key", u.userKey);
        return o;
    }

    private JsonObject updatePasswordNoLogin(CloudState.Client c, JsonObject body, String type, String id) throws Reply {
        CloudState.User u = known(type, id);
        String randomKey = Http.str(body, "random_key");
        if (!u.userKey.equals(Http.str(body, "user_key")) || u.randomKey == null || !u.randomKey.equals(randomKey)
                || Http.millis() >= u.randomKeyExpires) {
            throw new Reply(401, "user key or random key mismatch");
        }
        return updatePassword(c, body, u);
    }

    private JsonObject updateAccountId(CloudState.Client c, JsonObject body, CloudState.User u) throws Reply {
        String newId = Http.str(body, "new_account_id");
        if (newId == null || newId.isEmpty()) {
            throw new Reply(400, "no new account id");
        }
        if (state.usersById.containsKey(CloudState.userId(u.type, newId))) {
            throw new Reply(201, "User Already exists");
        }
        state.usersById.remove(CloudState.userId(u.type, u.id));
        Http.log(WHO, "account " + u.type + " " + u.id + " is now " + newId);
        u.id = newId;
        state.usersById.put(CloudState.userId(u.type, u.id), u);
        JsonObject o = base(c);
        o.addProperty("retCode", 0);
        o.addProperty("user_key", u.userKey);
        return o;
    }

    private JsonObject unregister(CloudState.Client c, CloudState.User u) {
        state.usersById.remove(CloudState.userId(u.type, u.id));
        state.store.remove(u.userKey);
        for (CloudState.Client other : state.clientsByUuid.values()) {
            if (u.userKey.equals(other.userKey)) {
                other.userKey = null;
            }
        }
        Http.log(WHO, "unregistered " + u.type + " " + u.id);
        JsonObject o = base(c);
        o.addProperty("retCode", 0);
        return o;
    }

    private JsonObject updateAccessToken(CloudState.Client c, JsonObject body, String type, String id) throws Reply {
        CloudState.User u = known(type, id);
        if (!u.userKey.equals(Http.str(body, "user_key"))) {
            throw new Reply(401, "user key mismatch");
        }
        String old = orEmpty(Http.str(body, "old_access_token"));
        if (!old.equals(u.accessToken)) {
            throw new Reply(401, "old access token mismatch");
        }
        String token = Http.str(body, "access_token");
        if (token == null || token.isEmpty()) {
            throw new Reply(400, "no access token");
        }
        u.accessToken = token;
        u.accessTokenExpired = orEmpty(Http.str(body, "access_token_expired"));
        JsonObject o = base(c);
        o.addProperty("retCode", 0);
        o.addProperty("user_key", u.userKey);
        return o;
    }

    // ---- push registration ----

    private JsonObject registerDevice(HttpExchange ex, JsonObject body) throws Reply {
        synchronized (state) {
            CloudState.Client c = signedClient(ex, body);
            String expected = Http.hmacMd5(Http.signed(body, "time") + Http.signed(body, "api_key")
                    + Http.signed(body, "service_code") + Http.signed(body, "device_uuid")
                    + Http.signed(body, "device_name") + Http.signed(body, "device_key")
                    + Http.signed(body, "push_enabled"), c.secret);
            if (!expected.equals(Http.str(body, "auth"))) {
                throw new Reply(401, "auth mismatch");
            }
            CloudState.User u = state.userByKey(Http.str(body, "user_key"));
            if (u == null || !u.loginLive(Http.str(body, "login_token"))) {
                throw new Reply(401, "Invalid login token");
            }
            String deviceUuid = Http.str(body, "device_uuid");
            if (deviceUuid == null || deviceUuid.isEmpty()) {
                throw new Reply(400, "no device_uuid");
            }
            JsonObject registration = new JsonObject();
            for (String field : new String[]{"device_name", "device_key", "push_lang", "push_test", "push_vendor",
                    "push_token", "push_enabled", "push_interval", "push_threshold"}) {
                registration.addProperty(field, Http.str(body, field));
            }
            u.devices.put(deviceUuid, registration);
            Http.log(WHO, "push registration of " + deviceUuid + " for " + u.type + " " + u.id
                    + ", token " + Http.str(body, "push_token"));
            JsonObject o = base(c);
            o.addProperty("retCode", 0);
            o.addProperty("device_uuid", deviceUuid);
            o.addProperty("push_token", Http.str(body, "push_token"));
            return o;
        }
    }

    // ---- shared links ----

    private JsonObject shared(HttpExchange ex, String key) throws Reply {
        Map<String, String> query = Http.form(ex.getRequestURI().getRawQuery());
        synchronized (state) {
            CloudState.Client c = state.clientsByUuid.get(query.get("app_uuid"));
            if (c == null || !c.sessionLive()) {
                throw new Reply(401, "no session, or the session is stale");
            }
            if (!CloudState.SERVICE_CODE.equals(query.get("service_code"))) {
                throw new Reply(400, "Invalid Service Code");
            }
            if (!c.key.equals(query.get("api_key"))) {
                throw new Reply(402, "api_key mismatch");
            }
            // ContentFromUrl signs the link key alone with the session key.
            if (!Http.hmacMd5(key, c.sessionKey).equals(query.get("auth"))) {
                throw new Reply(401, "auth mismatch");
            }
            CloudState.Value v = state.shared.get(key);
            if (v == null || Http.millis() >= v.sharedExpires) {
                throw new Reply(404, "no such shared value, or its time is up");
            }
            JsonObject o = new JsonObject();
            o.addProperty("key", v.key);
            o.addProperty("value", v.value);
            return o;
        }
    }
}
