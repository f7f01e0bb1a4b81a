/*
 * Stacks a video view, a centered progress bar and a full-size UI container in one layout. It
 * drives playback both for content and, through the VideoAdPlayer interface, for ads.
 * contentPlaying records content state only: the ad methods pause and start the same view without
 * touching it, so restorePosition knows whether to restart.
 */
package com.fendalio.tutv.classes;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.VideoAdPlayer;

public class VideoPlayer extends RelativeLayout implements VideoAdPlayer {
	private TrackingVideoView videoView;
	private ProgressBar progressBar;
	private FrameLayout uiContainer;
	private boolean contentPlaying;
	private int savedPosition;

	public VideoPlayer(Context context) {
		super(context);
		RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		center.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView = new TrackingVideoView(context);
		// Gets its own params object built from center, rather than sharing one with the progress
		// bar.
		addView(videoView, new RelativeLayout.LayoutParams(center));
		progressBar = new ProgressBar(context);
		addView(progressBar, center);
		uiContainer = new FrameLayout(context);
		// Added last so it lies above the video and the bar; it is the view handed out by
		// getUiContainer.
		addView(uiContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCompletionCallback(TrackingVideoView.CompleteCallback callback) {
		videoView.setCompleteCallback(callback);
	}

	public void playContent(String url) {
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		contentPlaying = true;
		// Removing the bar again later does nothing, because it is no longer a child.
		removeProgressBar();
	}

	public void pauseContent() {
		videoView.pause();
		contentPlaying = false;
	}

	public void resumeContent() {
		videoView.start();
		contentPlaying = true;
	}

	@Override
	public void pauseAd() {
		videoView.pause();
	}

	@Override
	public void resumeAd() {
		videoView.start();
	}

	public boolean isContentPlaying() {
		return contentPlaying;
	}

	public ViewGroup getUiContainer() {
		return uiContainer;
	}

	public void savePosition() {
		savedPosition = videoView.getCurrentPosition();
	}

	public void restorePosition() {
		// Seeks to the position from savePosition, or 0 if that was never called, and restarts
		// playback only when content was playing.
		videoView.seekTo(savedPosition);
		if (contentPlaying) {
			videoView.start();
		}
	}

	public void removeProgressBar() {
		removeView(progressBar);
	}
}
