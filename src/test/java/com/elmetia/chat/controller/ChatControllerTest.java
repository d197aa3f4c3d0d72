/*
 * Exercises the chat page and the group chat window through real views against the chat service
 * and the test server: history with time marks, paging, emoji input, row and partner menus,
 * resend, voice talk and playback, and pictures from the gallery and the camera. Each test creates
 * two fresh accounts with unique ids in the server store, and the chat starts logged in as pal.
 * Messages are written by logging the chat in as the sender, and openChat then logs in as me and
 * opens the page, so anything that was waiting is delivered while the page is open. The root field
 * points at whichever page or window the test opened, and the view helpers search under it.
 */
package com.elmetia.chat.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.chat.KTChat;
import com.elmetia.chat.KTChatGroup;
import com.elmetia.chat.KTChatGroupManager;
import com.elmetia.chat.KTChatHelper;
import com.elmetia.chat.KTChatMedia;
import com.elmetia.chat.KTChatMessage;
import com.elmetia.chat.KTChatTarget;
import com.elmetia.chat.KTChatUser;
import com.elmetia.core.ListItem;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.PageTest;
import com.elmetia.core.ui.PageWindow;
import com.elmetia.core.ui.SettingsManager;
import com.elmetia.login.LoginManager;
import com.elmetia.model.MessageData;
import com.elmetia.model.UserModel;
import com.elmetia.profile.ProfilePage;
import com.elmetia.res.R;
import com.elmetia.tools.GroupChatTools;
import com.elmetia.topicdetail.LoginController;
import com.elmetia.widget.ChatVolumeView;
import com.elmetia.widget.menu.ItemDialog;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.chat.taldelor.TaldelorDataConverter;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/** The chat page against the stand-in chat service and server: one-to-one, voice, pictures, group chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatControllerTest extends PageTest {
	/**
	 * Both accounts are recreated before each test, and root is set by openChat or from
	 * KTChatGroupManager.rootView.
	 */
	private UserModel me;
	private UserModel pal;
	private View root;

	@Before
	public void startChat() throws Exception {
		me = account("me");
		pal = account("pal");
		KTChat.init(activity);
		idle();
		KTChat.login(activity, pal.userId, "pw");
		idle();
	}

	@After
	public void closeGroup() {
		// The group window and the static talking flag outlive a page, so both are reset after
		// each test.
		KTChatGroupManager.close();
		ChatController.isTalking = false;
	}

	/** A user with an id of their own: the chat service outlives a test. */
	private UserModel account(String name) throws Exception {
		UserModel user = new UserModel();
		// nanoTime gives each account an id of its own, since the chat service keeps users across
		// tests.
		user.userId = name + System.nanoTime();
		user.token = "token-" + user.userId;
		// The user and token go into the server's users table, so server calls made by the page
		// can match them.
		server.store.insert("users", new JSONObject().put("user_id", user.userId).put("token", user.token));
		return user;
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static KTChatUser user(UserModel model) {
		KTChatUser user = new KTChatUser();
		user.userId = model.userId;
		return user;
	}

	/** Logs the chat in as from and sends a message (a text, or with the file) to to. */
	private void say(UserModel from, KTChatTarget to, String text, int type, File file) {
		// Logs in as the sender with no logout first; later calls act as that user until the next
		// login.
		KTChat.login(activity, from.userId, "pw");
		KTChatMessage m = new KTChatMessage();
		m.receiver = to;
		m.text = text;
		m.type = type;
		if (file != null) {
			m.media = new KTChatMedia();
			m.media.path = file.getPath();
		}
		KTChat.sendMessage(activity, m);
		idle();
	}

	private void palSays(String text) {
		// Type 3 is the type these tests use for text messages.
		say(pal, user(me), text, 3, null);
	}

	/** Logs the chat in as me (what waited for me arrives once the page is open) and opens the chat with pal. */
	private ChatController openChat() {
		// Logs out first so that me's queued messages arrive once the page is listening, not
		// before it opens.
		KTChat.logout(activity);
		idle();
		KTChat.login(activity, me.userId, "pw");
		LoginManager.setCurrentUser(me);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// chatType 1 together with a KTChatUser target opens a one-to-one chat.
		params.put("chatType", 1);
		params.put("target", user(pal));
		ChatController page = new ChatController(activity, null, params);
		PageWindow.open(activity, page);
		idle();
		root = page.getRootView();
		return page;
	}

	private View view(int id) {
		return root.findViewById(id);
	}

	private ListView list() {
		return (ListView) view(R.id.kt_messageList);
	}

	private int count() {
		TopicListAdapter rows = TopicListAdapter.fromListView(list());
		// Without an adapter the list counts as empty.
		return rows == null ? 0 : rows.getCount();
	}

	private MessageData row(int i) {
		return (MessageData) ((ListItem) list().getAdapter().getItem(i)).getData();
	}

	private KTChatMessage message(int i) {
		return row(i).getMessage();
	}

	/** The view of the id in the row's view (the list laid out). */
	private View rowView(int i, int id) {
		// The list is laid out at 480 by 800 before a row view is looked up.
		list().layout(0, 0, 480, 800);
		return ErrorHandler.getItemView(list(), (ListItem) list().getAdapter().getItem(i)).findViewById(id);
	}

	private String texts() {
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < count(); i++) {
			// The "@" suffix marks rows that display a time header.
			texts.add(message(i).text + (row(i).showTime ? "@" : ""));
		}
		return texts.toString();
	}

	private static ItemDialog menu() {
		idle();
		return (ItemDialog) ShadowDialog.getLatestDialog();
	}

	private static void pick(int position) {
		// Clicks the item at this position in the latest dialog, a menu, and idles so the chosen
		// action runs.
		menu().getListView().performItemClick(null, position, position);
		idle();
	}

	private static void touch(View v, int action, float x) {
		// Touch events are made at y 5 with the given x; moving to a negative x goes outside the
		// button.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
		idle();
	}

	/** Holds the talk button over a second (real and looper time), moved to x: the volume view's mode meanwhile. */
	private int talk(float x) throws Exception {
		// Holds the button for 1.1 s of real time and 1.5 s of looper time, so the press is long
		// enough by either clock.
		View button = view(R.id.kt_chat_bottombar_talk);
		View bar = SettingsManager.getRootView().findViewById(R.id.kt_topbar);
		touch(button, MotionEvent.ACTION_DOWN, 5);
		touch(button, MotionEvent.ACTION_MOVE, x);
		// The mode is -1 when the top bar is hidden, otherwise the volume view's mode while the
		// finger is held.
		int mode = bar.getVisibility() == View.VISIBLE ? ((ChatVolumeView) bar.findViewById(R.id.kt_chat_volume_view)).getMode() : -1;
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		touch(button, MotionEvent.ACTION_UP, x);
		return mode;
	}

	private File file(String name) throws Exception {
		File f = new File(activity.getCacheDir(), name);
		// Creates an empty file, or truncates one that exists.
		new FileOutputStream(f).close();
		return f;
	}

	private static String title(ChatController page) {
		return ((TextView) page.getToolbar().findViewById(R.id.kt_topbar_title)).getText().toString();
	}

	/** Taps the top bar's "more" button: the partner menu. */
	private static ItemDialog partnerMenu(ChatController page) {
		// Clicks every touchable ImageView in the toolbar, which the callers use to open the
		// partner menu.
		for (View v : page.getToolbar().getTouchables()) {
			if (v instanceof ImageView) {
				v.performClick();
			}
		}
		return menu();
	}

	@Test
	public void oneToOneChatShowsHistoryWithTimesReceivesAndSends() {
		palSays("a");
		palSays("b");
		palSays("c");
		KTChat.login(activity, me.userId, "pw");
		idle();
		List<TaldelorMessage> records = TaldelorAPI.getInstance().getLocalMessages(
				TaldelorDataConverter.toTaldelorUser(user(pal)), true, false);
		for (int i = 0; i < 3; i++) {
			// Backdates the first three records to 20, 3 and 2 minutes ago; d comes now. a opens
			// the list and b follows 17 minutes later, so both get times, while c (1 minute after
			// b) and d (2 minutes after c) do not.
			records.get(i).time = System.currentTimeMillis() - new int[] {20, 3, 2}[i] * 60000L;
		}
		palSays("d");
		openChat();
		assertEquals("d came while open; times after five minutes", "[a@, b@, c, d]", texts());

		EditText input = (EditText) view(R.id.kt_chat_bottombar_input_text);
		input.setText("hello");
		view(R.id.kt_chat_bottombar_send_text).performClick();
		// The new row shows progress until the send completes on idle.
		assertEquals(View.VISIBLE, rowView(4, R.id.kt_chatitem_progress).getVisibility());
		idle();
		assertEquals(View.GONE, rowView(4, R.id.kt_chatitem_progress).getVisibility());
		input.setText(new String(new char[600]).replace('\0', 'x'));
		view(R.id.kt_chat_bottombar_send_text).performClick();
		// A 600-character input is cut to 500 before sending.
		assertEquals(500, message(5).text.length());
	}

	@Test
	public void pullingLoadsOlderMessages() {
		for (int i = 0; i < 12; i++) {
			palSays("m" + i);
		}
		KTChat.login(activity, me.userId, "pw");
		idle();
		ChatController page = openChat();
		// Opening shows the newest 10 of 12, so m2 is first; a refresh loads the two older ones.
		assertEquals("m2", message(0).text);
		page.onRefresh();
		idle();
		assertEquals(12, count());
		assertEquals("m0", message(0).text);
	}

	@Test
	public void emojiPanelPagesInsertAndDeleteEmoji() {
		openChat();
		view(R.id.kt_chat_bottombar_voice).performClick();
		ViewPager pager = (ViewPager) view(R.id.kt_emoji_pager);
		// Two pages of 15 emoji, plus a blank page at each end, give 4 pages, while the indicator
		// shows 2 dots.
		assertEquals("two pages of 15 between blank ends", 4, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) view(R.id.kt_emoji_pager_indicator)).getChildCount());
		pager.setCurrentItem(2);
		idle();
		GridView grid = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Finds the grid whose first item is "sleepy", the page that setCurrentItem(2) brought
			// in.
			if (page instanceof GridView && "sleepy".equals(((GridView) page).getAdapter().getItem(0))) {
				grid = (GridView) page;
			}
		}
		EditText input = (EditText) view(R.id.kt_chat_bottombar_input_text);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		assertEquals("\u263a\ud83d\ude2a", input.getText().toString());
		// Position 15 deletes: the first press removes the whole two-char emoji, the second leaves
		// the input empty.
		grid.performItemClick(null, 15, 15);
		assertEquals("a two-char emoji goes at once", "\u263a", input.getText().toString());
		grid.performItemClick(null, 15, 15);
		assertEquals("", input.getText().toString());
	}

	@Test
	public void messageMenuCopiesAndDeletes() {
		palSays("hi");
		palSays("there");
		openChat();
		rowView(0, R.id.kt_chatitem_text).performLongClick();
		// In the long-press menu, item 0 copies the text to the clipboard and item 1 deletes the
		// message.
		pick(0);
		assertEquals("hi", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		rowView(0, R.id.kt_chatitem_text).performLongClick();
		pick(1);
		assertEquals("[there]", texts());
		// The deletion also reaches the local store, where one of the two messages is left.
		assertEquals(1, TaldelorAPI.getInstance().getLocalMessages(
				TaldelorDataConverter.toTaldelorUser(user(pal)), false, false).size());
	}

	@Test
	public void partnerMenuOpensTheProfileAndBlocksAfterConfirming() {
		ChatController page = openChat();
		partnerMenu(page);
		// In the partner menu, item 0 opens the profile and item 1 asks to block, which only
		// happens after the dialog is confirmed.
		pick(0);
		assertTrue(top() instanceof ProfilePage);
		top().onBackPressed(activity);
		partnerMenu(page);
		pick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(pal.userId + " (blocked)", title(page));

		page.onBackPressed(activity);
		page = openChat();
		assertEquals("a blocked user", pal.userId + " (blocked)", title(page));
		// Once pal is blocked, the block item is gone, so the menu has a single item.
		assertEquals("cannot be blocked again", 1, partnerMenu(page).getListView().getCount());
	}

	@Test
	public void aFailedMessageCanBeResentOrDeleted() {
		KTChat.login(activity, pal.userId, "pw");
		KTChat.blockUser(activity, user(me));
		idle();
		openChat();
		((EditText) view(R.id.kt_chat_bottombar_input_text)).setText("let me in");
		view(R.id.kt_chat_bottombar_send_text).performClick();
		idle();
		assertEquals(5, message(0).status);
		rowView(0, R.id.kt_chatitem_fail).performClick();
		pick(0);
		// Resending replaces the failed row instead of adding one, and the resend fails again with
		// status 5.
		assertEquals("resent in its place, failed again", "[let me in@]", texts());
		assertEquals(5, message(0).status);
		rowView(0, R.id.kt_chatitem_fail).performClick();
		// Item 1 of the failure menu deletes the message, which leaves the list empty.
		pick(1);
		assertEquals(0, count());
	}

	@Test
	public void holdingTheTalkButtonSendsVoiceThatPlaysOnTap() throws Exception {
		final KTChatMessage[] voice = new KTChatMessage[1];
		Observer talks = new Observer() {
			@Override
			public void update(Observable o, Object n) {
				voice[0] = (KTChatMessage) ((Notification) n).object;
			}
		};
		NotificationCenter.addObserver(talks, "kt.chat.talk.stopped");
		TaldelorAPI.microphoneLevel = 40;
		// Pal records a 1500 ms talk addressed to me; the observer catches the message, which is
		// then sent like any other.
		KTChat.startTalk(activity, user(me), 0, false, 60000);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		KTChat.stopTalk(activity);
		idle();
		NotificationCenter.removeObserver(talks);
		KTChat.sendMessage(activity, voice[0]);
		idle();
		openChat();
		NotificationCenter.addObserver(observer, "kt.chat.message.play.started");
		// An unheard voice message shows the unread dot.
		assertEquals(View.VISIBLE, rowView(0, R.id.kt_chatitem_unread).getVisibility());

		view(R.id.kt_chat_bottombar_voice_replace).performClick();
		// Mode 0 while holding over the button means the volume is showing; after release the top
		// bar is hidden again.
		assertEquals("the talk bar shows the volume", 0, talk(5));
		idle();
		assertEquals(View.GONE, SettingsManager.getRootView().findViewById(R.id.kt_topbar).getVisibility());
		assertEquals(1, message(1).type);
		// My voice message is row 1, as type 1 with status 4.
		assertEquals(4, message(1).status);

		rowView(0, R.id.kt_chatitem_voice).performClick();
		idle();
		// Tapping downloads pal's voice and plays it, and its message id is recorded among the
		// heard audio ids.
		assertTrue("downloaded and played", KTChatHelper.getReadedAudioIDs().has(message(0).messageId));
		Thread.sleep(450);
		// Starting a second message stops the first, whose icon loses its color filter and whose
		// unread dot is hidden.
		rowView(1, R.id.kt_chatitem_voice).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return posted.size() == 2;
			}
		});
		assertNull("the first stopped", ((ImageView) rowView(0, R.id.kt_chatitem_voice_icon)).getColorFilter());
		assertEquals("and is marked heard", View.GONE, rowView(0, R.id.kt_chatitem_unread).getVisibility());
		assertNotNull(((ImageView) rowView(1, R.id.kt_chatitem_voice_icon)).getColorFilter());
		// Three seconds of looper time go past the second message's length, so its playback ends
		// and its filter is cleared.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(((ImageView) rowView(1, R.id.kt_chatitem_voice_icon)).getColorFilter());
	}

	@Test
	public void aShortPressOrAReleaseOutsideSendsNothing() throws Exception {
		openChat();
		view(R.id.kt_chat_bottombar_voice_replace).performClick();
		TextView button = (TextView) view(R.id.kt_chat_bottombar_talk);
		final View bar = SettingsManager.getRootView().findViewById(R.id.kt_topbar);
		touch(button, MotionEvent.ACTION_DOWN, 5);
		touch(button, MotionEvent.ACTION_UP, 5);
		// A press released at once is too short: mode 2, and the bar hides after a while.
		assertEquals("too short", 2, ((ChatVolumeView) bar.findViewById(R.id.kt_chat_volume_view)).getMode());
		waitFor(new Condition() {
			public boolean holds() {
				return bar.getVisibility() == View.GONE;
			}
		});
		// Moving to x -500 before release gives mode 1, and the release then cancels without
		// sending; the button gets its label back.
		assertEquals("release to cancel", 1, talk(-500));
		idle();
		assertEquals(activity.getString(R.string.kt_hold_to_talk), button.getText().toString());
		assertEquals(0, count());
	}

	@Test
	public void picturesFromTheGalleryAndCameraAreSentAndShownOnTap() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		say(pal, user(me), null, 2, file("pal.png"));
		openChat();
		view(R.id.kt_chat_bottombar_keyboard).performClick();
		view(R.id.kt_chat_bottombar_gallery).performClick();
		// GetPhotoActivity finishes once it has the picked picture, and the page sends it until
		// status 4.
		assertTrue(returnPhoto(Uri.fromFile(file("mine.png"))).isFinishing());
		waitFor(new Condition() {
			public boolean holds() {
				return count() == 2 && message(1).status == 4;
			}
		});
		assertTrue(new File(message(1).media.path).isFile());

		rowView(1, R.id.kt_chatitem_image).performClick();
		assertEquals("ImagePage", top().getClass().getSimpleName());
		top().onBackPressed(activity);
		// Pal's picture has to be downloaded first and is then shown in the image page.
		rowView(0, R.id.kt_chatitem_image).performClick();
		idle();
		assertEquals("downloaded, then shown", "ImagePage", top().getClass().getSimpleName());
		top().onBackPressed(activity);

		view(R.id.kt_chat_bottombar_photo).performClick();
		// A null uri means the camera: its output is served from camera.png.
		returnPhoto(null);
		waitFor(new Condition() {
			public boolean holds() {
				return count() == 3 && message(2).status == 4;
			}
		});

		view(R.id.kt_chat_bottombar_photo).performClick();
		Activity photo = Robolectric.buildActivity(GetPhotoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		Intent asked = shadowOf(photo).getNextStartedActivityForResult().intent;
		shadowOf(photo).receiveResult(asked, Activity.RESULT_CANCELED, null);
		// A cancelled camera deletes the output uri it had reserved, and nothing is sent, so the
		// count stays 3.
		assertEquals(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(photo.getContentResolver()).getDeletedUris().get(0));
		assertEquals(3, count());
	}

	/** Runs the GetPhotoActivity the page started, answering with the picture (null: the camera's). */
	private Activity returnPhoto(Uri uri) throws Exception {
		// Builds the activity from the intent the page last started, then answers the request that
		// activity made for a result.
		Activity photo = Robolectric.buildActivity(GetPhotoActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ShadowActivity shadow = shadowOf(photo);
		Intent asked = shadow.getNextStartedActivityForResult().intent;
		if (uri == null) {
			// The camera writes to the EXTRA_OUTPUT uri, so that uri is made to read from a file.
			shadowOf(photo.getContentResolver()).registerInputStream(
					(Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new FileInputStream(file("camera.png")));
		}
		shadow.receiveResult(asked, Activity.RESULT_OK, uri == null ? null : new Intent().setData(uri));
		return photo;
	}

	@Test
	public void groupChatByGameCodeShowsItsMessagesAndClosesOnTwoBacks() throws Exception {
		KTChat.login(activity, me.userId, "pw");
		TaldelorAPI.getInstance().createGroup(new TaldelorGroup(0), null);
		idle();
		List<TaldelorGroup> groups = TaldelorAPI.getInstance().getLocalGroupSearchList();
		KTChatGroup group = new KTChatGroup();
		// Takes the last group in the local search list, the one just created, and stores its id
		// in encrypted form.
		group.id = TaldelorDataConverter.encrypt(String.valueOf(groups.get(groups.size() - 1).groupID));
		say(me, group, "gg", 3, null);
		// The chat_groups row maps the game code to the group key, which is how
		// KTChatGroupManager.open finds the group.
		server.store.insert("chat_groups", new JSONObject().put("game_code", "g-" + me.userId).put("group_key", group.id));
		LoginManager.setCurrentUser(me);
		KTChatGroupManager.open(activity, "g-" + me.userId);
		root = KTChatGroupManager.rootView;
		waitFor(new Condition() {
			public boolean holds() {
				return view(R.id.kt_chat_root).getVisibility() == View.VISIBLE && count() == 1;
			}
		});
		assertEquals("[gg@]", texts());

		ShadowDialog.getLatestDialog().onBackPressed();
		// The first back only shows a toast and keeps the window; the second closes it and clears
		// rootView.
		assertEquals(activity.getString(R.string.kt_press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertNotNull(KTChatGroupManager.rootView);
		ShadowDialog.getLatestDialog().onBackPressed();
		assertNull(KTChatGroupManager.rootView);
	}

	@Test
	public void groupChatWithoutLoginOrGroupShowsThePlaceholder() throws Exception {
		// With no current user, the window shows the placeholder hint and hides the chat.
		KTChatGroupManager.open(activity, "no-group");
		root = KTChatGroupManager.rootView;
		assertEquals(activity.getString(R.string.kt_chat_placeholder_hint),
				((TextView) view(R.id.kt_placeholder_hint)).getText().toString());
		assertEquals(View.GONE, view(R.id.kt_chat_root).getVisibility());

		LoginManager.setCurrentUser(me);
		KTChatGroupManager.open(activity, "no-group");
		root = KTChatGroupManager.rootView;
		final TextView hint = (TextView) view(R.id.kt_placeholder_hint);
		// Logged in, a game code without a group still gives the placeholder, whose hint text is
		// filled in later.
		waitFor(new Condition() {
			public boolean holds() {
				return hint.getText().length() > 0;
			}
		});
		assertEquals(View.VISIBLE, view(R.id.kt_placeholder).getVisibility());
	}

	@Test
	public void closingKeepsGroupChatOffWhenTheHostTurnedItOff() {
		// Closing while group chat is disabled makes the next open do nothing, even though it is
		// enabled again right after.
		GroupChatTools.setEnabled(false);
		KTChatGroupManager.close();
		KTChatGroupManager.open(activity, "no-group");
		GroupChatTools.setEnabled(true);
		assertNull(KTChatGroupManager.rootView);
	}

	@Test
	public void chatLogoutOpensTheLoginPage() {
		openChat();
		KTChat.logout(activity);
		// A chat logout puts the login page on top.
		idle();
		assertTrue(top() instanceof LoginController);
	}
}
