/*
 * Lays out an adapter's views in one LinearLayout inside a horizontal scroller, rebuilding them
 * all whenever the adapter reports a change. Clicks on each child are forwarded to an
 * AdapterView-style listener. A static flag, shared by every instance, blocks touch scrolling when
 * false and is set back to true each time any instance is attached to a window.
 */
package com.elmetia.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of an adapter's views that scrolls sideways. Touch scrolling can be switched off for all
 * of them while a row's click opens another page; a list shown anew takes touches again.
 */
public class HorizontalListView extends HorizontalScrollView {
	/**
	 * Static, so one call to setTouchEnabled affects every instance at once.
	 */
	private static boolean touchEnabled = true;
	private final LinearLayout row;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Both change and invalidation rebuild the whole row, because fill keeps no per-position state
	 * to update.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public static void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setItemsAdapter(ListAdapter adapter) {
		// Unregistering first stops the old adapter from refilling this row after it has been
		// replaced.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public ListAdapter getItemsAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Makes every view anew, passing null as convertView, so no view is reused across fills; a
	 * null adapter leaves the row empty.
	 */
	private void fill() {
		row.removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			final View view = adapter.getView(i, null, row);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						// The parent argument is null because the row is not an AdapterView.
						itemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
					}
				}
			});
			row.addView(view);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Showing any list again turns touch scrolling back on for all instances.
		touchEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When touch is off, this never steals touches from the children, so their clicks still
		// arrive while the row cannot scroll.
		return touchEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchEnabled && super.onTouchEvent(ev);
	}
}
