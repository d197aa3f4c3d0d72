package com.elmetia.activity;

/** Who the next GetPhotoActivity tells its result (one at a time; cleared once told). */
public class PhotoResultHolder {
	public static PhotoResultListener listener;
}
