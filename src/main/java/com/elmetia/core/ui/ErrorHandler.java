package com.elmetia.core.ui;

import android.content.Context;

/** Page helpers shared by the SDK's pages and rows. */
public class ErrorHandler {

	/**
	 * The size {width, height} of an image size pixels wide with the aspect ratio width/height,
	 * narrowed to the screen's width when it is wider.
	 */
	public static int[] getScaledSize(Context context, int size, float ratio) {
		int width = Math.min(size, context.getResources().getDisplayMetrics().widthPixels);
		return new int[] {width, (int) (width / ratio)};
	}
}
