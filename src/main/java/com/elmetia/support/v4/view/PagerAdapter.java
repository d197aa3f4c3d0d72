package com.elmetia.support.v4.view;

/** The support library's PagerAdapter under the SDK's name. */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
