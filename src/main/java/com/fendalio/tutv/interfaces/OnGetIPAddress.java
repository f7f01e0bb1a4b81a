/*
 * Receives the IPv4 address found by IPAddress, or an empty string when none was found.
 */
package com.fendalio.tutv.interfaces;

public interface OnGetIPAddress {
	void OnGetIP(String ip);
}
