/*
 * Lists, as cards, the topics of the user given as params "model". The title reads as the player's
 * own topics only when the intent says the profile is theirs.
 */
package com.elmetia.profile;

import android.content.Context;
import android.content.Intent;

import com.elmetia.adapter.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.friends.api.FriendApi;
import com.elmetia.model.GameModel;
import com.elmetia.model.Topic;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequestListener;

import java.util.HashMap;

/** The topics a user wrote (params "model": the user). */
public class UserTopicsPage extends ListPage {
	private final UserModel user;

	public UserTopicsPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent);
		user = (UserModel) params.get("model");
	}

	@Override
	protected String getTitle(Context context) {
		// A null intent or a missing "is_myprofile" extra gives the general title.
		boolean mine = getIntent() != null && getIntent().getBooleanExtra("is_myprofile", false);
		return context.getString(mine ? R.string.kt_page_my_topics : R.string.lanvotec_str_topics);
	}

	@Override
	protected int request(KTNetRequestListener listener) {
		// Unlike the other lists, no offset or PAGE_SIZE is passed, so the list shows whatever
		// single answer comes back.
		return FriendApi.getUserTopics(user.userId, listener);
	}

	@Override
	protected ListItem createItem(GameModel model) {
		return new CardAdapter((Topic) model, this);
	}
}
