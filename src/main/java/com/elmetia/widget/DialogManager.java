package com.elmetia.widget;

import android.content.Context;

import com.elmetia.core.dialog.BaseDialog;
import com.elmetia.core.dialog.DialogListener;

/** Shows the SDK's window (one at a time) and closes it. */
public class DialogManager {
	private BaseDialog dialog;
	private DialogListener listener;

	public void setDialogListener(DialogListener listener) {
		this.listener = listener;
	}

	public BaseDialog getDialog() {
		return dialog;
	}

	/** Shows dialog, closing the one shown before. */
	public void showDialog(BaseDialog dialog) {
		if (this.dialog != null && this.dialog != dialog) {
			dismissDialog(dialog.getContext());
		}
		this.dialog = dialog;
		dialog.show();
	}

	public void dismissDialog(Context context) {
		BaseDialog shown = dialog;
		if (shown == null) {
			return;
		}
		dialog = null;
		shown.close(context);
		if (listener != null) {
			listener.onDialogClosed(shown);
		}
	}
}
