package com.elmetia.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lanvotec.util.DialogUtils;

/** A window of the SDK over the game's Activity, opened and closed by a DialogManager. */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Closes the window. */
	public void close(Context context) {
		DialogUtils.dismiss(this);
	}
}
