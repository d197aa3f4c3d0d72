package com.elmetia.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/** The support library's ViewPager under the SDK's name; a(listener) sets the page change listener. */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(OnPageChangeListener listener) {
		setOnPageChangeListener(listener);
	}
}
