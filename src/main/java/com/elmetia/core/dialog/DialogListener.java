package com.elmetia.core.dialog;

/** Told when the SDK window a {@link com.elmetia.widget.DialogManager} shows is closed. */
public interface DialogListener {
	/**
	 * dialog is the window that was closed.
	 */
	void onDialogClosed(BaseDialog dialog);
}
