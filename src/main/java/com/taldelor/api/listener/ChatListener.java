/*
 * Callbacks for chat results: sending, receiving, listing, downloading, decoding, reporting and
 * talk sessions. Each carries a result code with the message, count or user it concerns, except
 * onOutputAudioData, which passes only a byte array.
 */
package com.taldelor.api.listener;

import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorUser;

public interface ChatListener extends TaldelorListener {

	void onSendMessage(int code, TaldelorMessage message);

	void onReceiveMessage(int code, TaldelorMessage message);

	void onGetMessageList(int code, int size);

	void onDownloadMessage(int code, TaldelorMessage message);

	void onDecodeMessage(int code, TaldelorMessage message);

	void onReport(int code, TaldelorMessage message);

	void onReleaseMessage(int code);

	void onGetCustomerService(int code, TaldelorUser user, int waiting, String description);

	void onStartTalk(int code, boolean realtime, int maxDuration, TaldelorChatTarget target);

	void onStopTalk(int code, TaldelorMessage message, boolean realtime);

	void onOutputAudioData(byte[] data);
}
