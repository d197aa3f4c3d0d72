package com.elmetia.topicdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.account.api.AccountApi;
import com.elmetia.chat.KTChat;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ProfileOptions;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSession;
import com.elmetia.login.SsoAccountStore;
import com.elmetia.login.SsoLoginUser;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

/**
 * The login page: nickname and password. A login makes the user LoginManager's, keeps the account in
 * the SSO store, logs the chat user in and posts kt.login, kt.loginstatus.changed and
 * kt.loginregister.finish; the page then closes. A failed login shows the server's error.
 */
public class LoginController extends BasePage {
	/** SsoLoginUser.loginType of a login by nickname. */
	public static final int LOGIN_BY_NICKNAME = 1;
	private final LoginSession session;

	public LoginController(Context context) {
		this(context, null);
	}

	/** session: the login the game asked for in the login window, or null inside the SDK window. */
	public LoginController(Context context, LoginSession session) {
		super(context, null);
		this.session = session;
		if (session != null) {
			session.viewController = this;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.kt_login_page;
	}

	@Override
	protected View createTopView(Context context) {
		ProfileOptions.Builder options = new ProfileOptions.Builder();
		options.title = context.getString(R.string.kt_login_title);
		options.showBackButton = true;
		options.showCloseButton = false;
		return ProfileOptions.create(context, this, options);
	}

	@Override
	protected int[] getClickableViewIds() {
		return new int[] {R.id.kt_login_button};
	}

	@Override
	protected boolean isBottomBarShown() {
		return false;
	}

	@Override
	public void onClick(View v) {
		String nickname = ((EditText) getRootView().findViewById(R.id.kt_login_nickname)).getText().toString().trim();
		String password = ((EditText) getRootView().findViewById(R.id.kt_login_password)).getText().toString();
		if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(password)) {
			return;
		}
		final TextView error = (TextView) getRootView().findViewById(R.id.kt_login_error);
		error.setVisibility(View.GONE);
		showLoading();
		trackRequest(AccountApi.loginByNickname(nickname, password, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object failure) {
				hideLoading();
				if (success) {
					loggedIn((UserModel) result);
				} else {
					error.setText(((KTError) failure).description);
					error.setVisibility(View.VISIBLE);
				}
			}
		}));
	}

	private void loggedIn(UserModel user) {
		Context context = getContext();
		LoginManager.setCurrentUser(user);
		SsoAccountStore.addAccount(context, user);
		SsoLoginUser last = new SsoLoginUser();
		last.loginType = LOGIN_BY_NICKNAME;
		last.username = user.loginId;
		last.nickname = user.nickname;
		last.save(context);
		KTChat.login(context, user.userId, user.token);
		NotificationCenter.postNotification(new Notification("kt.login", 0, 0, user));
		NotificationCenter.postNotification("kt.loginstatus.changed");
		NotificationCenter.postNotification("kt.loginregister.finish");
		if (session == null) {
			onBackPressed(context);
			return;
		}
		session.loginState = 1;
		if (session.loginListener != null) {
			session.loginListener.onLoginResult(true, user);
		}
		NotificationCenter.postNotification("kt.dismiss");
		onRelease(context);
	}

	/** In the login window, back closes the window (the game hears the login was not made). */
	@Override
	public void onBackPressed(Context context) {
		if (session != null && LoginManager.currentDialog != null) {
			LoginManager.currentDialog.onBackPressed();
		} else {
			super.onBackPressed(context);
		}
	}
}
