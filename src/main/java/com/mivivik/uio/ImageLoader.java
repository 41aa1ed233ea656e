package com.mivivik.uio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from its URL off the main thread and shows it in an ImageView. Until it arrives,
 * or when the URL is missing or fails, the view shows a placeholder.
 */
public class ImageLoader {
	final int stub_id = R.drawable.ic_launcher;
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The context is not used, so an activity may build this before its onCreate. */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The tag tells a recycled row's view which image it waits for now.
		imageView.setTag(url);
		imageView.setImageResource(stub_id);
		if (url == null) {
			return;
		}
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream is = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
				} catch (IOException e) {
					Log.e("ImageLoader", "Could not load " + url, e);
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}
}
