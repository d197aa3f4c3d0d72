package com.elmetia.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elmetia.chat.KTChatGroup;
import com.elmetia.chat.KTChatHelper;
import com.elmetia.chat.KTChatMessage;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.res.R;

/**
 * A message the user received: in a group the sender's nickname above it; a dot on a voice message
 * not played yet (KTChatHelper.getReadedAudioIDs). Tapping the avatar sends action 103; its image action is 100, its menu action 101.
 */
public class ReceivedMessageItem extends ChatMessageItem {

	public ReceivedMessageItem(ViewListener listener, KTChatMessage message, boolean needDisplayTime) {
		super(listener, message, needDisplayTime);
	}

	@Override
	int getLayoutId() {
		return R.layout.kt_chat_item_received;
	}

	@Override
	int getImageAction() {
		return 100;
	}

	@Override
	int getMenuAction() {
		return 101;
	}

	@Override
	protected void bindView(View view, boolean cacheOnly) {
		super.bindView(view, cacheOnly);
		final KTChatMessage message = data.getMessage();
		TextView name = (TextView) view.findViewById(R.id.kt_chatitem_name);
		String nickname = getExtra("sender_nickname");
		boolean inGroup = message.receiver instanceof KTChatGroup;
		name.setVisibility(inGroup ? View.VISIBLE : View.GONE);
		name.setText(TextUtils.isEmpty(nickname) && message.sender != null ? message.sender.displayName() : nickname);
		boolean unheard = message.type == 1 && !KTChatHelper.getReadedAudioIDs().has(String.valueOf(message.messageId));
		view.findViewById(R.id.kt_chatitem_unread).setVisibility(unheard ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.kt_chatitem_avatar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent(103, message);
			}
		});
	}
}
