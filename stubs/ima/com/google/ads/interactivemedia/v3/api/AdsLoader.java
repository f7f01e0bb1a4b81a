// Stand-in for the IMA SDK (ads can't be had here).
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent event);
	}

	private List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		errorListeners.add(listener);
	}

	// No ad is ever loaded here, so nobody is told of one.
	public void addAdsLoadedListener(AdsLoadedListener listener) {
	}

	// There is no ad server: every request fails at once.
	public void requestAds(AdsRequest request) {
		// Listeners are called synchronously inside requestAds, unlike the SDK.
		for (AdErrorEvent.AdErrorListener listener : errorListeners) {
			listener.onAdError(new AdErrorEvent());
		}
	}

	/**
	 * Does nothing here.
	 */
	public void contentComplete() {
	}
}
