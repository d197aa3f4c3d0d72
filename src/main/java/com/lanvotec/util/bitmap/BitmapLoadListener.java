package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

/** Told on the main thread how a {@link BitmapLoader} load ended. */
public interface BitmapLoadListener {
	void onLoaded(Bitmap bitmap);

	/** A listener that only takes onLoaded is told onLoaded(null) when the load fails. */
	default void onLoadFailed() {
		onLoaded(null);
	}

	/** Called when a load begins that the cache cannot answer. */
	default void onStart() {
	}
}
