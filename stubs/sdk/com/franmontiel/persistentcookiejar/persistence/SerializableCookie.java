/*
 * Cookies are stored as readable text, whereas the library's encode writes the cookie through Java
 * object serialization as a hex string and its decode reads that back. A string in the library's
 * form has no '=' before any ';', so it decodes to null here.
 */
package com.franmontiel.persistentcookiejar.persistence;

import okhttp3.Cookie;

/**
 * Stand-in for the persistent cookie jar library's cookie codec: a cookie as one string, as stored
 * in the SharedPreferences file. The string starts like a Set-Cookie header,
 * "name=value; domain=d; path=p", followed by "; expires-at=<epoch ms>" for a persistent cookie and
 * the flags "; secure", "; httponly", "; hostonly". decode reads it back, or gives null for
 * anything else.
 */
public class SerializableCookie {

    public String encode(Cookie cookie) {
        StringBuilder sb = new StringBuilder();
        sb.append(cookie.name()).append('=').append(cookie.value());
        sb.append("; domain=").append(cookie.domain());
        sb.append("; path=").append(cookie.path());
        if (cookie.persistent()) {
            sb.append("; expires-at=").append(cookie.expiresAt());
        }
        if (cookie.secure()) {
            sb.append("; secure");
        }
        if (cookie.httpOnly()) {
            sb.append("; httponly");
        }
        if (cookie.hostOnly()) {
            sb.append("; hostonly");
        }
        return sb.toString();
    }

    public Cookie decode(String encodedCookie) {
        if (encodedCookie == null) {
            return null;
        }
        try {
            String[] parts = encodedCookie.split(";");
            int eq = parts[0].indexOf('=');
            if (eq <= 0) {
                return null;
            }
            String domain = null;
            boolean hostOnly = false;
            Cookie.Builder builder = new Cookie.Builder()
                    .name(parts[0].substring(0, eq).trim())
                    .value(parts[0].substring(eq + 1).trim());
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                int e = part.indexOf('=');
                String key = e < 0 ? part : part.substring(0, e);
                String value = e < 0 ? "" : part.substring(e + 1);
                switch (key) {
                    case "domain":
                        domain = value;
                        break;
                    case "path":
                        builder.path(value);
                        break;
                    case "expires-at":
                        builder.expiresAt(Long.parseLong(value));
                        break;
                    case "secure":
                        builder.secure();
                        break;
                    case "httponly":
                        builder.httpOnly();
                        break;
                    case "hostonly":
                        hostOnly = true;
                        break;
                    default:
                        break;
                }
            }
            if (domain == null) {
                return null;
            }
            if (hostOnly) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            return builder.build();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
