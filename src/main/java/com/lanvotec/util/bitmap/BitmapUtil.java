/*
 * Two separate helpers: one makes a rounded-corner copy of a bitmap, and the other runs a batch of
 * BitmapLoader loads and reports once, after its last load ends, through a result array and
 * countdown shared by the per-URL listeners.
 */
package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class BitmapUtil {

	/** A copy of bitmap with its corners rounded by radius pixels. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap's pixels
		// only where the mask is, leaving the corners transparent.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Loads every URL with loader, then tells listener once all ended (failed ones first, then all). */
	public static void batchDownload(final String[] urls, BitmapLoader loader, final BatchDownloadListener listener) {
		final Bitmap[] bitmaps = new Bitmap[urls.length];
		final int[] pending = {urls.length};
		// An empty batch reports completion at once, and the loop below does nothing.
		if (urls.length == 0) {
			listener.onDownloadCompleted(urls, bitmaps);
		}
		for (int i = 0; i < urls.length; i++) {
			final int index = i;
			loader.load(urls[i], new BitmapLoadListener() {
				@Override
				public void onLoaded(Bitmap bitmap) {
					bitmaps[index] = bitmap;
					ended();
				}

				@Override
				public void onLoadFailed() {
					ended();
				}

				private void ended() {
					// Only the call that takes the count to zero reports; with three URLs, the
					// first two calls stop at 2 and 1.
					if (--pending[0] > 0) {
						return;
					}
					ArrayList<String> failed = new ArrayList<String>();
					for (int j = 0; j < urls.length; j++) {
						if (bitmaps[j] == null) {
							failed.add(urls[j]);
						}
					}
					if (!failed.isEmpty()) {
						listener.onDownloadFailed(failed.toArray(new String[failed.size()]));
					}
					listener.onDownloadCompleted(urls, bitmaps);
				}
			});
		}
	}
}
