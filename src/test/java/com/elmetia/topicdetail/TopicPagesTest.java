/*
 * Drives the topic list, category, sticky-topic and topic pages through the KTCommunity entry
 * points under Robolectric. Each test seeds rows into server.store, opens a page, and then reads
 * what the page shows. Loads answer on other threads, so expect and waitFor poll while idling the
 * main looper. seed installs a default CookieHandler that can hold one request: setting held to a
 * path suffix makes the next matching request block until released gets a permit, which fixes the
 * order in which a topic's two first loads answer. unhold removes the handler and adds a permit,
 * so a request still blocked does not outlive the test.
 */
package com.elmetia.topicdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.ListItem;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.PageTest;
import com.elmetia.core.ui.PageWindow;
import com.elmetia.login.LoginManager;
import com.elmetia.model.AnalyticsConfig;
import com.elmetia.model.AnnouncementModel;
import com.elmetia.model.Reply;
import com.elmetia.model.Topic;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTCommunity;
import com.elmetia.res.R;
import com.elmetia.share.SnsShareHelperTest;
import com.elmetia.widget.PullRefreshView;
import com.elmetia.widget.menu.ItemDialog;
import com.lanvotec.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.ShareSDK;

/** The topic list and a topic's page as a player opens them from the SDK, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TopicPagesTest extends PageTest {
	/**
	 * Registered in seed and the author of most seeded rows; a test logs this user in only by
	 * calling LoginManager.setCurrentUser.
	 */
	private UserModel ann;
	/** While set, the next request to a path ending so waits (in the JDK's cookie lookup) for a permit of released. */
	private volatile String held;
	/**
	 * Starts with no permits, so a held request blocks until settle, a test or unhold releases
	 * one.
	 */
	private final Semaphore released = new Semaphore(0);

	@Before
	public void seed() throws Exception {
		// Called before each request with that request's URI, which gives a hook to stall one
		// chosen request on its own thread.
		CookieHandler.setDefault(new CookieHandler() {
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
				// Reads the volatile field once, so the suffix check and the clearing below use
				// the same value.
				String path = held;
				// held is cleared before blocking, so only one request waits; later requests to
				// the same path pass straight through.
				if (path != null && uri.getPath().endsWith(path)) {
					held = null;
					// Does not give up on interrupt, so the request goes only when a permit is
					// released.
					released.acquireUninterruptibly();
				}
				// Always answers with no cookies; the handler only delays requests.
				return new HashMap<String, List<String>>();
			}

			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
		// The category list is static and outlives a test, so it is emptied here; otherwise
		// listCategoriesAndLoginButton's wait for two categories could pass on an earlier test's
		// entries.
		AnalyticsConfig.categories.clear();
		ann = register("ann");
		server.store.insert("categories", new JSONObject().put("category_id", 1).put("name", "News"));
		server.store.insert("categories", new JSONObject().put("category_id", 2).put("name", "Help"));
	}

	@After
	public void unhold() {
		// Removing the handler stops any later request of this JVM from being held.
		CookieHandler.setDefault(null);
		// One permit frees a request that a test held but never released; it is harmless if none
		// is waiting.
		released.release();
	}

	/**
	 * Hands back what insert returns, and tests add stick or reward to that object after inserting
	 * it.
	 */
	private JSONObject topic(int id, int category, UserModel author) throws Exception {
		return server.store.insert("topics", new JSONObject().put("topic_id", id).put("category_id", category)
				.put("user_id", author.userId).put("title", "T" + id).put("content", "c" + id));
	}

	/**
	 * time equals the reply id, so replies sort in the same order as their ids (r1 before r2).
	 */
	private void reply(int id, int topicId, UserModel author, String content) throws Exception {
		server.store.insert("replies", new JSONObject().put("reply_id", id).put("topic_id", topicId)
				.put("user_id", author.userId).put("content", content).put("time", id));
	}

	/**
	 * Any view that is not VISIBLE, INVISIBLE included, reads as "(gone)", so a hidden view can be
	 * told apart from empty text; a visible view must be a TextView.
	 */
	private static String text(View root, int id) {
		View view = root.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(gone)";
	}

	/** What a page shows: read again until as expected (ten seconds at most). */
	abstract static class Probe {
		abstract String value() throws Exception;
	}

	/**
	 * Keeps reading the probe until it matches or ten seconds pass, idling the main looper and
	 * sleeping 5 ms each round so posted results get shown; the final assertEquals reports the
	 * last value read.
	 */
	private static void expect(String expected, Probe probe) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !expected.equals(probe.value()) && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		assertEquals(expected, probe.value());
	}

	/** The rows' titles (a reply's content). */
	private static void expectRows(String expected, final BaseTopicController page) throws Exception {
		// Builds a row string such as "Update, T4, T3" from the adapter's models.
		expect(expected, new Probe() {
			String value() {
				StringBuilder rows = new StringBuilder();
				TopicListAdapter adapter = TopicListAdapter.fromListView(page.listView);
				// Before the list has an adapter this gives "", which is the expected value for an
				// empty page.
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					// A model that is neither a Topic nor a Reply is cast to AnnouncementModel and
					// read by its title.
					Object model = ((ListItem) adapter.getItem(i)).getModel();
					rows.append(i == 0 ? "" : ", ").append(model instanceof Topic ? ((Topic) model).title
							: model instanceof Reply ? ((Reply) model).content : ((AnnouncementModel) model).title);
				}
				return rows.toString();
			}
		});
	}

	private static void expectText(String expected, final View root, final int id) throws Exception {
		expect(expected, new Probe() {
			String value() {
				// An id of 0 reads the latest toast, and root is then ignored; callers pass null
				// for it.
				return id == 0 ? ShadowToast.getTextOfLatestToast() : text(root, id);
			}
		});
	}

	private void expectTop(final BasePage page) throws Exception {
		// Passing null waits until no page is left on top.
		waitFor(new Condition() {
			public boolean holds() {
				return top() == page;
			}
		});
	}

	private static View row(BaseTopicController page, int index) {
		// Asks the adapter for a new row view with no view to reuse, so the row shows the current
		// item and clicks on it reach that item's listeners.
		return TopicListAdapter.fromListView(page.listView).getView(index, null, page.listView);
	}

	/** Drags the page's refresh view down from its top, lets go, and waits until the refresh ended. */
	private static void pull(BasePage page) throws Exception {
		final PullRefreshView view = page.getRefreshLayout();
		// Down at y 0, moves to y 50 and y 400, then up at y 400, one event per millisecond at x
		// 10; the 400-pixel drag is far enough to start a refresh, as the next assert checks.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, i == 0 ? 0 : i == 1 ? 50 : 400, 0));
		}
		assertTrue(view.isRefreshing());
		waitFor(new Condition() {
			public boolean holds() {
				return !view.isRefreshing();
			}
		});
	}

	private static void pick(int index) {
		// Takes the dialog shown last, which must be an ItemDialog, and clicks the row with the
		// given index as both position and id.
		ItemDialog menu = (ItemDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		menu.getListView().performItemClick(null, index, index);
	}

	private static void confirm() {
		// Clicks the positive button of the alert dialog shown last.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listShowsStickTopicsAnnouncementsAndCounts() throws Exception {
		// stick is set on the object insert returned; topics 1 and 2 are the sticky ones.
		topic(1, 1, ann).put("stick", true);
		topic(2, 2, ann).put("stick", true);
		topic(3, 1, ann);
		topic(4, 2, ann);
		// Reply 9 goes on T3, so that row shows one reply.
		reply(9, 3, ann, "hi");
		server.store.insert("announcements", new JSONObject().put("announcement_id", 1).put("title", "Update"));
		// Topic 1 is already marked read, so only topic 2 counts as unread and the count reads 1.
		PreferenceUtils.putString(activity, StickTopicController.READ_IDS_KEY, "1");

		KTCommunity.openTopics(activity);
		TopicListController list = waitForPage(TopicListController.class);
		View root = list.getRootView();
		// The announcement comes first, then the topics that are not sticky, newest first; T1 and
		// T2 appear only on the sticky page.
		expectRows("Update, T4, T3", list);
		// Row 2 is T3, the topic with reply 9.
		assertEquals("1 replies · 0 likes", text(row(list, 2), R.id.itemCount));
		assertEquals("c2 1", text(root, R.id.stick_topic_content) + " " + text(root, R.id.stick_topic_unread_count));
		assertEquals(activity.getString(R.string.all_topics_loaded), text(root, R.id.footer_text));

		((View) root.findViewById(R.id.stick_topic_layout).getParent()).performClick();
		// The parent of the sticky layout was clicked on the line above; it opens the sticky page.
		StickTopicController stick = waitForPage(StickTopicController.class);
		expectRows("T2, T1", stick);
		// Opening the sticky page records both sticky ids as read, so the list hides its unread
		// count.
		assertEquals("1,2", PreferenceUtils.getString(activity, null, StickTopicController.READ_IDS_KEY, null));
		assertEquals("(gone)", text(root, R.id.stick_topic_unread_count));
	}

	@Test
	public void listFooterStatesPagingPullAndFailure() throws Exception {
		KTCommunity.openTopics(activity);
		TopicListController list = waitForPage(TopicListController.class);
		View root = list.getRootView();
		// With no topics the footer reads no_more_topics and the sticky block stays hidden.
		expectText(activity.getString(R.string.no_more_topics), root, R.id.footer_text);
		assertEquals(View.GONE, root.findViewById(R.id.stick_topic_layout).getVisibility());

		for (int i = 1; i <= 17; i++) {
			topic(i, 1, ann);
		}
		pull(list);
		// A page holds fifteen topics, newest first: 17 topics give T17 to T3, then T2 and T1 come
		// on loadMore.
		expectRows("T17, T16, T15, T14, T13, T12, T11, T10, T9, T8, T7, T6, T5, T4, T3", list);
		// The footer is hidden while more topics may follow.
		expectText("(gone)", root, R.id.footer_text);
		list.loadMore();
		expectRows("T17, T16, T15, T14, T13, T12, T11, T10, T9, T8, T7, T6, T5, T4, T3, T2, T1", list);
		expectText(activity.getString(R.string.all_topics_loaded), root, R.id.footer_text);

		// With the server stopped, a refresh reports the network error as a toast, read through
		// expectText with id 0.
		server.stop();
		list.onRefresh();
		expectText(activity.getString(R.string.elmetia_error_network), null, 0);
	}

	@Test
	public void listCategoriesAndLoginButton() throws Exception {
		topic(3, 1, ann);
		topic(4, 2, ann);
		LoginManager.setCurrentUser(ann);
		KTCommunity.openTopics(activity);
		TopicListController list = waitForPage(TopicListController.class);
		expectRows("T4, T3", list);
		// The categories arrive from the server on their own thread; both must be in
		// AnalyticsConfig before the category menu is used.
		waitFor(new Condition() {
			public boolean holds() {
				return AnalyticsConfig.categories.size() == 2;
			}
		});
		// Advances the main clock 300 ms and runs what comes due, so the category dialog read by
		// pick is the latest one.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// Index 1 here opens a separate category page for Help, which lists only T4.
		pick(1);
		CategoryTopicController category = waitForPage(CategoryTopicController.class);
		expectRows("T4", category);
		assertEquals("Help", text(category.getToolbar(), R.id.kt_topbar_title));
		assertFalse(TopicMenuHelper.isLoggedIn());
		category.onBackPressed(activity);

		list.getToolbar().findViewById(R.id.kt_topbar_title).performClick();
		// After the title click, index 1 filters this list itself to News, leaving T3.
		pick(1);
		expectRows("T3", list);
		assertEquals("News", text(list.getToolbar(), R.id.kt_topbar_title));

		ViewGroup bar = (ViewGroup) list.getToolbar();
		// The toolbar's last child is the login button.
		TextView login = (TextView) bar.getChildAt(bar.getChildCount() - 1);
		assertEquals("the stand-in icon has its word", "Log in", login.getText().toString());
		login.performClick();
		assertTrue(top() instanceof LoginController);
	}

	/**
	 * Opens a topic page from a Topic with only its id and holds the topic's detail request, so
	 * the replies answer first and settle releases the topic afterwards.
	 */
	private TopicDetailFragment openTopic(long topicId) throws Exception {
		Topic topic = new Topic();
		topic.topicId = topicId;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("model", topic);
		held = "topic/detail";
		PageWindow.open(activity, new TopicDetailFragment(activity, null, data));
		return settle();
	}

	/**
	 * Waits until the topic page on top ended its two first loads: the replies, then the topic with its replies
	 * (the topic's request held until the replies answered).
	 */
	private TopicDetailFragment settle() throws Exception {
		// getCurrentPage is not public, so it is read through reflection.
		final TopicDetailFragment page = waitForPage(TopicDetailFragment.class);
		final Method currentPage = BasePage.class.getDeclaredMethod("getCurrentPage");
		currentPage.setAccessible(true);
		// Round 1 waits for page 1 with no load running and releases 2 - 1 = 1 permit, letting the
		// held topic request go; round 2 waits for page 2 and releases 0.
		for (final int loaded : new int[] {1, 2}) {
			waitFor(new Condition() {
				public boolean holds() throws Exception {
					// invoke returns a boxed value, and equals compares it with loaded boxed as an
					// Integer.
					return currentPage.invoke(page).equals(loaded) && !page.isLoading();
				}
			});
			// Callers set held to topic/detail first; otherwise the permit released here stays in
			// released for a later held request.
			released.release(2 - loaded); // once the replies answered, the topic's request goes
		}
		return page;
	}

	@Test
	public void topicRepliesPageByPage() throws Exception {
		UserModel bob = register("bob");
		topic(7, 1, bob);
		topic(8, 1, bob);
		for (int i = 1; i <= 12; i++) {
			reply(i, 7, ann, "r" + i);
		}
		KTCommunity.openTopics(activity);
		TopicListController list = waitForPage(TopicListController.class);
		expectRows("T8, T7", list);
		// settle always releases a permit, so held is set again before each page it waits for.
		held = "topic/detail";
		row(list, 1).performClick();
		TopicDetailFragment detail = settle();
		View root = detail.getRootView();
		assertEquals("c7", text(root, R.id.itemContent));

		pull(detail);
		// Replies come oldest first, ten to a page: r1 to r10, then r11 and r12 on loadMore.
		expectRows("r1, r2, r3, r4, r5, r6, r7, r8, r9, r10", detail);
		expectText("(gone)", root, R.id.text);
		detail.loadMore();
		expectRows("r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12", detail);
		expectText(activity.getString(R.string.elmetia_gam_topic_no_more), root, R.id.text);

		detail.onBackPressed(activity);
		held = "topic/detail";
		// Row 0 is T8, which has no replies and shows elmetia_topic_no_reply.
		row(list, 0).performClick();
		expectText(activity.getString(R.string.elmetia_topic_no_reply), settle().getRootView(), R.id.text);
	}

	@Test
	public void topicAnsweredBeforeItsFirstRepliesSkipsNone() throws Exception {
		topic(7, 1, ann);
		String all = "r1";
		for (int i = 1; i <= 23; i++) {
			reply(i, 7, ann, "r" + i);
			// Builds "r1, r2, …, r23", the full expected row string.
			all += i == 1 ? "" : ", r" + i;
		}
		KTCommunity.openTopics(activity);
		TopicListController list = waitForPage(TopicListController.class);
		expectRows("T7", list);
		held = "reply/list";
		row(list, 0).performClick();
		TopicDetailFragment detail = waitForPage(TopicDetailFragment.class);
		View root = detail.getRootView();
		// Cutting before ", r11" gives "r1, …, r10": the topic's answer alone fills the first page
		// while the replies request is held.
		expectRows(all.substring(0, all.indexOf(", r11")), detail);
		final ListView replies = ((BaseTopicController) detail).listView;
		// The adapter now shown; the wait below lasts until the held replies answer sets a new
		// one, so loadMore runs after both first loads.
		final Object shown = replies.getAdapter();
		released.release();
		waitFor(new Condition() {
			public boolean holds() {
				return replies.getAdapter() != shown;
			}
		});
		detail.loadMore();
		// Cutting before ", r21" gives r1 to r20, two pages with more to come, so the text stays
		// hidden.
		expectRows(all.substring(0, all.indexOf(", r21")), detail);
		expectText("(gone)", root, R.id.text);
		detail.loadMore();
		expectRows(all, detail);
		expectText(activity.getString(R.string.elmetia_gam_topic_no_more), root, R.id.text);
	}

	private String reportOf(UserModel user) throws Exception {
		// Reads the first report the user filed, as "type id reason", for example
		// "reportTopicReply 2 spam".
		JSONObject report = server.store.find("reports", "user_id", user.userId);
		return report.getString("type") + " " + report.getString("report_id") + " " + report.getString("reason");
	}

	/** Types into the editor page on top and sends; answers the text it held. */
	private String write(String text, BasePage opener) throws Exception {
		// The editor is expected to be the page on top.
		BasePage editor = waitForPage(BasePage.class);
		EditText field = (EditText) editor.getRootView().findViewById(R.id.elmetia_editor_text);
		// The editor's text before typing is returned: "" for a new reply, the old content when
		// editing.
		String old = field.getText().toString();
		field.setText(text);
		editor.getRootView().findViewById(R.id.elmetia_editor_send).performClick();
		// Sending must close the editor and bring the opener back on top.
		expectTop(opener);
		return old;
	}

	@Test
	public void replyActionsNeedALogin() throws Exception {
		UserModel bob = register("bob");
		topic(7, 1, bob);
		reply(1, 7, ann, "mine");
		reply(2, 7, bob, "his");
		final TopicDetailFragment detail = openTopic(7);
		expectRows("mine, his", detail);
		// Row 1 is bob's reply; with no user logged in, liking it opens the login page.
		row(detail, 1).findViewById(R.id.elmetia_like_button).performClick();
		assertTrue(top() instanceof LoginController);
		top().onBackPressed(activity);
		// The toolbar view with id 1, the favorite toggle in topicActions, also asks for a login
		// first.
		detail.getToolbar().findViewById(1).performClick();
		assertTrue(top() instanceof LoginController);
		top().onBackPressed(activity);

		LoginManager.setCurrentUser(ann);
		Probe likes = new Probe() {
			String value() {
				return text(row(detail, 1), R.id.elmetia_like_button);
			}
		};
		row(detail, 1).findViewById(R.id.elmetia_like_button).performClick();
		// Each click toggles the like, and the button shows the count: 1, then 0.
		expect("Like 1", likes);
		row(detail, 1).findViewById(R.id.elmetia_like_button).performClick();
		expect("Like 0", likes);

		// Runs main-thread work due within 100 ms before opening the reply's menu.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		row(detail, 1).findViewById(R.id.elmetia_reward_operator).performClick();
		// On another user's reply the menu has a single item, which opens the report editor.
		assertEquals(1, ((ItemDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
		pick(0);
		write("spam", detail);
		assertEquals("reportTopicReply 2 spam", reportOf(ann));

		// On ann's own reply, item 1 followed by a confirmation removes the reply from the list
		// and from the store.
		row(detail, 0).findViewById(R.id.elmetia_reward_operator).performClick();
		pick(1);
		confirm();
		expectRows("his", detail);
		assertEquals(null, server.store.find("replies", "reply_id", 1));

		server.stop();
		// A failed refresh shows the error toast and keeps the rows already shown.
		detail.onRefresh();
		expectText(activity.getString(R.string.elmetia_error_network), null, 0);
		waitFor(new Condition() {
			public boolean holds() {
				return !detail.isLoading();
			}
		});
		expectRows("his", detail);
	}

	@Test
	public void ownReplyDeletedBeforeTheTopicAnswered() throws Exception {
		topic(7, 1, ann);
		reply(1, 7, ann, "mine");
		LoginManager.setCurrentUser(ann);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("model", new Topic());
		((Topic) data.get("model")).topicId = 7;
		// Unlike openTopic, nothing releases this request here; it stays blocked for the whole
		// test and goes only when unhold adds a permit.
		held = "topic/detail";
		PageWindow.open(activity, new TopicDetailFragment(activity, null, data));
		TopicDetailFragment detail = waitForPage(TopicDetailFragment.class);
		expectRows("mine", detail);
		row(detail, 0).findViewById(R.id.elmetia_reward_operator).performClick();
		pick(1);
		confirm();
		expectRows("", detail);
	}

	@Test
	public void topicActions() throws Exception {
		topic(5, 1, ann);
		topic(6, 1, ann);
		LoginManager.setCurrentUser(ann);
		final TopicDetailFragment detail = openTopic(5);
		final View root = detail.getRootView();
		// The scroll hint opens the reply editor, which starts empty.
		root.findViewById(R.id.elmetia_scroll_hint).performClick();
		assertEquals("", write("first!", detail));
		expectRows("first!", detail);

		// The toolbar view with id 1 is the favorite toggle.
		final View favorite = detail.getToolbar().findViewById(1);
		Probe favored = new Probe() {
			String value() throws Exception {
				// Joins the toggle's selected state with the number of stored favorites for topic
				// 5, so the page and the store must agree.
				return favorite.isSelected() + " " + server.store.findAll("favorites", "topic_id", "5").size();
			}
		};
		favorite.performClick();
		expect("true 1", favored);
		favorite.performClick();
		expect("false 0", favored);

		root.findViewById(R.id.elmetia_topic_report).performClick();
		write("off topic", detail);
		assertEquals("reportTopic 5 off topic", reportOf(ann));

		root.findViewById(R.id.elmetia_reward_operator).performClick();
		// Item 0 of the topic's menu opens the editor filled with the current content, here "c5".
		pick(0);
		assertEquals("c5", write("c5, edited", detail));
		expectText("c5, edited", root, R.id.itemContent);

		// Hiding closes the topic page and marks the topic hidden in the store.
		root.findViewById(R.id.elmetia_topic_hide).performClick();
		expectTop(null);
		assertTrue(server.store.find("topics", "topic_id", 5).getBoolean("hidden"));

		// For topic 6, item 1 of the menu plus a confirmation deletes it, closes its page and
		// removes its row.
		openTopic(6).getRootView().findViewById(R.id.elmetia_reward_operator).performClick();
		pick(1);
		confirm();
		expectTop(null);
		assertEquals(null, server.store.find("topics", "topic_id", 6));
	}

	@Test
	public void sharingARewardedTopicLeadsToTheRewardOnce() throws Exception {
		// Replaces the activity with an instance of SnsShareHelperTest.ChinaActivity, and installs
		// a package so that share target counts as present.
		activity = Robolectric.buildActivity(SnsShareHelperTest.ChinaActivity.class).setup().get();
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(activity.getPackageManager()).installPackage(qq);
		ShareSDK.user = new String[] {"qq-ann", "Ann", "f", null};
		JSONObject gem = new JSONObject().put("name", "Gem").put("value", 5).put("icon", server.getBaseUrl() + "gem.png");
		// A reward of five Gem with a time of 3600 seconds, which the page shows as 1:00:00 left.
		topic(7, 1, ann).put("reward", new JSONObject().put("items", new JSONArray().put(gem)).put("time", 3600));
		LoginManager.setCurrentUser(ann);
		KTCommunity.start(activity);

		final TopicDetailFragment detail = openTopic(7);
		View root = detail.getRootView();
		ListView list = ((BaseTopicController) detail).listView;
		// The image's parent, clicked on the next line, opens the share menu.
		assertEquals("/ Gemx5 Time left: 1:00:00", text(root, R.id.content) + " " + text(root, R.id.time));
		((View) root.findViewById(R.id.elmetia_topic_image).getParent()).performClick();
		// Sharing through item 0 opens the reward page and toasts "Shared".
		pick(0);
		RewardController reward = waitForPage(RewardController.class);
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());
		assertEquals("Gem x5", text(reward.getRootView(), R.id.elmetia_reward_items));
		// The list has one header view; after the pull below it still has one, so a refresh adds
		// no second header.
		assertEquals(1, list.getHeaderViewsCount());
		waitFor(new Condition() {
			public boolean holds() {
				// Waits until the store records the reward for topic 7 as confirmed.
				return server.store.find("topic_rewards", "topic_id", "7").optBoolean("confirmed");
			}
		});
		reward.getRootView().findViewById(R.id.elmetia_reward_ok).performClick();

		pull(detail);
		assertEquals(1, list.getHeaderViewsCount());
		// Clears the earlier toast so the wait below sees only the new one.
		ShadowToast.reset();
		ViewGroup bar = (ViewGroup) detail.getToolbar();
		// The toolbar child right after the favorite toggle opens the share menu again.
		bar.getChildAt(bar.indexOfChild(bar.findViewById(1)) + 1).performClick();
		pick(0);
		expectText("Shared", null, 0);
	}
}
