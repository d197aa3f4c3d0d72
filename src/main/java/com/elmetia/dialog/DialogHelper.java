package com.elmetia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.res.R;

/** The SDK's alert and confirmation dialogs. */
public class DialogHelper {

	/**
	 * An alert with title (may be null) and message; the positive button calls onPositive (may be
	 * null), the negative one (0 for none) only closes it.
	 */
	public static AlertDialog showAlert(Context context, String title, String message, int positiveRes,
			int negativeRes, DialogInterface.OnClickListener onPositive, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(cancelable).setPositiveButton(positiveRes, onPositive);
		if (negativeRes != 0) {
			builder.setNegativeButton(negativeRes, null);
		}
		return builder.show();
	}

	/** Asks to confirm with the SDK's OK and Cancel buttons. */
	public static AlertDialog showConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener onConfirm, boolean cancelable) {
		return showAlert(context, title, message, R.string.dialog_positive, R.string.dialog_negative, onConfirm,
				cancelable);
	}
}
