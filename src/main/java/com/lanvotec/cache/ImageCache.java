package com.lanvotec.cache;

import android.graphics.Bitmap;

import com.fentenix.info.util.HashUtil;
import com.lanvotec.util.KTLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloaded images kept as files, by URL, for what needs an image's path (an SNS share): under the
 * app's cache directory, which Android makes java.io.tmpdir.
 */
public class ImageCache {

	private static File fileOf(String url) {
		// The file name is HashUtil's hash of the URL, so the same URL always maps to the same
		// file.
		return new File(new File(System.getProperty("java.io.tmpdir"), "lanvotec_images"), HashUtil.hash(url) + ".png");
	}

	/** The path of url's image file, or null when it is not cached. */
	public static String getCachedPath(String url) {
		if (url == null) {
			return null;
		}
		File file = fileOf(url);
		return file.isFile() ? file.getAbsolutePath() : null;
	}

	/** Keeps the bitmap as url's image file; the file appears whole (written aside, then renamed). */
	public static void put(String url, Bitmap bitmap) {
		File file = fileOf(url);
		// The part file carries the writing thread's id, so two threads putting the same URL never
		// write into one file.
		File part = new File(file.getPath() + "." + Thread.currentThread().getId());
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(part);
			boolean written;
			try {
				written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// A failed compress or rename removes the part file, so only whole images sit under
			// the final name.
			if (!written || !part.renameTo(file)) {
				part.delete();
			}
		} catch (Exception e) {
			KTLog.e("ImageCache", "cannot keep " + url, e);
			part.delete();
		}
	}
}
