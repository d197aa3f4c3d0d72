package com.lanvotec.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The SDK's view animations, by number. */
public class ViewUtils {
	/** A floating button comes up from below into its place. */
	public static final int SLIDE_IN_FROM_BOTTOM = 14;
	/** A floating button goes down out of sight; the caller moves it there when it ends. */
	public static final int SLIDE_OUT_TO_BOTTOM = 15;
	/** How far, in pixels, the floating buttons travel. */
	public static final int SLIDE_DISTANCE = 240;

	public static Animation createAnimation(int type) {
		Animation animation;
		switch (type) {
			case SLIDE_IN_FROM_BOTTOM:
				animation = new TranslateAnimation(0, 0, SLIDE_DISTANCE, 0);
				break;
			case SLIDE_OUT_TO_BOTTOM:
				animation = new TranslateAnimation(0, 0, 0, SLIDE_DISTANCE);
				break;
			default:
				throw new IllegalArgumentException("no animation " + type);
		}
		animation.setDuration(400);
		return animation;
	}
}
