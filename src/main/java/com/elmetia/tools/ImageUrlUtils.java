package com.elmetia.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.ListItem;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapLoader;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts images from their URLs into a row's image views: the placeholder first, the bitmap once
 * loaded, if the view still shows that URL (rows recycle their views) and the row is not released.
 */
public class ImageUrlUtils {
	private final ListItem item;
	private final BitmapLoader loader;
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private int defaultImage;

	public ImageUrlUtils(ListItem item, BitmapLoader loader) {
		this.item = item;
		this.loader = loader;
	}

	/** The image resource shown until a load ends, and after it fails. */
	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}

	/** Shows url in view; with cacheOnly only a bitmap loaded already is shown. */
	public void loadImage(final String url, final ImageView view, boolean cacheOnly) {
		pending.remove(view);
		Bitmap cached = loader.getCached(url);
		if (cached != null) {
			onBitmapLoaded(view, cached);
			return;
		}
		if (defaultImage != 0) {
			view.setImageResource(defaultImage);
		}
		if (cacheOnly) {
			return;
		}
		pending.put(view, url);
		loader.load(url, new BitmapLoadListener() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				if (url.equals(pending.get(view))) {
					pending.remove(view);
					if (!item.isReleased()) {
						onBitmapLoaded(view, bitmap);
					}
				}
			}

			@Override
			public void onLoadFailed() {
				if (url.equals(pending.get(view))) {
					pending.remove(view);
				}
			}
		});
	}

	protected void onBitmapLoaded(View view, Bitmap bitmap) {
		((ImageView) view).setImageBitmap(bitmap);
	}

	/** Forgets the loads under way: their bitmaps are not shown. */
	public void clear() {
		pending.clear();
	}

	/** The URL of the image sized width x height by the image server. */
	public static String buildUrl(String url, int width, int height) {
		if (url == null || width <= 0 || height <= 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + width + "&h=" + height;
	}
}
