package com.lanvotec.util;

import android.app.Dialog;

public class DialogUtils {

	/** Closes dialog if it shows; one whose window is gone already is left alone. */
	public static void dismiss(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			KTLog.d("DialogUtils", "dialog not attached: " + e);
		}
	}
}
