/*
 * On creating its content, the page shows loading and sends the subclass's request. It expects a
 * GamePagination in the answer. Each answered model becomes a row from createItem, shown through a
 * TopicListAdapter, with an empty view when none came. A map from row to model turns a row's
 * action into onModelClick, and a failed request goes to ErrorHandler.
 */
package com.elmetia.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elmetia.core.ListItem;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ProfileOptions;
import com.elmetia.model.GameModel;
import com.elmetia.model.GamePagination;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

/** A page listing, one row each, the models one request answers: the plainest form of a profile's entries. */
public abstract class ListPage extends BasePage {
	/** How many rows a page asks for. */
	protected static final int PAGE_SIZE = 20;
	/**
	 * Rebuilt on each answer, so only rows of the latest list map to a model.
	 */
	private final HashMap<ListItem, GameModel> models = new HashMap<ListItem, GameModel>();

	public ListPage(Context context, Intent intent) {
		super(context, intent);
	}

	protected abstract String getTitle(Context context);

	/** Sends the page's request; returns its id. */
	protected abstract int request(KTNetRequestListener listener);

	protected abstract ListItem createItem(GameModel model);

	/** The user tapped the row of model. */
	protected void onModelClick(GameModel model) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.kt_list_page;
	}

	@Override
	protected View createTopView(Context context) {
		ProfileOptions.Builder options = new ProfileOptions.Builder();
		options.title = getTitle(context);
		options.showBackButton = true;
		return ProfileOptions.create(context, this, options);
	}

	@Override
	protected boolean isBottomBarShown() {
		return false;
	}

	@Override
	protected void onContentViewCreated(Context context, View contentView) {
		super.onContentViewCreated(context, contentView);
		showLoading();
		trackRequest(request(new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object failure) {
				if (success) {
					// The request of every subclass must answer a GamePagination, or this cast
					// throws.
					show(((GamePagination) result).getModels());
					onLoadComplete();
				} else {
					ErrorHandler.handleError(ListPage.this, failure);
					onLoadFailed();
				}
			}
		}));
	}

	private void show(ArrayList<GameModel> answered) {
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		// Clears the old rows' models before the new ones are mapped.
		models.clear();
		for (GameModel model : answered) {
			ListItem item = createItem(model);
			models.put(item, model);
			items.add(item);
		}
		// A new adapter each time replaces whatever rows the list showed.
		new TopicListAdapter(getContext(), (ListView) getContentView().findViewById(R.id.kt_page_list), items).attach();
		getContentView().findViewById(R.id.kt_page_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemAction(ListItem item, int action, Object arg) {
		// Actions from rows not in the latest answer find no model and are ignored.
		GameModel model = models.get(item);
		if (model != null) {
			onModelClick(model);
		}
	}

	/** Opens the profile of another user. */
	protected void openProfile(UserModel user) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("model", user);
		// The null intent carries no "is_myprofile" extra, so the pushed profile is opened as
		// someone else's.
		pushPage(getContext(), new ProfilePage(getContext(), null, params));
	}
}
