/*
 * Entry point of the server stand-ins, which stand for the machines the app talks to: the cloud
 * account API (CloudApi, https 127.0.0.1:7443), the cloud device proxy (DeviceProxy, https
 * 127.0.0.1:7042) and the router/mesh device on the phone's Wi-Fi (DeviceWeb, http 127.0.0.1:80
 * and https 127.0.0.1:443) and the socket server (SocketServer, https 127.0.0.1:8088, namespace
 * /wlink). The app's host names reach them through stubs/hosts
 * (-Djdk.net.hosts.file); TLS uses stubs/standin.p12. Both the cloud and the device answer from
 * one description file, stubs/devices.json (or -Dstandin.devices=<file>).
 *
 * start() starts every server once per JVM (a second call does nothing; a start from another
 * class loader, such as a new Robolectric sandbox, takes the ports over from the first one).
 * Tests read and change the state through the static accessors below.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandIns {
    public static final int API_PORT = 7443;
    public static final int PROXY_PORT = 7042;
    public static final int DEVICE_HTTP_PORT = 80;
    public static final int DEVICE_HTTPS_PORT = 443;
    public static final int SOCKET_PORT = 8088;
    private static final String KEEPER = "standin-keeper";

    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService executor;
    private static SocketServer socket;
    private static Thread keeper;
    private static CloudState cloud = new CloudState();
    /** The described devices as loaded (factory state) and as they are now, by uuid. */
    private static Map<String, Device> described = new LinkedHashMap<>();
    private static Map<String, Device> devices = new LinkedHashMap<>();
    private static volatile String wifiUuid;

    private StandIns() {
    }

    /** Starts every stand-in server, once per JVM. */
    public static synchronized void start() {
        if (!servers.isEmpty()) {
            return;
        }
        stopOtherLoader();
        load();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        try {
            serve(API_PORT, true, new CloudApi(cloud));
            DeviceProxy proxy = new DeviceProxy(cloud);
            serve(PROXY_PORT, true, proxy);
            DeviceWeb web = new DeviceWeb();
            serve(DEVICE_HTTP_PORT, false, web);
            serve(DEVICE_HTTPS_PORT, true, web);
            socket = new SocketServer(SOCKET_PORT, proxy);
            socket.start();
        } catch (IOException | RuntimeException e) {
            stop();
            throw new IllegalStateException("stand-in servers: " + e, e);
        }
        keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                stop();
            }
        }, KEEPER);
        keeper.setDaemon(true);
        keeper.start();
        Http.log("start", "cloud API :" + API_PORT + ", proxy :" + PROXY_PORT + ", device :" + DEVICE_HTTP_PORT
                + "/:" + DEVICE_HTTPS_PORT + ", socket :" + SOCKET_PORT + "; on the Wi-Fi: " + device());
    }

    /** Stops the servers (start() may be called again). */
    public static synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (socket != null) {
            socket.stop();
            socket = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (keeper != null && keeper != Thread.currentThread()) {
            keeper.interrupt();
        }
        keeper = null;
    }

    /** Forgets all cloud state and reloads the device description. */
    public static synchronized void reset() {
        cloud = new CloudState();
        load();
        if (socket != null) {
            socket.calls.clear();
        }
        if (!servers.isEmpty()) {
            servers.get(0).removeContext("/");
            servers.get(0).createContext("/", new CloudApi(cloud));
            servers.get(1).removeContext("/");
            servers.get(1).createContext("/", new DeviceProxy(cloud));
        }
    }

    // ---- accessors ----

    /** The cloud's state: users, codes, installs, stored values. */
    public static synchronized CloudState cloud() {
        return cloud;
    }

    /** The "callService" requests the socket server took since the last reset, as sent. */
    public static synchronized List<String> socketCalls() {
        return socket == null ? new ArrayList<>() : new ArrayList<>(socket.calls);
    }

    /** The last verification code the cloud "sent" to an address, or null. */
    public static String lastCode(String address) {
        return cloud().lastCode(address);
    }

    /** The device on the phone's Wi-Fi (mutable), or null when there is none. */
    public static Device device() {
        String uuid = wifiUuid;
        return uuid == null ? null : device(uuid);
    }

    /** A described device by uuid (mutable), or null. */
    public static synchronized Device device(String uuid) {
        return uuid == null ? null : devices.get(uuid);
    }

    /** Every described device (mutable). */
    public static synchronized List<Device> devices() {
        return new ArrayList<>(devices.values());
    }

    /** Puts the phone's Wi-Fi on the device with this uuid (null: no device answers). */
    public static void setWifiDevice(String uuid) {
        wifiUuid = uuid;
    }

    /** The first described device of a type ("router" or "mesh"), or null. */
    public static synchronized Device firstOfType(String type) {
        for (Device d : devices.values()) {
            if (type.equals(d.type)) {
                return d;
            }
        }
        return null;
    }

    /** The device as the description file gives it (its factory state), or null. */
    static synchronized Device describedDevice(String uuid) {
        Device d = described.get(uuid);
        return d == null ? null : d.copy();
    }

    // ---- internals ----

    private static void serve(int port, boolean https, HttpHandler handler) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        HttpServer server;
        if (https) {
            HttpsServer s = HttpsServer.create(address, 0);
            s.setHttpsConfigurator(Http.tls());
            server = s;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", handler);
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    /** Stops servers a start from another class loader left running, so this one can take the ports. */
    private static void stopOtherLoader() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (KEEPER.equals(t.getName()) && t != keeper) {
                t.interrupt();
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static void load() {
        String path = System.getProperty("standin.devices", "stubs/devices.json");
        JsonObject file;
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            file = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("device description " + path + ": " + e, e);
        }
        Gson gson = new Gson();
        Map<String, Device> loaded = new LinkedHashMap<>();
        JsonArray list = file.getAsJsonArray("devices");
        for (JsonElement e : list) {
            Device d = gson.fromJson(e, Device.class);
            loaded.put(d.uuid, d);
        }
        described = loaded;
        devices = new LinkedHashMap<>();
        for (Device d : loaded.values()) {
            devices.put(d.uuid, d.copy());
        }
        JsonElement wifi = file.get("wifi");
        wifiUuid = wifi == null || wifi.isJsonNull() ? null : wifi.getAsString();
    }

    /** Runs the stand-ins until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }
}
