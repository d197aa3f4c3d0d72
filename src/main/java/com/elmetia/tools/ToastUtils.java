package com.elmetia.tools;

import com.elmetia.core.AppContext;
import com.elmetia.open.KTError;
import com.elmetia.res.R;

public class ToastUtils {

	/** The error a feature the game has not enabled answers. */
	public static KTError createError() {
		return new KTError(KTError.FEATURE_DISABLED, AppContext.getContext().getString(R.string.elmetia_error_disabled));
	}

	/** A string resource's template ("%@" for each value, as the server's strings write it) as a Java format. */
	public static String convertFormat(String template) {
		return template == null ? null : template.replace("%@", "%s").replace("$@", "$s");
	}
}
