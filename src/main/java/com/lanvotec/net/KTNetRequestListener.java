package com.lanvotec.net;

/**
 * Told on the main thread how a request ended: on success {@code successObj} is what the reply was
 * parsed into, on failure {@code failureObj} is a {@code com.elmetia.open.KTError}.
 */
public interface KTNetRequestListener {
	/**
	 * Only one of successObj and failureObj applies, and success says which.
	 */
	void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj, Object failureObj);
}
