/*
 * Shows the logged-in user's nickname in the account line and logs out on a click of its only
 * clickable view. The logout closes the SDK window, logs out of chat, clears the current user and
 * posts kt.loginstatus.changed.
 */
package com.elmetia.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmetia.chat.KTChat;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.PageWindow;
import com.elmetia.core.ui.ProfileOptions;
import com.elmetia.login.LoginManager;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtils;
import com.lanvotec.notification.NotificationCenter;

/** The logged-in account and its logout, which closes the SDK window and posts kt.loginstatus.changed. */
public class SettingsPage extends BasePage {

	public SettingsPage(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.kt_settings_page;
	}

	@Override
	protected View createTopView(Context context) {
		ProfileOptions.Builder options = new ProfileOptions.Builder();
		options.title = context.getString(R.string.kt_page_settings);
		options.showBackButton = true;
		return ProfileOptions.create(context, this, options);
	}

	@Override
	protected int[] getClickableViewIds() {
		return new int[] {R.id.kt_settings_logout};
	}

	@Override
	protected boolean isBottomBarShown() {
		return false;
	}

	@Override
	protected void onContentViewCreated(Context context, View contentView) {
		super.onContentViewCreated(context, contentView);
		// The current user is dereferenced here, so the page may be opened only while someone is
		// logged in. The nickname is the format's one argument.
		String format = ToastUtils.convertFormat(context.getString(R.string.kt_settings_account));
		((TextView) contentView.findViewById(R.id.kt_settings_account)).setText(
				String.format(format, LoginManager.getCurrentUser().nickname));
	}

	@Override
	public void onClick(View v) {
		// Only kt_settings_logout is registered as clickable, so every click here is the logout.
		Context context = getContext();
		PageWindow window = PageWindow.getCurrent();
		if (window != null) {
			window.closeWindow();
		}
		// Chat logs out and the user is cleared before the notification is posted, so its
		// observers already see no current user.
		KTChat.logout(context);
		LoginManager.setCurrentUser(null);
		NotificationCenter.postNotification("kt.loginstatus.changed");
	}
}
