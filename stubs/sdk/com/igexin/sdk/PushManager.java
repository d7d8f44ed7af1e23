package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Stand-in for the push SDK's entry point (no push server is reached here). initialize starts the
 * app's push service; registerPushIntentService starts the app's GTIntentService with the client
 * id of this install, which the service hands to onReceiveClientId, as on a phone once the SDK
 * has registered. The client id is a random hex id issued once and kept for the install in the
 * SharedPreferences file "pushsdk_standin".
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "pushsdk_standin";
    private static final String KEY_CLIENT_ID = "clientid";

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        Log.i(TAG, "initialize: starting " + pushService.getName());
        context.startService(new Intent(context, pushService));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        String clientId = clientId(context);
        Log.i(TAG, "registerPushIntentService: " + intentService.getName() + ", clientid " + clientId);
        Intent intent = new Intent(context, intentService);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        context.startService(intent);
    }

    /** The id issued to this install, made on first use. */
    private static synchronized String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            clientId = sb.toString();
            prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        return clientId;
    }
}
