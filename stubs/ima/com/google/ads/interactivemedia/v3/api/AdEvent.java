// Stand-in for the IMA SDK (ads can't be had here).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
	/**
	 * Only a subset of the SDK's event types.
	 */
	enum AdEventType { LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, STARTED, COMPLETED, ALL_ADS_COMPLETED, PAUSED, RESUMED }

	interface AdEventListener {
		void onAdEvent(AdEvent event);
	}

	AdEventType getType();
}
