/*
 * Shows a bitmap from a URL in an ImageView. It serves the bitmap from an in-memory LRU cache when
 * it is there, and otherwise downloads it on a new thread, caches it and posts it to the main
 * thread. The imageViews map records the latest URL asked for each view, so a late download does
 * not overwrite a newer request.
 */
package com.fendalio.tutv.utils.lazyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fendalio.tutv.utils.DownloadImageTask;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {

	// The bitmaps kept take up to an eighth of the memory; the least used go first
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			// Sizes are in bytes, matching the limit: a 64 MB heap allows 8 MB of bitmaps.
			return bitmap.getByteCount();
		}
	};
	/**
	 * Weak keys let discarded views be collected. The map is synchronized because the main thread
	 * reads it while other calls write it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so a pending download for an earlier URL will not
		// replace this image.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = DownloadImageTask.loadBitmap(url);
				if (bitmap == null) {
					// A failed download leaves the view unchanged and caches nothing.
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view may show another url by now
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
}
