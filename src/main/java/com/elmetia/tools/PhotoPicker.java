package com.elmetia.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoResultHolder;
import com.elmetia.activity.PhotoResultListener;

/** Gets a photo from the camera or the gallery through GetPhotoActivity. */
public class PhotoPicker {
	public static final byte TYPE_CAMERA = 1;
	public static final byte TYPE_GALLERY = 2;

	public interface Callback {
		/** type: TYPE_CAMERA or TYPE_GALLERY; bitmap scaled down to at most 1024 pixels a side. */
		void onPicked(byte type, Bitmap bitmap, Uri uri);
	}

	public static void pick(Activity activity, boolean fromCamera, final Callback callback) {
		final byte type = fromCamera ? TYPE_CAMERA : TYPE_GALLERY;
		PhotoResultHolder.listener = new PhotoResultListener() {
			@Override
			public void onPhotoResult(Bitmap response, Uri resultUri) {
				callback.onPicked(type, response, resultUri);
			}
		};
		Intent intent = new Intent(activity, GetPhotoActivity.class);
		intent.putExtra("gallery", !fromCamera);
		activity.startActivity(intent);
	}
}
