// Stand-in for the IMA SDK (ads can't be had here).
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
	/**
	 * Both settings are discarded here.
	 */
	public void setAdTagUrl(String adTagUrl) {
	}

	public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
	}
}
