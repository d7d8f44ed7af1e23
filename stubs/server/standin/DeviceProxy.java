/*
 * Stands for the cloud device proxy (https://cloud.router.example:7042/, Constant.WPROXY_SERVER),
 * the service that speaks to the users' devices for the app. Every call is POST v1/proxy with the
 * install's uuid in the "api_uuid" header and the job in the body's "command":
 * checkDeviceLive (online state of the devices it knows), authDevice/probeDevice (authorise a
 * device by its provision key or seed and its password; replies GetDeviceTokenBean JSON with
 * "authResult" and sets the cookie x-access-token), cloudSetValue/cloudGetValue (a key/value store
 * per user, with shared values and their links https://cloud.router.example:7443/v1/shared/<key>),
 * getAttr/setAttr/callService (a device's attributes and services, for the settings pages through
 * web/WebJs). The devices are those of stubs/devices.json (StandIns.devices()). Each body's "auth"
 * is HMAC-MD5(time + service_code + command + install uuid + client key, session key), as the app
 * signs it; a wrong one or a stale session gets HTTP 401, a wrong client key 402. Device-level
 * outcomes travel in the reply: "result" per stored value, "resCode" for attributes and services
 * (0 ok, 401 device not authorised by this install, 404 unknown attribute or service, 503 device
 * offline).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves every proxy request in one handler. It rejects anything but a JSON POST to /v1/proxy.
 * Then, holding the CloudState lock for the whole command, it checks the install's session,
 * service code, client key and signature before dispatching on "command". Failures are thrown as
 * CloudApi.Reply and become that HTTP status, while other runtime errors become 500. A device must
 * first go through authDevice or probeDevice, which records a token in the install's deviceTokens;
 * getAttr, setAttr and callService need that token before they read or change the shared Device
 * objects.
 */
class DeviceProxy implements HttpHandler {
    private static final String WHO = "proxy";
    private static final String SHARED_LINK = "https://cloud.router.example:7443/v1/shared/";
    private static final long ACCESS_TOKEN_LIFE = 3600L;

    private final CloudState state;

