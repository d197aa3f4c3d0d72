package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

/** Told on the main thread how a {@link BitmapUtil#batchDownload} ended. */
public interface BatchDownloadListener {
	/** The URLs that could not be loaded (told before onDownloadCompleted). */
	void onDownloadFailed(String[] paths);

	/** Every load ended: bitmaps[i] is urls[i]'s, null where it failed. */
	void onDownloadCompleted(String[] urls, Bitmap[] bitmaps);
}
