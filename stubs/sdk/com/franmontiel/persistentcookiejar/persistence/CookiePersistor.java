package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Stand-in for the persistent cookie jar library's storage interface: where PersistentCookieJar
 * keeps its cookies between runs.
 */
public interface CookiePersistor {
    List<Cookie> loadAll();

    /** Stores the cookies, replacing any stored one with the same key. */
    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
