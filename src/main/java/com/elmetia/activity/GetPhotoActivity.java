/*
 * Launches the gallery picker or the camera once, on first create, then in onActivityResult takes
 * the listener out of PhotoResultHolder and hands it the result's Uri and, unless only the path is
 * wanted, a downscaled bitmap. For the camera a MediaStore row is reserved first and passed as the
 * capture target; its Uri survives recreation through the saved state. That row is deleted when no
 * camera app exists or the capture does not return RESULT_OK. The activity finishes after a result
 * or a failed launch.
 */
package com.elmetia.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanvotec.util.KTLog;

import java.io.InputStream;

/**
 * Takes a photo with the camera (or, with the extra "gallery", picks one from the gallery) and tells
 * PhotoResultHolder.listener its Uri, and its bitmap unless the extra "path_only" is set. The camera's
 * photo goes to a new MediaStore image.
 */
public class GetPhotoActivity extends Activity {
	private static final int REQUEST_PHOTO = 1;
	private static final int MAX_SIZE = 1024;
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity must not launch the picker again, so it only restores the reserved
		// Uri and waits for onActivityResult.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photo_uri");
			return;
		}
		Intent intent;
		if (getIntent().getBooleanExtra("gallery", false)) {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
		} else {
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		}
		try {
			startActivityForResult(intent, REQUEST_PHOTO);
		} catch (ActivityNotFoundException e) {
			KTLog.e("GetPhotoActivity", "no app for " + intent.getAction());
			if (photoUri != null) {
				getContentResolver().delete(photoUri, null, null);
			}
			// Clearing the listener means no later result can reach a caller that was never told
			// of this failure.
			PhotoResultHolder.listener = null;
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is taken and cleared before anything else, so it is told at most once and
		// is dropped even when no photo comes back.
		PhotoResultListener listener = PhotoResultHolder.listener;
		PhotoResultHolder.listener = null;
		// A picked image arrives in data, while a camera given EXTRA_OUTPUT may return no data, so
		// the reserved photoUri is used.
		Uri uri = data != null && data.getData() != null ? data.getData() : photoUri;
		if (resultCode == RESULT_OK && uri != null && listener != null) {
			Bitmap bitmap = getIntent().getBooleanExtra("path_only", false) ? null : decode(uri);
			listener.onPhotoResult(bitmap, uri);
		} else if (resultCode != RESULT_OK && photoUri != null) {
			getContentResolver().delete(photoUri, null, null);
		}
		finish();
	}

	/** The image, scaled down to at most MAX_SIZE pixels a side. */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the size; for example 4000×3000 doubles the sample size
			// from 1 to 2 to 4, giving about 1000×750.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			KTLog.e("GetPhotoActivity", "cannot read " + uri);
			return null;
		}
	}
}
