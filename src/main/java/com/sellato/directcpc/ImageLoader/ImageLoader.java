/*
 * Loads images into ImageViews. A cached bitmap is shown at once. Otherwise the stub is shown, and
 * one of three pool threads downloads and decodes the URL, caches it and posts to the main thread
 * to show it. The views map keeps the last URL asked for each view, so a late download lands only
 * on a view still waiting for it. A failed download leaves the stub and caches nothing, so a later
 * call tries again.
 */
package com.sellato.directcpc.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.androidmapsextensions.Marker;
import com.sellato.directcpc.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

// 背景下載圖片，存在記憶體中，於UI執行緒顯示
public class ImageLoader {
	public int stub_id = R.drawable.ic_launcher;			// 下載中或失敗時的圖
	public ImageView.ScaleType ScaleForReady = ImageView.ScaleType.CENTER_CROP;
	/**
	 * The cache is keyed by URL and written from pool threads, hence synchronized.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a discarded view drop out. The value is the newest URL requested for that
	 * view.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so posted work touches views on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, null);
	}

	// With a marker, its info window is shown again once the image is there: the window is a snapshot of its view.
	public void DisplayImage(final String url, final ImageView imageView, final Marker marker) {
		// The URL is recorded before the cache check, so any download started earlier for this
		// view finds it superseded.
		views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setScaleType(ScaleForReady);
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stub_id);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap downloaded = download(url);
				if (downloaded == null)
					return;
				cache.put(url, downloaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view may show another url by now.
						if (!url.equals(views.get(imageView)))
							return;
						imageView.setScaleType(ScaleForReady);
						imageView.setImageBitmap(downloaded);
						if (marker != null && marker.isInfoWindowShown())
							marker.showInfoWindow();
					}
				});
			}
		});
	}

	/**
	 * Returns null on a non-200 status, on any exception, or when the bytes do not decode as a
	 * bitmap.
	 */
	private Bitmap download(String url) {
		try {
			HttpResponse response = ImageLoader_myHttpClient.getNewHttpClient().execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}
}
