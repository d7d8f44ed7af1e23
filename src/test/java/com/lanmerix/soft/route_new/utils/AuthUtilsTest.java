package com.lanmerix.soft.route_new.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AuthUtilsTest {

    /** Every cloud request is signed with this; the value is the published HMAC-MD5 vector. */
    @Test
    public void hmacMd5MatchesReferenceValue() {
        assertEquals("80070713463e7749b90c2dc24911e275",
                AuthUtils.HMAC_MD5("The quick brown fox jumps over the lazy dog", "key"));
    }
}
