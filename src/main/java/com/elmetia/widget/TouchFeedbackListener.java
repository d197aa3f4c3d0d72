package com.elmetia.widget;

import android.view.MotionEvent;
import android.view.View;

/** Press feedback for a button: dimmed while a finger is on it. Leaves the click to the view. */
public class TouchFeedbackListener implements View.OnTouchListener {
	private static final float PRESSED_ALPHA = 0.6f;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(PRESSED_ALPHA);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1f);
				break;
		}
		return false;
	}
}
