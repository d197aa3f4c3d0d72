/*
 * Tests the persisted single-sign-on data. SsoLoginUser is saved to and loaded from shared
 * preferences, and SsoAccountStore keeps a list of accounts in a file under the app's files
 * directory. The checks cover round trips of every field, that a password or nickname never shows
 * up readable in what is written, the list's order and filtering, and the notification posted on
 * removal.
 */
package com.elmetia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.elmetia.core.AppContext;
import com.elmetia.model.SsoAccount;
import com.elmetia.model.UserModel;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class SsoAccountStoreTest {
	/**
	 * setUp also hands this context to AppContext before each test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppContext.setContext(context);
	}

	/**
	 * loginId is simply copied from the nickname.
	 */
	private static UserModel user(String id, String nickname) {
		UserModel user = new UserModel();
		user.userId = id;
		user.loginId = nickname;
		user.nickname = nickname;
		return user;
	}

	/**
	 * Each account contributes its id followed by its nickname, e.g. "1annie2bob".
	 */
	private static String ids(ArrayList<SsoAccount> accounts) {
		StringBuilder ids = new StringBuilder();
		for (SsoAccount account : accounts) {
			ids.append(account.user.userId).append(account.user.nickname);
		}
		return ids.toString();
	}

	@Test
	public void aLoginUsersPasswordIsKeptEncrypted() throws Exception {
		SsoLoginUser user = new SsoLoginUser();
		user.password = "pw-secret";
		user.save(context);
		String kept = PreferenceUtils.getPreferences(context).getString("kt_sso_login_user", null);
		// The stored preference is Base64 text; its decoded bytes must not contain the password,
		// yet load still returns it.
		assertFalse(new String(Base64.decode(kept, Base64.DEFAULT), "UTF-8").contains("pw-secret"));
		assertEquals("pw-secret", SsoLoginUser.load(context).password);
	}

	@Test
	public void accountsAreKeptNewestFirstOnePerUserEncrypted() throws Exception {
		// Adding users 1, 2 and 1 again leaves one entry for user 1, now named "annie", ahead of
		// bob.
		SsoAccountStore.addAccount(context, user("1", "ann"));
		SsoAccountStore.addAccount(context, user("2", "bob"));
		SsoAccountStore.addAccount(context, user("1", "annie"));
		UserModel gameUser = user("4", "guest");
		gameUser.gameUserId = "g-4";
		// The account with a gameUserId is expected in neither list below.
		SsoAccountStore.addAccount(context, gameUser);
		SsoAccount disabled = new SsoAccount();
		disabled.user = user("3", "cat");
		disabled.enabled = false;
		SsoAccountStore.addAccount(context, disabled);
		// Cat, added last, comes first; passing true leaves out the disabled account, giving
		// "1annie2bob".
		assertEquals("3cat1annie2bob", ids(SsoAccountStore.loadAccounts(context, false)));
		assertEquals("1annie2bob", ids(SsoAccountStore.loadAccounts(context, true)));
		File file = new File(context.getFilesDir(), ".elmetia/.sso/.international/accounts.dat");
		// ISO-8859-1 maps each byte to one character, so this searches the raw file bytes for the
		// plain nickname.
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("annie"));

		final Notification[] posted = new Notification[1];
		// The observer keeps only the latest notification it receives.
		NotificationCenter.addObserver(new Observer() {
			public void update(Observable o, Object data) {
				posted[0] = (Notification) data;
			}
		}, "");
		SsoAccountStore.removeAccount(context, "1");
		// The removal's notification is read only after the main looper is idled, and it carries
		// the removed account.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((SsoAccount) posted[0].object).user.userId);
		assertEquals("3cat2bob", ids(SsoAccountStore.loadAccounts(context, false)));
		SsoAccountStore.removeAccount(context, "3");
		SsoAccountStore.removeAccount(context, "2");
		// Once every account is removed, loadAccounts returns null rather than an empty list.
		assertNull(SsoAccountStore.loadAccounts(context, false));
	}

	@Test
	public void loginUserKeepsEveryField() {
		SsoLoginUser user = new SsoLoginUser();
		user.loginType = 2;
		user.username = "ann";
		user.password = "pw";
		user.extraValue = "value";
		user.extraData = "data";
		user.gameUserId = "g";
		user.nickname = "Annie";
		user.phone = "138";
		user.countryCode = "86";
		user.save(context);
		SsoLoginUser loaded = SsoLoginUser.load(context);
		// All nine fields are joined into one string so a single assertion checks the whole round
		// trip.
		assertEquals("2 ann pw value data g Annie 138 86", loaded.loginType + " " + loaded.username + " " + loaded.password
				+ " " + loaded.extraValue + " " + loaded.extraData + " " + loaded.gameUserId + " " + loaded.nickname
				+ " " + loaded.phone + " " + loaded.countryCode);
	}
}
