/*
 * Lists the logged-in user's friend requests by nickname. Tapping one accepts that user as a
 * friend, then reloads the page so the list shows the requests the server now answers.
 */
package com.elmetia.profile;

import android.content.Context;
import android.content.Intent;

import com.elmetia.adapter.TextRowAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.friends.api.FriendApi;
import com.elmetia.model.GameModel;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

import java.util.HashMap;

/** The logged-in user's friend invitations; a tap accepts one. */
public class NewFriendsPage extends ListPage {

	public NewFriendsPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent);
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.kt_page_new_friends);
	}

	@Override
	protected int request(KTNetRequestListener listener) {
		return FriendApi.getFriendRequests(listener);
	}

	@Override
	protected ListItem createItem(GameModel model) {
		return new TextRowAdapter(this, ((UserModel) model).nickname, 0);
	}

	@Override
	protected void onModelClick(GameModel model) {
		// Loading stays shown until the accept answers, and is hidden on either outcome.
		showLoading();
		trackRequest(FriendApi.acceptFriend(((UserModel) model).userId, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object failure) {
				hideLoading();
				if (success) {
					// Refetches the whole list through ListPage rather than removing the tapped
					// row.
					reload();
				} else {
					// On failure the list is left as it was, so the row can be tapped again.
					ErrorHandler.handleError(NewFriendsPage.this, failure);
				}
			}
		}));
	}
}
