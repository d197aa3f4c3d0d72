/*
 * Fills a ListPage with the logged-in user's friends. FriendApi.getFriendList fetches them, each
 * UserModel becomes a row showing its nickname, and a tap opens that user's profile.
 */
package com.elmetia.friends.ui;

import android.content.Context;
import android.content.Intent;

import com.elmetia.adapter.TextRowAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.friends.api.FriendApi;
import com.elmetia.login.LoginManager;
import com.elmetia.model.GameModel;
import com.elmetia.model.UserModel;
import com.elmetia.profile.ListPage;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequestListener;

import java.util.HashMap;

/** The logged-in user's friends; a tap opens one's profile. */
public class FriendListPage extends ListPage {

	public FriendListPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent);
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.lanvotec_str_friend);
	}

	@Override
	protected int request(KTNetRequestListener listener) {
		// Needs a logged-in user: getCurrentUser returns null after logout, and reading userId
		// would then throw.
		return FriendApi.getFriendList(LoginManager.getCurrentUser().userId, listener);
	}

	@Override
	protected ListItem createItem(GameModel model) {
		// The cast holds because getFriendList parses the reply's "users" array into UserModel.
		return new TextRowAdapter(this, ((UserModel) model).nickname, 0);
	}

	@Override
	protected void onModelClick(GameModel model) {
		openProfile((UserModel) model);
	}
}
