/*
 * Finds a local IPv4 address in the background and hands it to the OnGetIPAddress listener. The
 * listener must be set before execute, because it is called without a null check.
 */
package com.fendalio.tutv.utils;

import android.os.AsyncTask;

import com.fendalio.tutv.interfaces.OnGetIPAddress;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class IPAddress extends AsyncTask<String, Void, String> {

	private OnGetIPAddress onGetIPAddress;

	public void setOnGetIPAddress(OnGetIPAddress onGetIPAddress) {
		this.onGetIPAddress = onGetIPAddress;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						// Returns the first non-loopback IPv4 address in interface order; if there
						// is none, or listing fails, the result is the empty string.
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onPostExecute(String ip) {
		onGetIPAddress.OnGetIP(ip);
	}
}
