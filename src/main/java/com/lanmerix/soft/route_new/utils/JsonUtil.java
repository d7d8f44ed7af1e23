package com.lanmerix.soft.route_new.utils;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small JSON lookups, and reading a JSON object from an asset file.
 */
public class JsonUtil {

    private static JsonUtil instance;

    public JsonUtil() {
    }

    public static synchronized JsonUtil getInstance() {
        if (instance == null) {
            instance = new JsonUtil();
        }
        return instance;
    }

    /**
     * The value under key, or null when the object is null or has no such key.
     */
    public Object findObj(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.opt(key);
    }

    /**
     * The first object of the array whose key holds value (compared as text), or null.
     */
    public JSONObject findJSONArray(JSONArray jsonArray, String key, String value) {
        if (jsonArray == null) {
            return null;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null && item.has(key) && item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Parses the asset file of that name. A missing or malformed file is logged and gives an
     * empty object.
     */
    public JSONObject getJson(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            LogUtil.e("JsonUtil", "getJson " + assetName + ": " + e);
            return new JSONObject();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
