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
    /** The singleton keeps the first request it is given, so every case sends this one. */
    private static final String REQUEST = "{\"serviceName\":\"getSubdeviceList\",\"deviceUID\":\""
            + Constant.SOCKET_SERVER_DEVICEUID + "\"}";
    private Activity activity;
    private PdfSocketUtil util;

    @Before
    public void setUp() {
        Host.standIns();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's own ServiceCode -> SessionKey chain gets a session from the cloud stand-in.
        final String[] result = new String[1];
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
        assertTrue(Host.await(() -> result[0] != null));
        assertEquals("ok", result[0]);
    }

    @After
    public void tearDown() {
        // The sandbox (and so the singleton) outlives the case: close its socket and drop it, so
        // the next getMSocket() reads the session again.
        if (util != null && util.mSocket != null) {
            util.mSocket.close();
            util.mSocket = null;
        }
    }

    @Test
    public void callService_withLiveSession_isAnsweredAndLogsIn() throws Exception {
        util = PdfSocketUtil.getInstance(activity, new JSONObject(REQUEST));
        util.getMSocket();

        assertTrue(Host.await(() -> util.getmState() == PdfSocketUtil.SocketState.LOGIN));
        assertEquals(Collections.singletonList(REQUEST), StandIns.socketCalls());
    }

    @Test
    public void staleSession_isRefused() throws Exception {
        StandIns.cloud().expireSessions();
        util = PdfSocketUtil.getInstance(activity, new JSONObject(REQUEST));
        util.getMSocket();

        assertTrue(Host.await(() -> util.getmState() == PdfSocketUtil.SocketState.ERROR));
        assertFalse(util.mSocket.connected());
        assertTrue(StandIns.socketCalls().isEmpty());
    }
}
