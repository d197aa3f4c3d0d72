package com.elmetia.activity;

import android.graphics.Bitmap;
import android.net.Uri;

/** Told what photo GetPhotoActivity got: the bitmap (null when only the path was asked for) and its Uri. */
public interface PhotoResultListener {
	void onPhotoResult(Bitmap response, Uri resultUri);
}
