/*
 * Builds a page's top bar as one horizontal row: an optional back button, a title that fills the
 * spare width, the added buttons in the order they were added, then an optional close button.
 * Builder only collects settings, keeping each button as an untyped array that create reads back
 * by index. Back calls the page's onBackPressed, and close shuts the page's window. With
 * showBottomBar the row is wrapped together with a one-pixel line beneath it.
 */
package com.elmetia.core.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.res.R;

import java.util.ArrayList;

/** A page's top bar: back button, title, buttons on the right, close button. */
public class ProfileOptions {

	public static class Builder {
		public String title;
		public boolean showBackButton;
		/** Closes the whole window. */
		public boolean showCloseButton = true;
		/** A line under the bar. */
		public boolean showBottomBar;
		/** The page was opened by itself rather than from another page; the bar looks the same. */
		public boolean standalone;
		/** Told when the title is tapped. */
		public View.OnClickListener clickListener;
		/**
		 * Each entry is {iconRes, listener, viewId, selected, textRes}; create casts these by
		 * index, so the order built in the longest addButton must stay in step with it.
		 */
		private final ArrayList<Object[]> buttons = new ArrayList<Object[]>();

		public void addButton(int iconRes, View.OnClickListener l) {
			addButton(iconRes, 0, l);
		}

		/** A button with its word (textRes, 0 for none) under the icon. */
		public void addButton(int iconRes, int textRes, View.OnClickListener l) {
			addButton(iconRes, textRes, l, View.NO_ID, false);
		}

		/** A button with the given view id (found again with findViewById on the bar) and selected state. */
		public void addButton(int iconRes, int textRes, View.OnClickListener l, int viewId, boolean selected) {
			buttons.add(new Object[] {iconRes, l, viewId, selected, textRes});
		}
	}

	public static View create(final Context c, final BasePage page, Builder b) {
		LinearLayout bar = new LinearLayout(c);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundResource(R.color.kt_topbar_background);
		// The bar's height, and also the width and height of every back, close and icon button,
		// which are all square.
		int size = c.getResources().getDimensionPixelSize(R.dimen.kt_topbar_height);
		if (b.showBackButton) {
			TextView back = button(c, bar, R.id.kt_topbar_back, "\u2039", size);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					page.onBackPressed(c);
				}
			});
		}
		TextView title = new TextView(c);
		title.setId(R.id.kt_topbar_title);
		title.setText(b.title);
		title.setTextColor(0xffffffff);
		title.setGravity(Gravity.CENTER);
		title.setOnClickListener(b.clickListener);
		// Width 0 with weight 1 lets the title take whatever width the fixed-size buttons leave.
		bar.addView(title, new LinearLayout.LayoutParams(0, size, 1f));
		for (Object[] button : b.buttons) {
			View icon;
			// textRes 0 gives a bare ImageView; any other value gives a TextView with the icon
			// drawn above its word.
			if ((Integer) button[4] == 0) {
				icon = new ImageView(c);
				((ImageView) icon).setImageResource((Integer) button[0]);
				bar.addView(icon, new LinearLayout.LayoutParams(size, size));
			} else {
				TextView labelled = button(c, bar, View.NO_ID, c.getString((Integer) button[4]), size);
				labelled.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) button[0], 0, 0);
				labelled.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				// Example: a bar 120 px high gives the labelled button 12 px of top padding.
				labelled.setPadding(0, size / 10, 0, 0);
				icon = labelled;
			}
			icon.setOnClickListener((View.OnClickListener) button[1]);
			// The two shorter addButton forms pass View.NO_ID, so those buttons cannot be found
			// again with findViewById.
			icon.setId((Integer) button[2]);
			icon.setSelected((Boolean) button[3]);
		}
		if (b.showCloseButton) {
			TextView close = button(c, bar, R.id.kt_topbar_close, "\u00d7", size);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A page with no window has nothing to close, so it goes back instead, and
					// BasePage then releases it.
					if (page.window != null) {
						page.window.closeWindow();
					} else {
						page.onBackPressed(c);
					}
				}
			});
		}
		if (!b.showBottomBar) {
			return bar;
		}
		// The caller gets this wrapper, but findViewById on it still reaches the bar's buttons,
		// since the bar is its child.
		LinearLayout withLine = new LinearLayout(c);
		withLine.setOrientation(LinearLayout.VERTICAL);
		withLine.addView(bar);
		View line = new View(c);
		line.setBackgroundResource(R.color.kt_topbar_line);
		withLine.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return withLine;
	}

	private static TextView button(Context c, LinearLayout bar, int id, String text, int size) {
		TextView button = new TextView(c);
		button.setId(id);
		button.setText(text);
		button.setTextColor(0xffffffff);
		button.setGravity(Gravity.CENTER);
		bar.addView(button, new LinearLayout.LayoutParams(size, size));
		return button;
	}
}
