/*
 * Holds a login key and its expiry. The expiry is a primitive long, so it stays 0 when the key is
 * absent.
 */
package com.lanmerix.soft.common.utils.wifi;

public class LoginKey {

	private String key;
	private long login_key_expired;

	public long getLogin_key_expired() {
		return login_key_expired;
	}

	public void setLogin_key_expired(long login_key_expired) {
		this.login_key_expired = login_key_expired;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
