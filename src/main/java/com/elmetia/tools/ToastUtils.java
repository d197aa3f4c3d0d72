package com.elmetia.tools;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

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

	public static void show(int resId) {
		show(AppContext.getContext().getString(resId));
	}

	public static void show(String text) {
		Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	/** Opens the link in the device's browser. */
	public static void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContext.getContext().startActivity(intent);
	}
}
