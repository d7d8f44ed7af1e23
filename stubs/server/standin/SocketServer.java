/*
 * Stands for the cloud socket server (https://wsocktest.example:8088, namespace /wlink) that
 * utils/PdfSocketUtil reaches with socket.io-client 1.0.0: a server, plain stand-in, served by
 * netty-socketio (which speaks that client's protocol: Engine.IO 3, Socket.IO 2) over TLS with
 * stubs/standin.p12. It takes a handshake only when its query (service_code, clientkey,
 * sessionkey) names a live session the cloud stand-in issued (StandIns.cloud()) and refuses
 * others (HTTP 401, which the client reports as connect_error). Each "callService" request
 * ({"serviceName", "deviceUID", and "args", or "attrName" and "request" for getAttr/setAttr})
 * goes to the proxy stand-in's device logic (DeviceProxy) for the install whose session the
 * handshake named; its reply ("resCode" 0 with "result", else the error code) goes back both as
 * the ack and as a "callService" event.
 */
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.EventLoopGroup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

class SocketServer extends SocketIOServer {
    private static final String WHO = "socket";
    static final String NAMESPACE = "/wlink";
    static final String EVENT = "callService";

    /** The "callService" requests taken, as sent. */
    final List<String> calls = new CopyOnWriteArrayList<>();
    private final DeviceProxy proxy;
    private EventLoopGroup boss;
    private EventLoopGroup workers;

    SocketServer(int port, DeviceProxy proxy) throws IOException {
        super(config(port));
        this.proxy = proxy;
        addNamespace(NAMESPACE).addEventListener(EVENT, String.class, this::callService);
    }

    private static Configuration config(int port) throws IOException {
        String path = System.getProperty("standin.keystore", "stubs/standin.p12");
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // A start from another class loader binds again while the last connections are in TIME_WAIT.
        config.getSocketConfig().setReuseAddress(true);
        config.setKeyStore(new ByteArrayInputStream(Files.readAllBytes(Paths.get(path))));
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStorePassword(System.getProperty("standin.keystore.password", "standin"));
        config.setSSLProtocol("TLS");
        config.setAuthorizationListener(SocketServer::authorized);
        return config;
    }

    /** A live session of the cloud stand-in: the install with this client key, its session key. */
    private static boolean authorized(HandshakeData data) {
        String clientKey = data.getSingleUrlParam("clientkey");
        String sessionKey = data.getSingleUrlParam("sessionkey");
        CloudState cloud = StandIns.cloud();
        boolean live;
        synchronized (cloud) {
            CloudState.Client c = cloud.clientByKey(clientKey);
            live = CloudState.SERVICE_CODE.equals(data.getSingleUrlParam("service_code"))
                    && c != null && c.sessionLive() && c.sessionKey.equals(sessionKey);
        }
        Http.log(WHO, "handshake " + (live ? "taken" : "refused: no live session for these keys"));
        return live;
    }

    private void callService(SocketIOClient client, String request, AckRequest ack) {
        calls.add(request);
        Http.log(WHO, EVENT + " " + request);
        JsonObject answer;
        try {
            JsonObject q = JsonParser.parseString(request).getAsJsonObject();
            String service = Http.str(q, "serviceName");
            // The proxy's body for the same job: the device, and the request under the command's name.
            JsonObject body = new JsonObject();
            body.addProperty("device_uuid", Http.str(q, "deviceUID"));
            String command = "getAttr".equals(service) || "setAttr".equals(service) ? service : EVENT;
            body.add(command, q);
            CloudState cloud = StandIns.cloud();
            synchronized (cloud) {
                CloudState.Client c = cloud.clientByKey(client.getHandshakeData().getSingleUrlParam("clientkey"));
                answer = "getAttr".equals(command) ? proxy.getAttr(c, body)
                        : "setAttr".equals(command) ? proxy.setAttr(c, body) : proxy.callService(c, body);
            }
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("resCode", 400);
            answer.addProperty("error", "Invalid Message Format");
        }
        if (ack.isAckRequested()) {
            ack.sendAckData(answer.toString());
        }
        client.sendEvent(EVENT, answer.toString());
    }

    @Override
    protected void applyConnectionOptions(ServerBootstrap bootstrap) {
        super.applyConnectionOptions(bootstrap);
        boss = bootstrap.config().group();
        workers = bootstrap.config().childGroup();
    }

    /** Stops at once (netty's own stop waits out a quiet period of two seconds per group). */
    @Override
    public void stop() {
        if (boss != null) {
            boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        }
        super.stop();
    }
}
