package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A list's frame that the user pulls down to refresh: tells its listener, and is told when the refresh ends. */
public class PullRefreshView extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;

	public PullRefreshView(Context context) {
		super(context);
	}

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** The user asked for a refresh. */
	protected void startRefresh() {
		refreshing = true;
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void finishRefresh() {
		refreshing = false;
	}
}
