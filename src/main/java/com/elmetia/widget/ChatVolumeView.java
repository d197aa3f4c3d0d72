/*
 * Builds a horizontal talk-bar row of an icon, a volume bar, a seconds counter and a hint text,
 * and switches it among three states with setMode. While mode 0 is shown, the caller keeps feeding
 * setVolume and setSeconds. Modes 1 and 2 swap in the cancel icon and hide the volume bar, and
 * mode 2 also drops the seconds counter.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetia.res.R;

/**
 * What the talk bar shows while the user holds the talk button, in a row: mode 0 the microphone's
 * volume and the talk's seconds, mode 1 "release to cancel", mode 2 "too short".
 */
public class ChatVolumeView extends LinearLayout {
	private final ImageView icon;
	private final ProgressBar volume;
	private final TextView seconds;
	private final TextView hint;
	/**
	 * Starts at -1 so that the constructor's setMode(0) is not skipped by the equality check and
	 * the views get their first state.
	 */
	private int mode = -1;

	public ChatVolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		icon = new ImageView(context);
		volume = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		volume.setMax(100);
		seconds = new TextView(context);
		hint = new TextView(context);
		seconds.setTextColor(0xFFFFFFFF);
		hint.setTextColor(0xFFFFFFFF);
		// Converts 8 dp to pixels; at density 2.0 the gap is 16 px.
		int gap = (int) (8 * context.getResources().getDisplayMetrics().density);
		hint.setPadding(gap, 0, gap, 0);
		seconds.setPadding(gap, 0, 0, 0);
		addView(icon);
		// Width 0 with weight 1 lets the volume bar take all the width the other three views
		// leave.
		addView(volume, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(seconds);
		addView(hint);
		setMode(0);
	}

	public void setMode(int mode) {
		if (this.mode == mode) {
			return;
		}
		this.mode = mode;
		icon.setImageResource(mode == 0 ? R.drawable.kt_chat_icon_voice : R.drawable.kt_chat_icon_cancel);
		// INVISIBLE rather than GONE keeps the bar's space, so the seconds and hint stay where
		// they were.
		volume.setVisibility(mode == 0 ? View.VISIBLE : View.INVISIBLE);
		seconds.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
		hint.setText(mode == 0 ? R.string.kt_chat_text_slide_to_cancel
				: mode == 1 ? R.string.kt_chat_text_release_to_cancel : R.string.kt_chat_text_too_short);
	}

	public int getMode() {
		return mode;
	}

	/** The talk's length so far. */
	public void setSeconds(int time) {
		// Splits whole seconds into minutes and zero-padded seconds; 75 becomes "1:15" and 5
		// becomes "0:05".
		seconds.setText(String.format("%d:%02d", time / 60, time % 60));
	}

	/** The microphone's loudness, 0..100. */
	public void setVolume(int power) {
		volume.setProgress(power);
	}
}
