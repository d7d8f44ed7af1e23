package com.lanmerix.soft.route_new.encoder;

import android.util.Base64;

/**
 * Base64 text of a byte array (standard alphabet, with padding). Lines are wrapped at 76
 * characters, so callers that need one line remove the line breaks.
 */
public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
