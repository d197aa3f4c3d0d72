/*
 * Keeps one ImageView dot per page in a centred row, each with the same side margins. setPageCount
 * rebuilds the dots, and setCurrentPage repaints them with the selected or normal resource. Set
 * the two dot resources before the pages, because only setCurrentPage applies them.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A row of dots, one a page, the current page's dot drawn selected. */
public class PageIndicator extends LinearLayout {
	private int dotNormal;
	private int dotSelected;
	/**
	 * Split evenly to each side of a dot; 10 px gives 5 px per side, so neighbouring dots sit 10
	 * px apart.
	 */
	private int dotSpacing;
	private int currentPage;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setDotNormal(int resId) {
		dotNormal = resId;
	}

	public void setDotSelected(int resId) {
		dotSelected = resId;
	}

	public void setDotSpacing(int px) {
		dotSpacing = px;
		for (int i = 0; i < getChildCount(); i++) {
			((LayoutParams) getChildAt(i).getLayoutParams()).setMargins(px / 2, 0, px / 2, 0);
		}
		requestLayout();
	}

	public void setPageCount(int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(dotSpacing / 2, 0, dotSpacing / 2, 0);
			addView(new ImageView(getContext()), params);
		}
		// Clamps the remembered page into the new range; 3 pages with page 5 remembered selects
		// page 2, and 0 pages selects 0.
		setCurrentPage(Math.min(currentPage, Math.max(count - 1, 0)));
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		// A page outside 0..count-1 leaves every dot in the normal picture.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == page ? dotSelected : dotNormal);
		}
	}
}
