// Stand-in for the IMA SDK (ads can't be had here).
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
	/**
	 * Ignored here.
	 */
	public void setLanguage(String language) {
	}
}
