package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

/** Told on the main thread how a {@link BitmapLoader} load ended. */
public interface BitmapLoadListener {
	void onLoaded(Bitmap bitmap);

	void onLoadFailed();
}
