/*
 * Downloads a bitmap from the URL given to execute and puts it in the ImageView, either cropped to
 * a circle or shown as it is. The download runs off the main thread, and only onPostExecute
 * touches the view.
 */
package com.fendalio.tutv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;
	private boolean circular;

	// A user's picture shows in a circle, a video's image as it is
	public DownloadImageTask(ImageView imageView) {
		this(imageView, true);
	}

	public DownloadImageTask(ImageView imageView, boolean circular) {
		this.imageView = imageView;
		this.circular = circular;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		return loadBitmap(urls[0]);
	}

	/**
	 * Static, so it can also be called on its own, but it does network I/O and must run off the
	 * main thread. It returns null on an IOException or when the data is not a decodable image.
	 */
	public static Bitmap loadBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (circular) {
			RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
			drawable.setCircular(true);
			imageView.setImageDrawable(drawable);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
