/*
 * Checks that KTCommunity.start fills the static analytics key and feature flags, makes chat
 * available and shows a login dialog. It then checks that logging in through that dialog opens
 * ann's ProfilePage and logs the same user into chat. The flags are cleared first, so their later
 * values can only come from start. Both chat observers are added before start, so no early
 * notification is missed.
 */
package com.elmetia.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elmetia.chat.KTChat;
import com.elmetia.core.CoreFlags;
import com.elmetia.core.FeatureFlags;
import com.elmetia.core.ui.PageTest;
import com.elmetia.login.LoginManager;
import com.elmetia.model.AnalyticsConfig;
import com.elmetia.profile.ProfilePage;
import com.elmetia.res.R;
import com.lanvotec.notification.NotificationCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KTCommunityTest extends PageTest {

	@Test
	public void startLoadsTheSettingsStartsAnalyticsAndChatThenOpensTheProfileOfWhoLogsIn() throws Exception {
		register("ann");
		CoreFlags.friendsEnabled = false;
		FeatureFlags.flags = 0;
		NotificationCenter.addObserver(observer, "kt.chat.init.success");
		NotificationCenter.addObserver(observer, "kt.chat.user.login.success");
		KTCommunity.start(activity);
		assertEquals("elmetia-sample-analytics", AnalyticsConfig.analyticsKey);
		assertTrue(CoreFlags.friendsEnabled && FeatureFlags.isEnabled(2) && FeatureFlags.isEnabled(4096));
		assertTrue(KTChat.isAvailable(activity));
		assertTrue(LoginManager.currentDialog.isShowing());
		// Chat initialisation and the analytics session report finish asynchronously, so the
		// looper is pumped until the notification was posted and a session row exists; that row
		// must carry the configured app key and the action "start".
		waitFor(new Condition() {
			public boolean holds() {
				return posted.contains("kt.chat.init.success") && !server.store.table("sessions").isEmpty();
			}
		});
		JSONObject session = server.store.table("sessions").get(0);
		assertEquals("elmetia-sample-analytics start", session.get("appkey") + " " + session.get("action"));

		// The login leaves LoginManager.currentDialog null and shows the profile; chat login
		// completes later, hence the second wait before the user ids are compared.
		logIn(LoginManager.currentDialog.findViewById(R.id.kt_login_button).getRootView(), "ann", "pw-ann");
		ProfilePage profile = waitForPage(ProfilePage.class);
		assertNull(LoginManager.currentDialog);
		assertEquals("ann", ((TextView) profile.getRootView().findViewById(R.id.lanvotec_profile_user_nickname)).getText());
		waitFor(new Condition() {
			public boolean holds() {
				return posted.contains("kt.chat.user.login.success");
			}
		});
		assertEquals(LoginManager.getCurrentUser().userId, KTChat.currentLoginUser(activity).userId);
	}
}
