package com.elmetia.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.elmetia.loader.ImageLoaderHolder;
import com.lanvotec.util.bitmap.BitmapLoadListener;

/** Loads an avatar into the avatar loader's cache, where the rows then find it. */
public class ImageLoader {

	/**
	 * Loads url (null: nothing to load, answered onLoaded(null) at once). With notifyFailure false a
	 * failed load is answered onLoaded(null) too, so the caller goes on with its placeholder.
	 */
	public static void loadBitmap(Context context, String url, final BitmapLoadListener listener,
			final boolean notifyFailure) {
		if (url == null) {
			listener.onLoaded(null);
			return;
		}
		ImageLoaderHolder.getAvatarLoader().load(url, new BitmapLoadListener() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				listener.onLoaded(bitmap);
			}

			@Override
			public void onLoadFailed() {
				if (notifyFailure) {
					listener.onLoadFailed();
				} else {
					listener.onLoaded(null);
				}
			}
		});
	}
}
