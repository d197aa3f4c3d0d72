/*
 * Lists a user's favourite topics as cards, one per Topic the account request answers. Rows keep
 * ListPage's default tap, which does nothing. The user is given by id rather than by model.
 */
package com.elmetia.profile;

import android.content.Context;
import android.content.Intent;

import com.elmetia.account.api.AccountApi;
import com.elmetia.adapter.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.model.GameModel;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequestListener;

/** The topics a user favoured. */
public class UserFavoritesPage extends ListPage {
	private final String userId;

	public UserFavoritesPage(Context context, Intent intent, String userId) {
		super(context, intent);
		this.userId = userId;
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.lanvotec_str_favorites);
	}

	@Override
	protected int request(KTNetRequestListener listener) {
		// Passes 0 and PAGE_SIZE (20), and no further page is ever requested, so the list holds
		// this single answer only.
		return AccountApi.getFavoriteTopics(userId, 0, PAGE_SIZE, listener);
	}

	@Override
	protected ListItem createItem(GameModel model) {
		return new CardAdapter((Topic) model, this);
	}
}
