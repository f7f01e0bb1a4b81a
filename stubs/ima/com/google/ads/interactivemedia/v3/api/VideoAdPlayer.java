// Stand-in for the IMA SDK (ads can't be had here).
package com.google.ads.interactivemedia.v3.api;

/**
 * Only two of the SDK interface's methods.
 */
public interface VideoAdPlayer {
	void pauseAd();
	void resumeAd();
}
