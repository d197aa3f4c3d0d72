package com.elmetia.adapter;

import android.view.View;

import com.elmetia.chat.KTChatMessage;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.res.R;

/**
 * A message the user sent: a spinner while it is sending, a failed icon (tapped: action 7) when it
 * failed. Its image action is 2, its menu action 3.
 */
public class SentMessageItem extends ChatMessageItem {

	public SentMessageItem(ViewListener listener, KTChatMessage message, boolean needDisplayTime) {
		super(listener, message, needDisplayTime);
	}

	@Override
	int getLayoutId() {
		return R.layout.kt_chat_item_sent;
	}

	@Override
	int getImageAction() {
		return 2;
	}

	@Override
	int getMenuAction() {
		return 3;
	}

	@Override
	protected void bindView(View view, boolean cacheOnly) {
		super.bindView(view, cacheOnly);
		final KTChatMessage message = data.getMessage();
		view.findViewById(R.id.kt_chatitem_progress).setVisibility(message.status == 3 ? View.VISIBLE : View.GONE);
		View fail = view.findViewById(R.id.kt_chatitem_fail);
		fail.setVisibility(message.status == 5 ? View.VISIBLE : View.GONE);
		fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent(7, message);
			}
		});
	}
}