    DeviceProxy(CloudState state) {
        this.state = state;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !"/v1/proxy".equals(ex.getRequestURI().getPath())) {
                throw new CloudApi.Reply(404, "no such page");
            }
            if (!Http.isJson(ex)) {
                throw new CloudApi.Reply(400, "Invalid Message Format: Content-Type must be application/json");
            }
            JsonObject body = Http.jsonBody(ex);
            if (body == null) {
                throw new CloudApi.Reply(400, "Invalid Message Format");
            }
            JsonObject reply;
            synchronized (state) {
                CloudState.Client c = signedClient(ex, body);
                String command = Http.str(body, "command");
                switch (command) {
                    case "checkDeviceLive":
                        reply = checkDeviceLive(body);
                        break;
                    case "authDevice":
                    case "probeDevice":
                        reply = authDevice(ex, c, body, command);
                        break;
                    case "cloudSetValue":
                        reply = cloudSetValue(c, body);
                        break;
                    case "cloudGetValue":
                        reply = cloudGetValue(c, body);
                        break;
                    case "getAttr":
                        reply = getAttr(c, body);
                        break;
                    case "setAttr":
                        reply = setAttr(c, body);
                        break;
                    case "callService":
                        reply = callService(c, body);
                        break;
                    default:
                        throw new CloudApi.Reply(400, "unknown command " + command);
                }
            }
            Http.json(ex, 200, reply);
        } catch (CloudApi.Reply r) {
            Http.log(WHO, "-> " + r.status + " " + r.getMessage());
            Http.error(ex, r.status, r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.error(ex, 500, "Internal System error");
        }
    }

    private CloudState.Client signedClient(HttpExchange ex, JsonObject body) throws CloudApi.Reply {
        String uuid = ex.getRequestHeaders().getFirst("api_uuid");
        CloudState.Client c = state.clientsByUuid.get(uuid);
        if (c == null || !c.sessionLive()) {
            throw new CloudApi.Reply(401, "no session, or the session is stale");
        }
        if (!CloudState.SERVICE_CODE.equals(Http.str(body, "service_code"))) {
            throw new CloudApi.Reply(400, "Invalid Service Code");
        }
        // Most commands send the client key as "api_key", the device commands as "client_key".
        String key = Http.str(body, "api_key") != null ? Http.str(body, "api_key") : Http.str(body, "client_key");
        if (!c.key.equals(key)) {
            throw new CloudApi.Reply(402, "api_key mismatch");
        }
        String command = Http.str(body, "command");
        if (command == null) {
            throw new CloudApi.Reply(400, "no command");
        }
        String expected = Http.hmacMd5(Http.signed(body, "time") + Http.signed(body, "service_code") + command
                + c.uuid + c.key, c.sessionKey);
        if (!expected.equals(Http.str(body, "auth"))) {
            throw new CloudApi.Reply(401, "auth mismatch");
        }
        return c;
    }

    // ---- devices ----

    private JsonObject checkDeviceLive(JsonObject body) {
        JsonArray result = new JsonArray();
        JsonElement asked = body.get("checkDeviceLive");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject q = e.getAsJsonObject();
                String uuid = Http.str(q, "uuid");
                Device d = StandIns.device(uuid);
                boolean known = d != null && (same(d.provisionKey, Http.str(q, "provision_key"))
                        || same(d.provisionSeed, Http.str(q, "provision_seed")));
                JsonObject r = new JsonObject();
                r.addProperty("uuid", uuid);
                r.addProperty("status", known && d.online ? "1" : "0");
                result.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    private static boolean same(String a, String b) {
        return a != null && !a.isEmpty() && a.equals(b);
    }

    private JsonObject authDevice(HttpExchange ex, CloudState.Client c, JsonObject body, String command)
            throws CloudApi.Reply {
        Device d = StandIns.device(Http.str(body, "device_uuid"));
        if (d == null) {
            throw new CloudApi.Reply(404, "unknown device");
        }
        String id = "authDevice".equals(command) ? d.provisionKey : d.provisionSeed;
        if (!same(id, Http.str(body, "device_id")) || d.password == null
                || !d.password.equals(Http.str(body, "device_password"))) {
            throw new CloudApi.Reply(401, "device id or password error");
        }
        if (!d.online) {
            throw new CloudApi.Reply(404, "device offline");
        }
        String token = Http.token(16);
        c.deviceTokens.put(d.uuid, token);
        Http.log(WHO, command + " " + d.uuid + " for install " + c.uuid);
        ex.getResponseHeaders().add("Set-Cookie",
                "x-access-token=" + token + "; Path=/; Max-Age=" + ACCESS_TOKEN_LIFE + "; Secure");
        JsonObject o = new JsonObject();
        o.addProperty("service_code", CloudState.SERVICE_CODE);
        o.addProperty("api_key", c.key);
        o.addProperty("uuid", c.uuid);
        o.addProperty("device_uuid", d.uuid);
        o.addProperty("device_provisioning_key", d.provisionKey);
        o.addProperty("device_session_key", token);
        JsonObject a = new JsonObject();
        a.addProperty("Model", d.model);
        a.addProperty("ModelType", d.modelType);
        a.addProperty("MeshMode", d.isMesh() ? 1 : 0);
        a.addProperty("Brand", d.brand);
        a.addProperty("OperationMode", 0);
        a.addProperty("ENWISP", 0);
        a.addProperty("SSID", d.ssid);
        a.addProperty("CloudUI", d.cloudUI == null ? "" : d.cloudUI);
        a.addProperty("touchlink_en", attrInt(d, "touchLinkSetting", "enable"));
        a.addProperty("UserInit", parseInt(d.userInit));
        a.addProperty("NightLightEn", attrInt(d, "ledSetting", "enable"));
        o.add("authResult", a);
        return o;
    }

    private static int attrInt(Device d, String attr, String field) {
        try {
            return d.attributes.getAsJsonObject(attr).get(field).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- key/value store ----

    private JsonObject cloudSetValue(CloudState.Client c, JsonObject body) {
        Map<String, CloudState.Value> values = state.store.computeIfAbsent(state.owner(c), k -> new LinkedHashMap<>());
        JsonArray result = new JsonArray();
        JsonElement asked = body.get("cloudSetValue");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                JsonObject q = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                String key = Http.str(q, "key");
                JsonObject r = new JsonObject();
                r.addProperty("key", key);
                if (key == null || key.isEmpty()) {
                    r.addProperty("result", 400);
                    result.add(r);
                    continue;
                }
                String value = Http.str(q, "value");
                boolean share = "1".equals(Http.str(q, "shared"));
                String sharedKey = null;
                long expires = 0;
                if (share) {
                    long minutes = 10;
                    try {
                        minutes = Long.parseLong(Http.str(q, "shared_timelimit"));
                    } catch (RuntimeException ignored) {
                        // the default time limit
                    }
                    sharedKey = Http.token(12);
                    expires = Http.millis() + minutes * 60 * 1000;
                }
                CloudState.Value old = values.get(key);
                if (old != null && old.sharedKey != null) {
                    state.shared.remove(old.sharedKey);
                }
                CloudState.Value v = new CloudState.Value(key, value == null ? "" : value, sharedKey, expires);
                values.put(key, v);
                r.addProperty("result", 0);
                if (share) {
                    state.shared.put(sharedKey, v);
                    r.addProperty("shared_url", SHARED_LINK + sharedKey);
                }
                result.add(r);
                Http.log(WHO, "stored " + key + " for " + state.owner(c) + (share ? ", shared as " + sharedKey : ""));
            }
        }
        JsonObject o = new JsonObject();
        o.add("cloudSetValue", result);
        return o;
    }

    private JsonObject cloudGetValue(CloudState.Client c, JsonObject body) {
        Map<String, CloudState.Value> values = state.store.get(state.owner(c));
        JsonArray result = new JsonArray();
        JsonElement asked = body.get("cloudGetValue");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                String key = e.isJsonObject() ? Http.str(e.getAsJsonObject(), "key") : null;
                CloudState.Value v = values == null || key == null ? null : values.get(key);
                JsonObject r = new JsonObject();
                r.addProperty("key", key);
                r.addProperty("result", v == null ? 404 : 0);
                r.addProperty("value", v == null ? "" : v.value);
                result.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("cloudGetValue", result);
        return o;
    }

    // ---- attributes and services ----

    /** The device a device command targets, or a reply with the resCode that stops it. */
    private Device target(CloudState.Client c, JsonObject body, JsonObject reply) {
        String uuid = Http.str(body, "device_uuid");
        Device d = StandIns.device(uuid);
        reply.addProperty("deviceID", uuid);
        if (d == null || !c.deviceTokens.containsKey(d.uuid)) {
            reply.addProperty("resCode", 401);
            return null;
        }
        if (!d.online) {
            reply.addProperty("resCode", 503);
            return null;
        }
        if (d.attributes == null) {
            d.attributes = new JsonObject();
        }
        return d;
    }

    JsonObject getAttr(CloudState.Client c, JsonObject body) {
        JsonObject q = body.has("getAttr") && body.get("getAttr").isJsonObject()
                ? body.getAsJsonObject("getAttr") : new JsonObject();
        String name = Http.str(q, "attrName");
        JsonObject o = new JsonObject();
        o.addProperty("attrName", name);
        Device d = target(c, body, o);
        if (d == null) {
            return o;
        }
        if (name == null || !d.attributes.has(name)) {
            o.addProperty("resCode", 404);
            return o;
        }
        JsonObject result = new JsonObject();
        result.add(name, d.attributes.get(name).deepCopy());
        o.addProperty("resCode", 0);
        o.add("result", result);
        return o;
    }

    JsonObject setAttr(CloudState.Client c, JsonObject body) {
        JsonObject q = body.has("setAttr") && body.get("setAttr").isJsonObject()
                ? body.getAsJsonObject("setAttr") : new JsonObject();
        String name = Http.str(q, "attrName");
        JsonObject o = new JsonObject();
        o.addProperty("attrName", name);
        o.addProperty("transNo", Http.str(q, "transNo"));
        Device d = target(c, body, o);
        if (d == null) {
            return o;
        }
        if (name == null || name.isEmpty()) {
            o.addProperty("resCode", 404);
            return o;
        }
        JsonObject request = q.has("request") && q.get("request").isJsonObject()
                ? q.getAsJsonObject("request") : new JsonObject();
        JsonElement current = d.attributes.get(name);
        JsonObject merged = current != null && current.isJsonObject() ? current.getAsJsonObject() : new JsonObject();
        for (Map.Entry<String, JsonElement> e : request.entrySet()) {
            merged.add(e.getKey(), e.getValue().deepCopy());
        }
        d.attributes.add(name, merged);
        Http.log(WHO, "setAttr " + name + " on " + d.uuid + ": " + merged);
        JsonObject result = new JsonObject();
        result.add(name, merged.deepCopy());
        o.addProperty("resCode", 0);
        o.add("result", result);
        return o;
    }

    JsonObject callService(CloudState.Client c, JsonObject body) {
        JsonObject q = body.has("callService") && body.get("callService").isJsonObject()
                ? body.getAsJsonObject("callService") : new JsonObject();
        String name = Http.str(q, "serviceName");
        JsonObject args = q.has("args") && q.get("args").isJsonObject() ? q.getAsJsonObject("args") : new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("serviceName", name);
        o.addProperty("transNo", Http.str(q, "transNo"));
        Device d = target(c, body, o);
        if (d == null) {
            return o;
        }
        JsonObject result = new JsonObject();
        int resCode = 0;
        switch (name == null ? "" : name) {
            case "getStatus":
                JsonElement status = d.attributes.get("status");
                result = status != null && status.isJsonObject() ? status.getAsJsonObject().deepCopy() : new JsonObject();
                result.addProperty("online", d.online ? 1 : 0);
                break;
            case "reboot":
                JsonObject st = d.attributes.has("status") && d.attributes.get("status").isJsonObject()
                        ? d.attributes.getAsJsonObject("status") : new JsonObject();
                st.addProperty("uptime", 0);
                d.attributes.add("status", st);
                result.addProperty("reboot", 1);
                break;
            case "factoryReset":
                Device original = StandIns.describedDevice(d.uuid);
                if (original != null) {
                    d.attributes = original.attributes == null ? new JsonObject() : original.attributes.deepCopy();
                    d.password = original.password;
                    d.userInit = "10";
                }
                result.addProperty("factoryReset", 1);
                break;
            case "changePassword":
                String oldPassword = Http.str(args, "oldPassword");
                String newPassword = Http.str(args, "newPassword") != null
                        ? Http.str(args, "newPassword") : Http.str(args, "password");
                if (oldPassword != null && !oldPassword.equals(d.password)) {
                    resCode = 403;
                } else if (newPassword == null || newPassword.isEmpty()) {
                    resCode = 400;
                } else {
                    d.password = newPassword;
                    result.addProperty("changePassword", 1);
                }
                break;
            case "checkUpgrade":
                result.addProperty("currentVersion", d.fwVersion);
                result.addProperty("newVersion", d.fwVersion);
                result.addProperty("upgrade", 0);
                break;
            case "startUpgrade":
                result.addProperty("version", d.fwVersion);
                result.addProperty("upgrade", 0);
                break;
            default:
                resCode = 404;
        }
        Http.log(WHO, "callService " + name + " on " + d.uuid + " -> " + resCode);
        o.addProperty("resCode", resCode);
        if (resCode == 0) {
            o.add("result", result);
        }
        return o;
    }
}
