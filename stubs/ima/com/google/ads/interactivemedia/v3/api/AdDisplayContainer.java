// Stand-in for the IMA SDK (ads can't be had here).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {
	/**
	 * Both setters ignore their argument here.
	 */
	public void setPlayer(VideoAdPlayer player) {
	}

	public void setAdContainer(ViewGroup adContainer) {
	}
}
