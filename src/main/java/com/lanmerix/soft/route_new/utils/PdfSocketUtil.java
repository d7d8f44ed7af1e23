/*
 * Opens a Socket.IO connection on the "/wlink" namespace of a fixed test server and tracks its
 * progress in mState. On first use, initData reads the service code and session keys from
 * BaseApplication, and setSocket puts them into the URL query. setOkHttpClient_IO installs TLS
 * that uses the platform's default certificate checks. The connect listener emits
 * Constant.SOCKET_EVENT_CALLSERVICE with logJsonObject. When the server sends that event back, the
 * socket counts as LOGIN. The getters reuse the socket while it is LOGIN (getMSocket) or CONNECT
 * (getNotLoginSocket); otherwise they attach listeners and call connect again.
 */
package com.lanmerix.soft.route_new.utils;

import android.app.Activity;
import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class PdfSocketUtil {

    /**
     * Shared instance created by the first getInstance call; later calls return it and ignore
     * their arguments.
     */
    private static PdfSocketUtil pdfSocketUtil;
    /**
     * Null until the first getter runs initData; after that the same Socket object is reused and
     * reconnected in place.
     */
    public Socket mSocket;
    /**
     * Held weakly, so keeping this object does not stop the Context from being garbage-collected.
     */
    private WeakReference<Context> mContext;
    /**
     * Rebuilt by each setSocket call from the current beans.
     */
    private String PETIOT_SERVER_URL;
    private ServiceCodeBean serviceCodeBean;
    private SessionKeyBean sessionKeyBean;
    /**
     * Written by the event listeners on the socket's event thread and read by the getters. LOGIN
     * is set only by a callservice listener, CONNECT by a connect listener.
     */
    public SocketState mState = SocketState.UNKNOWN;
    static IO.Options socketOpts = null;
    private SSLContext sslContext = null;
    private String logTag = PdfSocketUtil.class.getSimpleName();
    /**
     * Sent as a string with every connect; the constructor replaces it only when given a non-null
     * object.
     */
    protected JSONObject logJsonObject = new JSONObject();
    /**
     * On connect, records CONNECT and sends the callservice payload. The ack only logs the socket.
     * LOGIN arrives later, when the server emits callservice back.
     */
    protected Emitter.Listener onEVENT_CONNECT = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            mState = SocketState.CONNECT;
            mSocket.emit(Constant.SOCKET_EVENT_CALLSERVICE, logJsonObject.toString(), new Ack() {
                @Override
                public void call(Object... args) {
                    LogUtil.e(logTag, mSocket.toString());
                }
            });
        }
    };
    /**
     * Records ERROR. Because mState is no longer LOGIN, the next getMSocket call disconnects and
     * connects again.
     */
    protected Emitter.Listener onEVENT_CONNECT_ERROR = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            mState = SocketState.ERROR;
            LogUtil.e(logTag, "EVENT_CONNECT_ERROR");
        }
    };
    /**
     * Records TIMEOUT, which also makes the next getMSocket call reconnect.
     */
    protected Emitter.Listener onEVENT_CONNECT_TIMEOUT = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            mState = SocketState.TIMEOUT;
            LogUtil.e(logTag, "EVENT_CONNECT_TIMEOUT");
        }
    };
    /**
     * Records DISCONNECT, which also makes the next getMSocket call reconnect.
     */
    protected Emitter.Listener onEVENT_DISCONNECT = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            mState = SocketState.DISCONNECT;
            LogUtil.e(logTag, "EVENT_DISCONNECT");
        }
    };

    //给ssl使用 使用系统默认证书验证
    protected final X509TrustManager trustManager = defaultTrustManager();
    /**
     * Wraps that single manager in the array form that SSLContext.init takes.
     */
    protected TrustManager[] trustManagers = new TrustManager[]{trustManager};

    /**
     * Delegates each check to whatever default verifier HttpsURLConnection holds at the moment
     * verify runs.
     */
    final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Passing a null KeyStore to init makes the factory use the platform's default CA store. The
     * method returns the first X509 manager found. A failure or the absence of any X509 manager
     * throws IllegalStateException, and because this runs in a field initializer, that exception
     * escapes the constructor.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Stores the context weakly and keeps the default empty JSON payload unless a non-null object
     * is given.
     */
    public PdfSocketUtil(Context context, JSONObject object) {
        mContext = new WeakReference<Context>(context);
        if (object != null) {
            logJsonObject = object;
        }
    }

    /**
     * Lazily creates the singleton.
     */
    public static PdfSocketUtil getInstance(Activity context, JSONObject object) {
        if (pdfSocketUtil == null) {
            pdfSocketUtil = new PdfSocketUtil(context, object);
        }
        return pdfSocketUtil;
    }

    /**
     * Replaces the static options with a fresh instance that has reconnection turned off.
     */
    protected void setSocketOpts() {
        socketOpts = new IO.Options();
        socketOpts.reconnection = false;
    }

    /**
     * Needs initData to have set both beans first. For example, service code A, key K and session
     * key S give the query "?service_code=A&clientkey=K&sessionkey=S". setOkHttpClient_IO runs
     * before the Manager is created so that the Manager picks up the new default OkHttp factories.
     * If an exception is caught here, mSocket keeps its previous value, which is null on the first
     * call.
     */
    protected void setSocket() {
        PETIOT_SERVER_URL =
                "https://wsocktest.example:8088?service_code=" + serviceCodeBean.getService_code() + "&clientkey=" +
                        sessionKeyBean.getKey() + "&sessionkey=" + sessionKeyBean.getSession_key();
        setSocketOpts();
        try {
            setOkHttpClient_IO();
            Manager.Options opts = new Manager.Options();
            opts.reconnection = true;
            opts.timeout = 0;
            opts.reconnectionAttempts = 2;
            opts.reconnectionDelay = 10;
            mSocket = new Manager(new URI(PETIOT_SERVER_URL)).socket("/wlink");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs outside the getters' try blocks, so a null bean from BaseApplication surfaces as an
     * exception thrown to the caller of the getter.
     */
    protected void initData() {
        serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        setSocket();
    }

    /**
     * Returns the socket untouched only when it is LOGIN and forceReconnect is false. For example,
     * CONNECT with false still reconnects. Otherwise it sets UNKNOWN, disconnects, rebinds the
     * listeners and calls connect. That connect is asynchronous, so the returned socket may not be
     * connected yet and mState changes later.
     */
    public Socket getMSocket(final boolean forceReconnect) {

        if (mSocket == null) {
            mState = SocketState.UNKNOWN;
            initData();
        } else {
            LogUtil.i(logTag,mState.getKey());
            if (mState == SocketState.LOGIN && !forceReconnect) {
                return mSocket;
            }
        }
        try {
            mState = SocketState.UNKNOWN;
            mSocket.disconnect();
            // Removing the shared listeners before adding them keeps exactly one copy of each,
            // however many times this runs.
            mSocket.off(Socket.EVENT_CONNECT, onEVENT_CONNECT)
                    .off(Socket.EVENT_CONNECT_ERROR, onEVENT_CONNECT_ERROR)
                    .off(Socket.EVENT_CONNECT_TIMEOUT, onEVENT_CONNECT_TIMEOUT)
                    .off(Socket.EVENT_DISCONNECT, onEVENT_DISCONNECT);
            mSocket.on(Socket.EVENT_CONNECT, onEVENT_CONNECT)
                    .on(Socket.EVENT_CONNECT_ERROR, onEVENT_CONNECT_ERROR)
                    .on(Socket.EVENT_CONNECT_TIMEOUT, onEVENT_CONNECT_TIMEOUT)
                    .on(Socket.EVENT_DISCONNECT, onEVENT_DISCONNECT);
            // This anonymous listener is not among those removed above, so each pass adds another
            // one; every copy sets LOGIN.
            mSocket.on(Constant.SOCKET_EVENT_CALLSERVICE, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    if (forceReconnect) {
                        mState = SocketState.LOGIN;
                    }
                    mState = SocketState.LOGIN;
                }
            });

            mSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSocket;
    }

    /**
     * Same sequence as getMSocket(false), except mState is not reset to UNKNOWN before
     * disconnecting, so the disconnect listener may set DISCONNECT first.
     */
    public Socket getMSocket() {
        if (mSocket == null) {
            mState = SocketState.UNKNOWN;
            initData();
        } else {
            LogUtil.i(logTag,mState.getKey());
            if (mState == SocketState.LOGIN) {
                return mSocket;
            }
        }
        try {
            mSocket.disconnect();
            mSocket.off(Socket.EVENT_CONNECT, onEVENT_CONNECT)
                    .off(Socket.EVENT_CONNECT_ERROR, onEVENT_CONNECT_ERROR)
                    .off(Socket.EVENT_CONNECT_TIMEOUT, onEVENT_CONNECT_TIMEOUT)
                    .off(Socket.EVENT_DISCONNECT, onEVENT_DISCONNECT);
            mSocket.on(Socket.EVENT_CONNECT, onEVENT_CONNECT)
                    .on(Socket.EVENT_CONNECT_ERROR, onEVENT_CONNECT_ERROR)
                    .on(Socket.EVENT_CONNECT_TIMEOUT, onEVENT_CONNECT_TIMEOUT)
                    .on(Socket.EVENT_DISCONNECT, onEVENT_DISCONNECT);
            mSocket.on(Constant.SOCKET_EVENT_CALLSERVICE, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    mState = SocketState.LOGIN;
                }
            });

            mSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mSocket;
    }


    /**
     * Treats CONNECT as good enough and skips the login step. Before reconnecting, it removes
     * every callservice listener, so that event no longer sets LOGIN. The socket is not
     * disconnected first. Connect listeners added by earlier getMSocket calls stay attached, so
     * they would still send the callservice payload.
     */
    public Socket getNotLoginSocket() {
        if (mSocket == null) {
            mState = SocketState.UNKNOWN;
            initData();
        } else {
            LogUtil.i(logTag,mState.getKey());
            if (mState == SocketState.CONNECT) {
                return mSocket;
            }
            mSocket.off(Constant.SOCKET_EVENT_CALLSERVICE);
        }
        try {
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    mState = SocketState.CONNECT;
                }
            })
                    .on(Socket.EVENT_CONNECT_ERROR, onEVENT_CONNECT_ERROR)
                    .on(Socket.EVENT_CONNECT_TIMEOUT, onEVENT_CONNECT_TIMEOUT)
                    .on(Socket.EVENT_DISCONNECT, onEVENT_DISCONNECT);
            mSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSocket;
    }

    /**
     * getKey supplies the text the getters log; value is a numeric code.
     */
    public enum SocketState {
        UNKNOWN("unknown", -1),
        CONNECT("connect", 0),
        LOGIN("login", 1),
        DISCONNECT("DISCONNECT", 2),
        ERROR("ERROR", 3),
        TIMEOUT("TIMEOUT", 4);

        private final String key;
        private final int value;

        SocketState(String key, int value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Matches the key exactly, case included. For example, "login" gives LOGIN, while "LOGIN"
         * and null give null.
         */
        public static SocketState getEnumByKey(String key) {
            if (key == null) {
                return null;
            } else {
                for (SocketState e : SocketState.values()) {
                    if (e.getKey().equals(key)) {
                        return e;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Creates a TLS context from the default trust manager and a fresh SecureRandom. It sets that
     * context's factory as the process-wide default for HttpsURLConnection. It builds an
     * OkHttpClient with the same factory, the same trust manager and the delegating verifier. That
     * client becomes the default for Socket.IO's WebSocket and HTTP transports, so every Manager
     * created afterwards uses it.
     */
    protected void setOkHttpClient_IO() throws KeyManagementException, NoSuchAlgorithmException {
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        OkHttpClient okHttpClient = new OkHttpClient.Builder().hostnameVerifier(DEFAULT_HOSTNAME_VERIFIER).sslSocketFactory(
                sslContext.getSocketFactory(), trustManager).build();
        IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
        IO.setDefaultOkHttpCallFactory(okHttpClient);
    }


    public SocketState getmState() {
        return mState;
    }

    /**
     * Lets callers override the state. Any value other than LOGIN makes the next getMSocket()
     * reconnect.
     */
    public void setmState(SocketState mState) {
        this.mState = mState;
    }
}
