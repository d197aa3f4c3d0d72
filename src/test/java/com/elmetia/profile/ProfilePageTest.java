/*
 * Drives ProfilePage in a Robolectric activity against the test server. Each test seeds tables
 * through server.store and the account and friend APIs, then opens the page either for the
 * logged-in user through KTCommunity.openProfile or for another user through openProfileOf. It
 * waits on the looper for the asynchronous loads before reading any view. Small helpers read a
 * view's text or visibility, and openList opens a list page from an entry and flattens its rows
 * into one string, so a whole list is compared in a single assertion.
 */
package com.elmetia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.CoreFlags;
import com.elmetia.core.NewMessageStatus;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.PageTest;
import com.elmetia.core.ui.PageWindow;
import com.elmetia.friends.api.FriendApi;
import com.elmetia.friends.ui.FriendListPage;
import com.elmetia.login.LoginManager;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTCommunity;
import com.elmetia.res.R;
import com.elmetia.topicdetail.LoginController;
import com.lanvotec.notification.NotificationCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest extends PageTest {

	/**
	 * The page gets a bare UserModel holding only the id under the "model" parameter, is opened in
	 * the activity's PageWindow, and is returned once waitForPage finds it shown.
	 */
	private ProfilePage openProfileOf(String userId) throws Exception {
		UserModel user = new UserModel();
		user.userId = userId;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("model", user);
		PageWindow.open(activity, new ProfilePage(activity, new Intent(), params));
		return waitForPage(ProfilePage.class);
	}

	/**
	 * Any view that is not VISIBLE reads as "gone", so a hidden view compares as that word rather
	 * than as its old text; a visible view must be a TextView or the cast fails.
	 */
	private static String text(BasePage page, int id) {
		View view = page.getRootView().findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "gone";
	}

	private static int shown(BasePage page, int id) {
		return page.getRootView().findViewById(id).getVisibility();
	}

	/** Clicks the view, waits for the page it opens, and answers the texts of that page's rows. */
	private <T extends ListPage> String openList(BasePage from, int id, Class<T> type) throws Exception {
		from.getRootView().findViewById(id).performClick();
		ListView list = (ListView) waitForPage(type).getRootView().findViewById(R.id.kt_page_list);
		StringBuilder rows = new StringBuilder();
		// The null check makes a page whose adapter was never set read as "". Each row is built
		// with getView, and whichever of the four label ids it holds are joined in that fixed
		// order, each preceded by a comma. For example, a topic row with title "ann", content
		// "hello" and count "1 replies" becomes "ann,hello,1 replies;".
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String texts = "";
			for (int label : new int[] {R.id.itemTitle, R.id.itemContent, R.id.itemCount, R.id.textRowLabel}) {
				texts += row.findViewById(label) == null ? "" : "," + ((TextView) row.findViewById(label)).getText();
			}
			// substring(1) drops the leading comma, so every row must hold at least one of the
			// four labels; an empty string here would throw.
			rows.append(texts.substring(1)).append(';');
		}
		return rows.toString();
	}

	/**
	 * Builds row 0 of the top page's list with no parent and clicks it, so the list must have at
	 * least one row.
	 */
	private void tapFirstRow() {
		((ListView) top().getRootView().findViewById(R.id.kt_page_list)).getAdapter().getView(0, null, null).performClick();
	}

	/**
	 * The red dot is looked up inside the given entry, so each entry's dot is read on its own.
	 */
	private static int dot(BasePage page, int entry) {
		return page.getRootView().findViewById(entry).findViewById(R.id.lanvotec_info_red_dot).getVisibility();
	}

	/**
	 * The button label changes only after a server round trip, so this polls; a hidden button
	 * reads "gone" and never matches.
	 */
	private void waitForFriendButton(final BasePage page, final String label) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return label.equals(text(page, R.id.lanvotec_profile_friendbutton));
			}
		});
	}

	@Test
	public void ownProfileShowsGamesCountsAvatarAndRedDotsAndOpensItsEntries() throws Exception {
		UserModel ann = register("ann");
		String bob = register("bob").userId;
		LoginManager.setCurrentUser(ann);
		// A 3-pixel-wide image lets the wait below recognise the uploaded avatar by its width.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		Result r = new Result();
		AccountApi.modifyProfile(ann, null, png.toByteArray(), r);
		r.ok();
		// ann ends up with one game, one own topic (7) with one reply from bob, a favourite on
		// bob's topic (8) and one like from bob, which is what the counts "Topics(1) Likes(1)
		// Favorites(1)" reflect.
		server.store.insert("user_games", new JSONObject().put("user_id", ann.userId).put("url", "https://example.com/g"));
		server.store.insert("topics", new JSONObject().put("topic_id", 7).put("user_id", ann.userId).put("content", "hello"));
		server.store.insert("topics", new JSONObject().put("topic_id", 8).put("user_id", bob).put("content", "hi"));
		server.store.insert("replies", new JSONObject().put("reply_id", 9).put("topic_id", 7).put("user_id", bob));
		server.store.insert("favorites", new JSONObject().put("topic_id", 8).put("user_id", ann.userId));
		server.store.insert("likes", new JSONObject().put("user_id", ann.userId).put("liker_id", bob));
		// The invitation has to come from dan, so dan is made current; ann then logs in by
		// nickname and becomes current with the user the server returned.
		LoginManager.setCurrentUser(register("dan"));
		FriendApi.sendFriendInvitation(ann.userId, r = new Result());
		r.ok();
		AccountApi.loginByNickname("ann", "pw-ann", r = new Result());
		LoginManager.setCurrentUser(r.<UserModel>ok());

		KTCommunity.openProfile(activity);
		final ProfilePage profile = waitForPage(ProfilePage.class);
		// Games and the avatar load asynchronously; the page counts as ready once the games row
		// holds one child and the avatar bitmap is 3 pixels wide.
		waitFor(new Condition() {
			public boolean holds() {
				Bitmap avatar = ((BitmapDrawable) ((ImageView) profile.getRootView().findViewById(R.id.lanvotec_profile_icon_avatar)).getDrawable()).getBitmap();
				return ((ViewGroup) ((ViewGroup) profile.getRootView().findViewById(R.id.lanvotec_profile_games_userplay)).getChildAt(0)).getChildCount() == 1
						&& avatar != null && avatar.getWidth() == 3;
			}
		});
		assertEquals("ann", text(profile, R.id.lanvotec_profile_user_nickname));
		assertEquals("Topics(1) Likes(1) Favorites(1)", text(profile, R.id.lanvotec_profile_topics_text) + " "
				+ text(profile, R.id.lanvotec_profile_like_text) + " " + text(profile, R.id.lanvotec_profile_favorites_text));
		assertEquals("Games played by Me", text(profile, R.id.lanvotec_profile_games_hint));
		// With status 8 the test expects the dot on the sendmessage entry and none on the likes
		// entry.
		NewMessageStatus.setStatus(8);
		assertEquals(View.VISIBLE, dot(profile, R.id.lanvotec_profile_button_sendmessage));
		assertEquals(View.GONE, dot(profile, R.id.lanvotec_profile_my_like));

		// Each list is closed with back before the next is opened, so the profile is again the
		// page beneath.
		assertEquals("ann,hello,1 replies;", openList(profile, R.id.lanvotec_profile_button_sendmessage, UserTopicsPage.class));
		top().onBackPressed(activity);
		assertEquals("bob,hi,0 replies;", openList(profile, R.id.lanvotec_profile_button_favorites, UserFavoritesPage.class));
		top().onBackPressed(activity);
		assertEquals("dan;", openList(profile, R.id.lanvotec_profile_newfriend_msg_panel, NewFriendsPage.class));
		// Tapping dan's row answers the invitation; reopening the page from its own title then
		// lists nothing, and the friends table holds two rows. Two backs return to the profile.
		tapFirstRow();
		assertEquals("", openList(top(), R.id.kt_topbar_title, NewFriendsPage.class));
		assertEquals(2, server.store.table("friends").size());
		top().onBackPressed(activity);
		top().onBackPressed(activity);
		assertEquals("bob;", openList(profile, R.id.lanvotec_profile_my_like, UserLikesPage.class));
		// Tapping bob's row in the likes list opens bob's profile.
		tapFirstRow();
		assertEquals("bob", text(waitForPage(ProfilePage.class), R.id.lanvotec_profile_user_nickname));
	}

	@Test
	public void anotherUsersFriendButtonAsksForALoginThenInvitesAndDeletes() throws Exception {
		UserModel ann = register("ann");
		UserModel bob = register("bob");
		// No one is logged in, so the first press of the friend button opens LoginController;
		// after the login the profile is shown again, and a second press sends the invitation.
		ProfilePage profile = openProfileOf(bob.userId);
		waitForFriendButton(profile, "Add friend");
		profile.getRootView().findViewById(R.id.lanvotec_profile_friendbutton).performClick();
		logIn(waitForPage(LoginController.class).getRootView(), "ann", "pw-ann");
		waitForPage(ProfilePage.class).getRootView().findViewById(R.id.lanvotec_profile_friendbutton).performClick();
		waitForFriendButton(profile, "Invitation sent");
		assertNotNull(server.store.find("friend_requests", "from_id", ann.userId));

		// bob accepts while current, then ann is restored. The "kt.loginstatus.changed"
		// notification makes the page reload its friend state, so the button becomes "Delete
		// friend" and the new-friend panel shows.
		LoginManager.setCurrentUser(bob);
		Result r = new Result();
		FriendApi.acceptFriend(ann.userId, r);
		r.ok();
		LoginManager.setCurrentUser(ann);
		NotificationCenter.postNotification("kt.loginstatus.changed");
		waitForFriendButton(profile, "Delete friend");
		assertEquals(View.VISIBLE, shown(profile, R.id.lanvotec_profile_newfriend_msg_panel));
		profile.getRootView().findViewById(R.id.lanvotec_profile_friendbutton).performClick();
		// Deleting asks for confirmation; pressing the latest alert's positive button confirms it,
		// and the friends table empties.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForFriendButton(profile, "Add friend");
		assertTrue(server.store.table("friends").isEmpty());
	}

	@Test
	public void friendsOffAndTopicsOffHideTheirViews() throws Exception {
		LoginManager.setCurrentUser(register("ann"));
		String bob = register("bob").userId;
		// The flags are static and are set before any page opens. With both off, the other user's
		// friend button and its messages, topics and likes entries are GONE, and on the own
		// profile so is favorites.
		CoreFlags.friendsEnabled = false;
		CoreFlags.topicsEnabled = false;
		ProfilePage other = openProfileOf(bob);
		for (int id : new int[] {R.id.lanvotec_profile_friendbutton, R.id.lanvotec_profile_my_messages,
				R.id.lanvotec_profile_button_sendmessage, R.id.lanvotec_profile_my_like}) {
			assertEquals(View.GONE, shown(other, id));
		}
		KTCommunity.openProfile(activity);
		assertEquals(View.GONE, shown(waitForPage(ProfilePage.class), R.id.lanvotec_profile_button_favorites));
	}

	@Test
	public void aFailedRequestShowsTheErrorAndEndsTheLoading() throws Exception {
		LoginManager.setCurrentUser(register("ann"));
		// With the server stopped, every request fails. The page still opens, toasts the network
		// error and keeps its title "Me", and the friend list opened from it shows no rows, with
		// its empty view hidden too.
		server.stop();
		KTCommunity.openProfile(activity);
		ProfilePage profile = waitForPage(ProfilePage.class);
		assertEquals(activity.getString(R.string.elmetia_error_network), ShadowToast.getTextOfLatestToast());
		assertEquals("Me", text(profile, R.id.kt_topbar_title));
		assertEquals("", openList(profile, R.id.lanvotec_profile_my_messages, FriendListPage.class));
		assertEquals(View.GONE, shown(top(), R.id.kt_page_empty));
	}
}
