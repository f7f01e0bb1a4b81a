// Stand-in for the IMA SDK (ads can't be had here).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
	void addAdErrorListener(AdErrorEvent.AdErrorListener listener);
	void addAdEventListener(AdEvent.AdEventListener listener);
	void init();
	void start();
	void destroy();
}
