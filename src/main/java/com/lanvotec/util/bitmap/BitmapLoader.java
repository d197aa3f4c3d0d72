/*
 * Downloads and decodes images over HTTP on two daemon threads shared by all loaders, and reports
 * each result to a BitmapLoadListener. A hit in this loader's byte-bounded LRU cache is answered
 * at once. On a miss, the worker puts a decoded bitmap into ImageCache, and the main thread then
 * adds it to the LRU cache and calls onLoaded, or calls onLoadFailed.
 */
package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lanvotec.cache.ImageCache;
import com.lanvotec.util.KTLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads bitmaps from their URLs (HTTP) on background threads and keeps them in a memory cache;
 * listeners are told on the main thread.
 */
public class BitmapLoader {
	private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache;

	/** A loader whose cache keeps at most cacheBytes of bitmaps. */
	public BitmapLoader(int cacheBytes) {
		cache = new LruCache<String, Bitmap>(cacheBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Weight is the byte count, so cacheBytes limits bytes; for example, a 100x100
				// ARGB_8888 bitmap weighs 40,000.
				return value.getByteCount();
			}
		};
	}

	/** The bitmap of url if it is loaded already, else null. */
	public Bitmap getCached(String url) {
		return url == null ? null : cache.get(url);
	}

	/**
	 * A cache hit calls onLoaded synchronously on the caller's thread, without onStart. A miss
	 * calls onStart synchronously and delivers the result later on the main thread. A null url
	 * misses the cache and then fails in download, so it ends in onLoadFailed.
	 */
	public void load(final String url, final BitmapLoadListener listener) {
		Bitmap cached = getCached(url);
		if (cached != null) {
			listener.onLoaded(cached);
			return;
		}
		listener.onStart();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap != null) {
					ImageCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null) {
							listener.onLoadFailed();
						} else {
							cache.put(url, bitmap);
							listener.onLoaded(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				KTLog.d("BitmapLoader", "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode, which also ends in
				// onLoadFailed.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			KTLog.d("BitmapLoader", "cannot load " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
