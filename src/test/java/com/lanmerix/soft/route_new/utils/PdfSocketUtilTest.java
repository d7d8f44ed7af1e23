/*
 * Checks that PdfSocketUtil sends a service request over its socket and handles what comes back: a
 * device value, an unknown-service error, a forced reconnect and an expired session. setUp signs
 * in through PreLoginNoUser and waits for loginSuccess. It then gives this install's client a
 * token for ROUTER in StandIns.cloud(). Each case builds a PdfSocketUtil for a request naming
 * ROUTER, starts its socket and waits with Host.await on its state or answer, while
 * StandIns.socketCalls() lists the requests the server received. tearDown closes and clears the
 * socket so a later case does not inherit it.
 */
package com.lanmerix.soft.route_new.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.PreLoginNoUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.Host;
import standin.StandIns;

/** Job C1: PdfSocketUtil calls a service on the socket server's /wlink with the cloud session. */
@RunWith(RobolectricTestRunner.class)
public class PdfSocketUtilTest {
    private static final String ROUTER = "LMX-R1-803F5D000011";
    /**
     * The exact string expected in StandIns.socketCalls(), so the same constant both builds the
     * request and checks what the server got.
     */
    private static final String REQUEST = "{\"serviceName\":\"getStatus\",\"deviceUID\":\"" + ROUTER + "\"}";
    private Activity activity;
    private PdfSocketUtil util;

    @Before
    public void setUp() {
        Host.standIns();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's own ServiceCode -> SessionKey chain gets a session from the cloud stand-in.
        final String[] result = new String[1];
        // The login reports through loginSuccess or loginFail; the one-element array lets the
        // callback hand its outcome to the waiting test.
        new PreLoginNoUser(activity).login(new Login.LoginState() {
            @Override
            public void loginSuccess(long userId) {
                result[0] = "ok";
            }

            @Override
            public void loginFail(String error) {
                result[0] = error;
            }
        });
        // Waits for either outcome, then requires success, so a later failure is not caused by
        // login.
        assertTrue(Host.await(() -> result[0] != null));
        assertEquals("ok", result[0]);
        // This install authorised the router earlier (D3).
        StandIns.cloud().client(Uuid.getUUid(activity)).deviceTokens.put(ROUTER, "token");
    }

    @After
    public void tearDown() {
        // The sandbox (and so the singleton) outlives the case: close its socket and drop it.
        if (util != null && util.mSocket != null) {
            util.mSocket.close();
            util.mSocket = null;
        }
    }

    @Test
    public void callService_withLiveSession_isAnsweredWithTheDevicesValue() throws Exception {
        // The only case that goes through getInstance; the others build the util with new.
        util = PdfSocketUtil.getInstance(activity, new JSONObject(REQUEST));
        String[] answer = connect(util);

        // Both the LOGIN state and an answer are needed, and the server must have seen exactly the
        // REQUEST string once.
        assertTrue(Host.await(() -> util.getmState() == PdfSocketUtil.SocketState.LOGIN && answer[0] != null));
        assertEquals(Collections.singletonList(REQUEST), StandIns.socketCalls());
        JSONObject reply = new JSONObject(answer[0]);
        assertEquals(0, reply.getInt("resCode"));
        assertEquals("up", reply.getJSONObject("result").getString("wan"));
    }

    @Test
    public void forcedReconnect_callsTheServiceOnceMore() throws Exception {
        util = new PdfSocketUtil(activity, new JSONObject(REQUEST));
        // getMSocket(false) connects once; getMSocket(true) forces a new connection, which sends
        // the request again.
        util.getMSocket(false);
        assertTrue(Host.await(() -> util.getmState() == PdfSocketUtil.SocketState.LOGIN));
        util.getMSocket(true);
        assertTrue(Host.await(() -> StandIns.socketCalls().size() >= 2));
        // After two calls are seen, a further 500 ms checks that no third call follows.
        Host.settle(500);
        assertEquals(2, StandIns.socketCalls().size());
    }

    @Test
    public void unknownService_isAnsweredWithItsErrorCode() throws Exception {
        util = new PdfSocketUtil(activity, new JSONObject("{\"serviceName\":\"noSuchService\",\"deviceUID\":\"" + ROUTER + "\"}"));
        String[] answer = connect(util);

        assertTrue(Host.await(() -> answer[0] != null));
        // An unknown serviceName comes back with resCode 404 instead of a result.
        assertEquals(404, new JSONObject(answer[0]).getInt("resCode"));
    }

    /** Connects as getMSocket() does, with a listener for the server's answer in place first. */
    private static String[] connect(PdfSocketUtil util) {
        // answer[0] stays null until the server's callService event arrives.
        String[] answer = new String[1];
        // initData runs first so mSocket exists when the listener is attached, before getMSocket
        // connects.
        util.initData();
        util.mSocket.on("callService", args -> answer[0] = String.valueOf(args[0]));
        util.getMSocket();
        return answer;
    }

    @Test
    public void staleSession_isRefused() throws Exception {
        // Expiring the sessions before the util is built makes the socket's login fail: the state
        // goes to ERROR, the socket is not connected and no service call reaches the server.
        StandIns.cloud().expireSessions();
        util = new PdfSocketUtil(activity, new JSONObject(REQUEST));
        util.getMSocket();

        assertTrue(Host.await(() -> util.getmState() == PdfSocketUtil.SocketState.ERROR));
        assertFalse(util.mSocket.connected());
        assertTrue(StandIns.socketCalls().isEmpty());
    }
}
