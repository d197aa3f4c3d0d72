package com.elmetia.core.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreFlags;
import com.elmetia.login.LoginManager;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.server.ServerTest;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** Pages over a game's Activity against the stand-in server; closes the SDK window and logs out after each test. */
public abstract class PageTest extends ServerTest {
	protected Activity activity;
	protected final List<String> posted = new ArrayList<String>();
	/**
	 * Shared by subclasses: records the name of each notification it observes. It is removed after
	 * every test.
	 */
	protected final Observer observer = new Observer() {
		@Override
		public void update(Observable o, Object n) {
			posted.add(((Notification) n).name);
		}
	};

	@Before
	public void openActivity() {
		// A fresh Activity for each test, set as the app context before any page opens.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(activity);
	}

	@After
	public void closeWindow() {
		// Closes any window left open, so the next test starts with no current window.
		if (PageWindow.getCurrent() != null) {
			PageWindow.getCurrent().closeWindow();
		}
		NotificationCenter.removeObserver(observer);
		LoginManager.setCurrentUser(null);
		// These flags are static and some tests turn them off, so they are restored here or they
		// would carry into later tests.
		CoreFlags.friendsEnabled = CoreFlags.topicsEnabled = true;
	}

	/** A new account (password "pw-" + name). */
	protected UserModel register(String name) throws Exception {
		Result r = new Result();
		AccountApi.registerByNickname(name, "pw-" + name, r);
		return r.ok();
	}

	protected BasePage top() {
		// Null while no window is open.
		return PageWindow.getCurrent() == null ? null : PageWindow.getCurrent().getTopPage();
	}

	/** Waits until the window's top page is of the class and not loading. */
	protected <T extends BasePage> T waitForPage(final Class<T> type) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				// Also waiting for loading to end keeps callers from reading views before the
				// page's first data arrives.
				return type.isInstance(top()) && !top().isLoading();
			}
		});
		return type.cast(top());
	}

	/** Types into the login page's views (root) and presses its button. */
	protected static void logIn(View root, String nickname, String password) {
		((EditText) root.findViewById(R.id.kt_login_nickname)).setText(nickname);
		((EditText) root.findViewById(R.id.kt_login_password)).setText(password);
		root.findViewById(R.id.kt_login_button).performClick();
	}
}
