package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elmetia.res.R;

/**
 * A list's frame that the user pulls down to refresh: tells its listener, and is told when the refresh ends.
 * Its last child is the list; dragged down from the list's top, the list follows the finger (at half speed)
 * under a head (layout lanvotec_pull_refreshview_head): the arrow while pulling, the progress while refreshing.
 * Let go past the head's height, the refresh starts; else the list springs back.
 */
public class PullRefreshView extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private View head;
	private float startY = -1;
	private float pulled;

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHead();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** The user asked for a refresh. */
	protected void startRefresh() {
		refreshing = true;
		showHead(true);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void finishRefresh() {
		refreshing = false;
		pull(0);
	}

	private void addHead() {
		head = LayoutInflater.from(getContext()).inflate(R.layout.lanvotec_pull_refreshview_head, this, false);
		addView(head, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		head.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = atTop() ? event.getY() : -1;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startY >= 0 && !refreshing) {
			return event.getY() - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (startY < 0 || refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				pull(Math.max(0, (event.getY() - startY) / 2));
				showHead(false);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (pulled >= threshold()) {
					pull(threshold());
					startRefresh();
				} else {
					pull(0);
				}
				break;
			default:
				break;
		}
		return true;
	}

	private View list() {
		return getChildAt(getChildCount() - 1);
	}

	private boolean atTop() {
		return getChildCount() > 1 && !list().canScrollVertically(-1);
	}

	private float threshold() {
		return Math.max(head.getHeight(), 48 * getResources().getDisplayMetrics().density);
	}

	private void pull(float distance) {
		pulled = distance;
		if (getChildCount() > 1) {
			list().setTranslationY(distance);
		}
		head.setVisibility(distance > 0 ? VISIBLE : GONE);
	}

	private void showHead(boolean loading) {
		head.findViewById(R.id.lanvotec_pull_refreshview_image).setVisibility(loading ? GONE : VISIBLE);
		head.findViewById(R.id.lanvotec_pull_refreshview_progress).setVisibility(loading ? VISIBLE : GONE);
	}
}
