/*
 * Shows an AccountDialog through a DialogManager and registers it as LoginManager.currentDialog.
 * The observer collects every "kt.login.dismiss" post. Each test closes the dialog a different
 * way, then expects it hidden, currentDialog cleared and exactly one dismiss post.
 */
package com.elmetia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elmetia.widget.DialogManager;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** The login window opened through DialogManager: closed by kt.dismiss and by back. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogTest {
	private final List<String> posted = new ArrayList<String>();
	private final Observer observer = new Observer() {
		@Override
		public void update(Observable o, Object data) {
			posted.add(((Notification) data).name);
		}
	};
	private DialogManager manager;
	private AccountDialog dialog;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Only this name is observed, so posted lists nothing but the dialog's dismiss posts.
		NotificationCenter.addObserver(observer, "kt.login.dismiss");
		manager = new DialogManager();
		dialog = new AccountDialog(activity, manager);
		// Set here so the tests can check that closing the dialog clears it.
		LoginManager.currentDialog = dialog;
		manager.showDialog(dialog);
		// The showing checks run only after idling the main looper, so work queued by showDialog
		// has run.
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.isShowing());
		assertSame(dialog, manager.getDialog());
	}

	@After
	public void tearDown() {
		NotificationCenter.removeObserver(observer);
		// NotificationCenter is static, so the dialog is also unregistered here to keep it from
		// hearing notifications in later tests.
		NotificationCenter.removeObserver(dialog);
	}

	@Test
	public void theDismissNotificationClosesItAndItPostsLoginDismissWhenItLeavesTheWindow() {
		NotificationCenter.postNotification("kt.dismiss");
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertNull(LoginManager.currentDialog);
		assertEquals("[kt.login.dismiss]", posted.toString());
	}

	@Test
	public void backClosesItThroughItsManager() {
		dialog.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// Back must also clear the manager's current dialog, not only hide it.
		assertNull(manager.getDialog());
		assertNull(LoginManager.currentDialog);
		assertEquals("[kt.login.dismiss]", posted.toString());
	}
}
