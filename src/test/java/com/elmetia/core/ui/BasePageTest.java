/*
 * Tests BasePage inside a PageWindow under Robolectric. A local Page subclass appends its show and
 * notification callbacks to the shared events list, and the assertions read the order of those
 * callbacks. The first test pushes one page over another and closes the top one with the toolbar's
 * back button. It checks the shared root view, the tab host visibility that follows
 * isBottomBarShown, and that back on the last page closes the window. The second test checks that
 * a request tracked by a page released with back still reaches the server but never calls back.
 */
package com.elmetia.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.elmetia.friends.api.FriendApi;
import com.elmetia.login.LoginManager;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasePageTest extends PageTest {
	/**
	 * Shared by every Page in one test, so its order records how callbacks interleave across
	 * pages.
	 */
	private final List<String> events = new ArrayList<String>();

	/**
	 * A non-static inner class, so it can use the fixture's activity and events; each instance
	 * observes "kt.test" from construction.
	 */
	private class Page extends BasePage {
		private final String name;

		Page(String name) {
			super(activity, null);
			this.name = name;
			NotificationCenter.addObserver(this, "kt.test");
		}

		@Override
		protected int getLayoutId() {
			return R.layout.kt_list_page;
		}

		@Override
		protected View createTopView(Context c) {
			ProfileOptions.Builder b = new ProfileOptions.Builder();
			b.title = name;
			b.showBackButton = true;
			return ProfileOptions.create(c, this, b);
		}

		@Override
		protected boolean isBottomBarShown() {
			// Only the "list" page asks for the bottom bar, so the test expects kt_tabhost GONE
			// under "detail" and VISIBLE again after it closes.
			return name.equals("list");
		}

		@Override
		protected void onShow() {
			events.add("show " + name);
		}

		@Override
		protected void onNotification(Notification n) {
			events.add(name + " heard " + n.name);
		}
	}

	@Test
	public void theWindowStacksPagesBackClosesTheTopOneAndItsRootHoldsTheTalkOverlays() {
		Page list = new Page("list");
		Page detail = new Page("detail");
		PageWindow window = PageWindow.open(activity, list);
		list.pushPage(activity, detail);
		assertSame(detail, window.getTopPage());
		// Pushing a page takes the page below it out of the view tree.
		assertNull(list.getRootView().getParent());
		View root = SettingsManager.getRootView();
		assertEquals(View.GONE, root.findViewById(R.id.kt_tabhost).getVisibility());
		for (int id : new int[] {R.id.kt_tabbar_chats, R.id.kt_handover_content_overlay, R.id.kt_topbar}) {
			assertNotNull(root.findViewById(id));
		}

		// The back button exists because createTopView sets showBackButton.
		detail.getToolbar().findViewById(R.id.kt_topbar_back).performClick();
		assertTrue(detail.isDetached());
		assertSame(list, window.getTopPage());
		assertEquals(View.VISIBLE, root.findViewById(R.id.kt_tabhost).getVisibility());
		NotificationCenter.postNotification("kt.test");
		// "list" is shown on open, "detail" on push, and "list" again once it is back on top; only
		// "list" hears the post because "detail" is already detached.
		assertEquals("[show list, show detail, show list, list heard kt.test]", events.toString());

		window.onBackPressed();
		// The window's closing is asserted only after idling the main looper, so work the back
		// press queued on it has run.
		ShadowLooper.idleMainLooper();
		assertTrue(list.isDetached());
		assertFalse(window.isShowing());
		assertNull(SettingsManager.getRootView());
	}

	@Test
	public void aReleasedPageIsToldNothingOfTheRequestsItSent() throws Exception {
		LoginManager.setCurrentUser(register("ann"));
		final String bob = register("bob").userId;
		Page page = new Page("profile");
		PageWindow.open(activity, page);
		// Loading is switched on so that releasing the page can be checked to clear it.
		page.showLoading();
		page.trackRequest(FriendApi.sendFriendInvitation(bob, new Result() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object failure) {
				events.add("answered");
			}
		}));
		page.onBackPressed(activity);
		assertFalse(page.isLoading());
		// The server row proves the invitation was sent even though its page is gone.
		waitFor(new Condition() {
			public boolean holds() {
				return server.store.find("friend_requests", "to_id", bob) != null;
			}
		});
		// This gives the response time to arrive and idles the looper to deliver it, yet
		// "answered" must still be absent.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals("[show profile]", events.toString());
	}
}
