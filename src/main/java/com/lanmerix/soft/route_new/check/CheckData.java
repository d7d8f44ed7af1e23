/*
 * Common contract: every request class here starts its work through check().
 */
package com.lanmerix.soft.route_new.check;

public interface CheckData {

	void check();
}
