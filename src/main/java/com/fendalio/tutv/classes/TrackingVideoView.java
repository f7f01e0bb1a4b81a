/*
 * A VideoView that forwards playback completion to one optional callback, which
 * setCompleteCallback can set or replace at any time.
 */
package com.fendalio.tutv.classes;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

public class TrackingVideoView extends VideoView {
	public interface CompleteCallback {
		void onComplete();
	}

	private CompleteCallback completeCallback;

	public TrackingVideoView(Context context) {
		super(context);
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// With no callback set, completion is ignored; passing null to the setter clears
				// it.
				if (completeCallback != null) {
					completeCallback.onComplete();
				}
			}
		});
	}

	public void setCompleteCallback(CompleteCallback callback) {
		completeCallback = callback;
	}
}
