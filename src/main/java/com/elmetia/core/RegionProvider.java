package com.elmetia.core;

import com.elmetia.res.R;

/** The region of the server the game uses, the resource setting {@code elmetia_region}: 0 is China. */
public class RegionProvider {

	public static int getRegion() {
		return AppContext.getContext().getResources().getInteger(R.integer.elmetia_region);
	}
}
