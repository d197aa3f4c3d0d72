/*
 * Tests LoginController opened in a PageWindow. Before each test it records three login
 * notifications into posted and opens a new page. A good login makes the user current, stores the
 * account and the last login, posts the notifications in order and closes the page; logging out
 * from SettingsPage then clears the user and posts only the status change. A wrong password shows
 * the server's error text, leaves the user logged out and keeps the page open with no
 * notification.
 */
package com.elmetia.topicdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.elmetia.core.ui.PageTest;
import com.elmetia.core.ui.PageWindow;
import com.elmetia.login.LoginManager;
import com.elmetia.login.SsoAccountStore;
import com.elmetia.login.SsoLoginUser;
import com.elmetia.model.UserModel;
import com.elmetia.profile.SettingsPage;
import com.elmetia.res.R;
import com.lanvotec.notification.NotificationCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest extends PageTest {
	private LoginController page;

	@Before
	public void openLoginPage() {
		// The observers are added before the page opens so none is missed, and posted keeps the
		// order of arrival.
		for (String name : new String[] {"kt.login", "kt.loginstatus.changed", "kt.loginregister.finish"}) {
			NotificationCenter.addObserver(observer, name);
		}
		page = new LoginController(activity);
		PageWindow.open(activity, page);
	}

	@Test
	public void aLoginMakesTheUserTheSdksKeepsTheAccountTellsThePagesAndClosesThePage() throws Exception {
		UserModel ann = register("ann");
		logIn(page.getRootView(), "ann", "pw-ann");
		waitFor(new Condition() {
			public boolean holds() {
				return LoginManager.isLoggedIn();
			}
		});
		assertEquals(ann.userId, LoginManager.getCurrentUser().userId);
		assertEquals("[kt.login, kt.loginstatus.changed, kt.loginregister.finish]", posted.toString());
		assertEquals(ann.userId, SsoAccountStore.loadAccounts(activity, false).get(0).user.userId);
		SsoLoginUser last = SsoLoginUser.load(activity);
		// The last login is saved with the nickname type and the name typed, and the closed login
		// page leaves no current page.
		assertEquals(LoginController.LOGIN_BY_NICKNAME + " ann", last.loginType + " " + last.username);
		assertNull(PageWindow.getCurrent());

		PageWindow.open(activity, new SettingsPage(activity, null));
		// posted is cleared so that only the logout's notifications are checked; logging out also
		// closes the settings page.
		posted.clear();
		assertEquals("Logged in as ann", ((TextView) top().getRootView().findViewById(R.id.kt_settings_account)).getText());
		top().getRootView().findViewById(R.id.kt_settings_logout).performClick();
		assertFalse(LoginManager.isLoggedIn());
		assertNull(PageWindow.getCurrent());
		assertEquals("[kt.loginstatus.changed]", posted.toString());
	}

	@Test
	public void aWrongPasswordShowsTheServersError() throws Exception {
		register("ann");
		logIn(page.getRootView(), "ann", "guess");
		final TextView error = (TextView) page.getRootView().findViewById(R.id.kt_login_error);
		waitFor(new Condition() {
			public boolean holds() {
				return error.getText().length() > 0;
			}
		});
		assertEquals("wrong account or password", error.getText());
		// The failure ends the loading, and no notification is posted.
		assertFalse(LoginManager.isLoggedIn() || page.isLoading());
		assertSame(page, top());
		assertEquals("[]", posted.toString());
	}
}
