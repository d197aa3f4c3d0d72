/*
 * Lists, by nickname, the users who liked the user given as params "model". A tap opens that
 * liker's profile.
 */
package com.elmetia.profile;

import android.content.Context;
import android.content.Intent;

import com.elmetia.account.api.AccountApi;
import com.elmetia.adapter.TextRowAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.model.GameModel;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequestListener;

import java.util.HashMap;

/** The users who liked a user (params "model": the user); a tap opens one's profile. */
public class UserLikesPage extends ListPage {
	private final UserModel user;

	public UserLikesPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent);
		// params must hold a UserModel under "model"; without one, request fails on user.userId.
		user = (UserModel) params.get("model");
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.lanvotec_str_favor);
	}

	@Override
	protected int request(KTNetRequestListener listener) {
		// The "0" and 0 are passed as they stand, with PAGE_SIZE (20); no later page is requested.
		return AccountApi.getLikerList(user.userId, "0", 0, PAGE_SIZE, listener);
	}

	@Override
	protected ListItem createItem(GameModel model) {
		return new TextRowAdapter(this, ((UserModel) model).nickname, 0);
	}

	@Override
	protected void onModelClick(GameModel model) {
		// Opens the liker's profile as someone else's page, since ListPage.openProfile sets no
		// own-profile extra.
		openProfile((UserModel) model);
	}
}
