package com.elmetia.core;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.ui.ViewListener;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;

/**
 * One row of a {@link TopicListAdapter}: makes or rebinds its view, tells its page (the
 * {@link ViewListener}) what the user did, and takes updates from the page.
 */
public abstract class ListItem {
	/** Loads the row's images; the row makes it. */
	protected ImageUrlUtils imageUtils;
	private ViewListener listener;
	private TopicListAdapter adapter;
	private boolean released;

	/**
	 * The row's view, made anew when convertView is null, else rebound; needBeautifyImage is false
	 * while the list flings, when a row only shows the images already loaded.
	 */
	public abstract View getView(View convertView, boolean needBeautifyImage);

	public abstract ListItemModel getModel();

	/** Called by a row before it binds its view. */
	protected void prepareView() {
	}

	public ListItemModel getData() {
		return getModel();
	}

	public void setListener(ViewListener listener) {
		this.listener = listener;
	}

	/** Shows the user's avatar (a thumbnail, by imageUtils) in the view; the placeholder when the user has none. */
	protected void showAvatar(UserModel user, ImageView view, boolean cacheOnly) {
		if (user != null && !TextUtils.isEmpty(user.avatarUrl)) {
			imageUtils.loadImage(ImageUrlUtils.buildUrl(user.avatarUrl, ImageConfig.thumbnailSize, ImageConfig.thumbnailSize),
					view, cacheOnly);
		} else {
			view.setImageResource(R.drawable.avatarPlaceholder);
		}
	}

	protected void sendEvent(int action, Object obj) {
		if (listener != null) {
			listener.onItemAction(this, action, obj);
		}
	}

	/** The page tells the row something (action and code are the row's). */
	public void update(int action, int code, Object obj) {
		onEvent(action, code, obj);
	}

	public void onEvent(int action, int type, Object args) {
	}

	public void bind(TopicListAdapter adapter) {
		this.adapter = adapter;
	}

	public TopicListAdapter getAdapter() {
		return adapter;
	}

	public boolean isReleased() {
		return released;
	}

	public void release() {
		released = true;
		listener = null;
		adapter = null;
		if (imageUtils != null) {
			imageUtils.clear();
			imageUtils = null;
		}
	}
}
