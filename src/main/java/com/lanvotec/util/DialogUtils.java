package com.lanvotec.util;

import android.app.Dialog;

public class DialogUtils {

	/** Closes dialog if it shows. */
	public static void dismiss(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		dialog.dismiss();
	}
}
