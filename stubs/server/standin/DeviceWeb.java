/*
 * Stands for the local web API of the router or mesh (Meshgo) device on the phone's Wi-Fi, at
 * the gateway and ap.setup (http, port 80) and device.example (https, port 443). It answers from
 * the description of that device (StandIns.device(), from stubs/devices.json):
 *   router: GET info (key, ssid, mac_lan, UserInit), GET api ({"https":..}), GET device_info
 *           (common.utils.wifi.DeviceInfo), POST login (form api=Login, Password=md5(password +
 *           key), Lang; JSON "result" 0 on failure, else uuid and provision key/seed);
 *   mesh:   GET data (CRLF lines: detail address, app login page, set-password page, ver=,
 *           name=page lines, and scheme=http or scheme=https, the scheme of its pages), GET the
 *           detail address (CRLF lines: ssid=, model=, fw=, the device's address, lan=,
 *           UserInit=, mac=, a random value), GET login?api=app&password=md5(password)&ipaddr&lang
 *           (a reply containing "\n1" when the password is right);
 *   both:   GET base_info (route_new.bean.DeviceBean).
 * A router answers 404 to the mesh pages and a mesh device to the router pages, as on a real
 * network; with no device on the Wi-Fi every page is 404.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class DeviceWeb implements HttpHandler {
    private static final String WHO = "device";
    /** The mesh detail address, given on line 0 of its page list. */
    static final String DETAIL = "cgi-bin/live_setting";
    private static final String CRLF = "\r\n";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Device d = StandIns.device();
            String page = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            if (d == null) {
                Http.text(ex, 404, "not found");
                return;
            }
            if (page.equals("base_info") && "GET".equals(method)) {
                baseInfo(ex, d);
            } else if (d.isRouter() && page.equals("info") && "GET".equals(method)) {
                info(ex, d);
            } else if (d.isRouter() && page.equals("api") && "GET".equals(method)) {
                JsonObject o = new JsonObject();
                o.addProperty("https", d.https == null ? "0" : d.https);
                Http.json(ex, 200, o);
            } else if (d.isRouter() && page.equals("device_info") && "GET".equals(method)) {
                deviceInfo(ex, d);
            } else if (d.isRouter() && page.equals("login") && "POST".equals(method)) {
                routerLogin(ex, d);
            } else if (d.isMesh() && page.equals("data") && "GET".equals(method)) {
                meshData(ex, d);
            } else if (d.isMesh() && page.equals(DETAIL) && "GET".equals(method)) {
                meshDetail(ex, d);
            } else if (d.isMesh() && page.equals("login") && "GET".equals(method)) {
                meshLogin(ex, d);
            } else {
                Http.text(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.text(ex, 500, "error");
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private void info(HttpExchange ex, Device d) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("key", d.key);
        o.addProperty("ssid", d.ssid);
        o.addProperty("mac_lan", d.macLan);
        o.addProperty("UserInit", d.userInit);
        Http.json(ex, 200, o);
    }

    private void deviceInfo(HttpExchange ex, Device d) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        band(o, d, "2g", "wlan24gSetting");
        band(o, d, "5g", "wlan5gSetting");
        o.addProperty("model", d.model);
        o.addProperty("brand", d.brand);
        o.addProperty("fw_version", d.fwVersion);
        o.addProperty("lan_mac", d.macLan);
        o.addProperty("wan_mac", d.macWan);
        o.addProperty("up_time", String.valueOf(uptime(d)));
        Http.json(ex, 200, o);
    }

    private static void band(JsonObject o, Device d, String prefix, String setting) {
        JsonObject w = null;
        try {
            w = d.attributes.getAsJsonObject("wlanSetting").getAsJsonObject(setting);
        } catch (RuntimeException ignored) {
            // no such band
        }
        o.addProperty(prefix + "_ssid", w != null && w.has("ssid") ? w.get("ssid").getAsString()
                : d.ssid + ("5g".equals(prefix) ? "-5G" : ""));
        o.addProperty(prefix + "_channel", w != null && w.has("channel") ? w.get("channel").getAsString() : "0");
        o.addProperty(prefix + "_authMode", w != null && w.has("authMode") ? w.get("authMode").getAsString() : "OPEN");
        o.addProperty(prefix + "_mac", d.macLan);
        o.addProperty(prefix + "_countryRegion", "1");
        o.addProperty(prefix + "_countryCode", "CN");
    }

    private static long uptime(Device d) {
        try {
            return d.attributes.getAsJsonObject("status").get("uptime").getAsLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void baseInfo(HttpExchange ex, Device d) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("Model", d.model);
        o.addProperty("Brand", d.brand);
        o.addProperty("sdkVersion", d.fwVersion);
        o.addProperty("lan_IP", ex.getLocalAddress().getAddress().getHostAddress());
        o.addProperty("lanMacAddr", d.macLan);
        o.addProperty("wanMacAddr", d.macWan);
        o.addProperty("SSID", d.ssid);
        Http.json(ex, 200, o);
    }

    private void routerLogin(HttpExchange ex, Device d) throws IOException {
        Map<String, String> form = Http.form(Http.body(ex));
        boolean ok = "Login".equals(form.get("api")) && d.password != null && d.key != null
                && Http.md5(d.password + d.key).equals(form.get("Password"));
        Http.log(WHO, "router login " + (ok ? "ok" : "refused"));
        JsonObject o = new JsonObject();
        o.addProperty("result", ok ? 1 : 0);
        if (ok) {
            o.addProperty("uuid", d.uuid);
            o.addProperty("provision_key", d.provisionKey);
            o.addProperty("provision_seed", d.provisionSeed);
        }
        Http.json(ex, 200, o);
    }

    private void meshData(HttpExchange ex, Device d) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(DETAIL).append(CRLF);
        sb.append("app_login.html").append(CRLF);
        sb.append("set_password.html").append(CRLF);
        sb.append("ver=").append(d.ver == null ? "1" : d.ver).append(CRLF);
        sb.append("home=home.html").append(CRLF);
        sb.append("wizard=wizard.html").append(CRLF);
        sb.append("wifi=wifi.html").append(CRLF);
        sb.append("led=led.html").append(CRLF);
        sb.append("status=status.html").append(CRLF);
        sb.append("setup=setup.html").append(CRLF);
        sb.append("init=init.html").append(CRLF);
        sb.append("model=").append(orEmpty(d.model));
        if (d.scheme != null) {
            sb.append(CRLF).append("scheme=").append(d.scheme);
        }
        Http.text(ex, 200, sb.toString());
    }

    private void meshDetail(HttpExchange ex, Device d) throws IOException {
        String address = ex.getLocalAddress().getAddress().getHostAddress();
        String text = "ssid=" + orEmpty(d.ssid) + CRLF
                + "model=" + orEmpty(d.model) + CRLF
                + "fw=" + orEmpty(d.fwVersion) + CRLF
                + address + CRLF
                + "lan=" + address + CRLF
                + "UserInit=" + orEmpty(d.userInit) + CRLF
                + "mac=" + orEmpty(d.macLan) + CRLF
                + Http.token(4);
        Http.text(ex, 200, text);
    }

    private void meshLogin(HttpExchange ex, Device d) throws IOException {
        Map<String, String> query = Http.form(ex.getRequestURI().getRawQuery());
        String api = query.get("api");
        boolean ok = "app".equals(api) && d.password != null && Http.md5(d.password).equals(query.get("password"));
        Http.log(WHO, "mesh login from " + query.get("ipaddr") + " (" + query.get("lang") + ") " + (ok ? "ok" : "refused"));
        Http.text(ex, 200, "login" + "\n" + (ok ? "1" : "0") + "\n");
    }
}
