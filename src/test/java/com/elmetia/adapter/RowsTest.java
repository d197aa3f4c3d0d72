/*
 * Renders each row adapter through show, then checks texts, colours, visibility and loaded images,
 * and clicks views to collect the action codes and objects the recorder receives. A local HTTP
 * server on the loopback address serves a 40 by 30 PNG at /a.png and a 404 for any other path, so
 * image rows can load a real bitmap or fail. Waits for background loads poll the main looper,
 * since load results arrive on the main thread.
 */
package com.elmetia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.GameInfoModel;
import com.elmetia.model.Notice;
import com.elmetia.model.Topic;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.widget.HorizontalListView;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Each row as a page shows it: in a TopicListAdapter on a ListView, events to a recording listener. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RowsTest {
	private Activity activity;
	/**
	 * The h2000dp qualifier makes the screen tall enough that every row in these tests is laid out
	 * as a child, which show relies on.
	 */
	private ListView listView;
	/**
	 * Filled in step with objects: entry i of each comes from the same onItemAction call.
	 */
	private final List<Integer> actions = new ArrayList<Integer>();
	private final List<Object> objects = new ArrayList<Object>();
	private final ViewListener recorder = new ViewListener() {
		@Override
		public void onItemAction(ListItem item, int action, Object obj) {
			actions.add(action);
			objects.add(obj);
		}
	};
	/**
	 * Stopped in tearDown, so each test starts its own server.
	 */
	private HttpServer images;
	private String base;

	@Before
	public void setUp() throws Exception {
		// SDK code that reads AppContext gets this activity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(activity);
		listView = new ListView(activity);
		activity.setContentView(listView);
		// A blank 40 by 30 image; the banner and cover checks read these sizes back.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] bytes = png.toByteArray();
		// Port 0 lets the system choose a free port, which is read back when base is built.
		images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		images.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/a.png");
				// A length of -1 sends no body, so other paths get an empty 404.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
				OutputStream out = exchange.getResponseBody();
				if (found) {
					out.write(bytes);
				}
				out.close();
			}
		});
		images.start();
		base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		images.stop(0);
	}

	private View[] show(ListItem... items) {
		// Idling the main looper runs the layout and any posted work. Child i is then row i,
		// because the list starts at the top with all rows visible.
		new TopicListAdapter(activity, listView, new ArrayList<ListItem>(Arrays.asList(items))).attach();
		ShadowLooper.idleMainLooper();
		View[] views = new View[items.length];
		for (int i = 0; i < items.length; i++) {
			views[i] = listView.getChildAt(i);
		}
		return views;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int color(View row, int id) {
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * True while the view still holds the placeholder colour, meaning no bitmap has replaced it.
	 */
	private static boolean isPlaceholder(ImageView view, int colorRes) {
		Drawable d = view.getDrawable();
		return d instanceof ColorDrawable
				&& ((ColorDrawable) d).getColor() == view.getResources().getColor(colorRes);
	}

	/** Waits (bounded) for a background image load to show a bitmap in view. */
	private static Bitmap awaitBitmap(ImageView view) throws InterruptedException {
		// Up to 250 polls of 20 ms, about 5 seconds; each poll idles the main looper so a finished
		// load can deliver its bitmap.
		for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static UserModel user(String nickname, String avatar) {
		UserModel user = new UserModel();
		user.nickname = nickname;
		user.avatarUrl = avatar;
		return user;
	}

	private static Topic topic(UserModel user, String content, int count, String cover) {
		Topic topic = new Topic();
		topic.user = user;
		topic.content = content;
		topic.replyCount = count;
		topic.coverUrl = cover;
		return topic;
	}

	private static Notice notice(String type, String url, String status, String content) {
		Notice notice = new Notice();
		notice.type = type;
		notice.url = url;
		notice.status = status;
		notice.title = "Title";
		notice.content = content;
		// Two minutes before now, in seconds, which the row shows as "2 minutes ago".
		notice.time = System.currentTimeMillis() / 1000 - 120;
		return notice;
	}

	@Test
	public void textLabelAndCardRowsShowTheirModelsAndSendTheirEvents() {
		UserModel alice = user("Alice", null);
		View[] rows = show(new TextRowAdapter(recorder, "Settings", 0), new LabelAdapter(recorder, "Games"),
				new CardAdapter(topic(alice, "Hello there", 7, null), recorder),
				new CardAdapter(topic(user("Bob", null), "", 0, null), recorder));
		assertEquals("Settings", text(rows[0], R.id.textRowLabel));
		assertEquals("Games", text(rows[1], R.id.labelText));
		assertEquals(activity.getResources().getColor(R.color.textBlack), color(rows[1], R.id.labelText));
		assertEquals("Alice", text(rows[2], R.id.itemTitle));
		assertEquals("Hello there", text(rows[2], R.id.itemContent));
		assertEquals("7 replies", text(rows[2], R.id.itemCount));
		assertTrue(isPlaceholder((ImageView) rows[2].findViewById(R.id.itemAvatar), R.drawable.avatarPlaceholder));
		assertEquals("[No content]", text(rows[3], R.id.itemContent));

		rows[0].performClick();
		rows[1].performClick();
		rows[2].findViewById(R.id.itemAvatar).performClick();
		// A text row click gives 1 with its label, a label row click gives 2 with its text, and a
		// card avatar click gives 2001 with the card's user.
		assertEquals(Arrays.asList(1, 2, 2001), actions);
		assertEquals(Arrays.<Object>asList("Settings", "Games", alice), objects);
	}

	@Test
	public void bannerAndImageRowsLoadTheirImagesAndAFailingUrlLeavesThePlaceholder() throws Exception {
		GameInfoModel game = new GameInfoModel();
		game.imageUrl = base + "a.png";
		// Carol's avatar path is not served, so its load gets a 404.
		UserModel carol = user("Carol", base + "missing.png");
		View[] rows = show(new BannerAdapter(game),
				new ImageRowAdapter(topic(carol, "Cover story", 1, base + "a.png"), recorder, listView));

		Bitmap banner = awaitBitmap((ImageView) rows[0].findViewById(R.id.bannerImage));
		assertEquals(40, banner.getWidth());
		// The cover is the same served PNG, so it is 30 high.
		assertEquals(30, awaitBitmap((ImageView) rows[1].findViewById(R.id.coverImage)).getHeight());
		final boolean[] failed = {false};
		// Overriding onLoadFailed means the failure is seen there rather than as onLoaded(null).
		ImageLoaderHolder.getBitmapLoader().load(carol.avatarUrl, new BitmapLoadListener() {
			@Override
			public void onLoaded(Bitmap bitmap) {
			}

			@Override
			public void onLoadFailed() {
				failed[0] = true;
			}
		});
		for (int i = 0; i < 250 && !failed[0]; i++) {
			Thread.sleep(20);
			// The same bounded wait as in awaitBitmap, here for the failure flag.
			ShadowLooper.idleMainLooper();
		}
		assertTrue(failed[0]);
		// The row's avatar, asked for the same failing URL, keeps its placeholder.
		ImageView avatar = (ImageView) rows[1].findViewById(R.id.itemAvatar);
		assertTrue(isPlaceholder(avatar, R.drawable.avatarPlaceholder));
		assertEquals("Cover story", text(rows[1], R.id.coverTitle));
		// cover 160dp at 4:3 is 120 high; less 10 and, upright, 20 more: 90 high, 3:2 turned: 60 wide
		ViewGroup.LayoutParams container = rows[1].findViewById(R.id.coverContainer).getLayoutParams();
		assertEquals(90, container.height);
		assertEquals(60, container.width);

		// An avatar click in an image row gives action 1001 and the user itself.
		avatar.performClick();
		assertEquals(Arrays.asList(1001), actions);
		assertSame(carol, objects.get(0));
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		// A HorizontalListView with no adapter does not consume a down event.
		assertFalse(new HorizontalListView(activity, null).onTouchEvent(down));
	}

	@Test
	public void eachNoticeTypeShowsItsButtonAndSendsItsEvent() {
		// The last notice is a notification without a URL, and its 0 in buttons means that none of
		// the four buttons shows.
		String[][] types = {{"reward", null}, {"notification", "http://game.example/news"}, {"deeplink", null},
				{"gotopic", null}, {"notification", null}};
		int[] buttons = {R.id.rewardButton, R.id.notifyButton, R.id.deeplinkButton, R.id.gotoTopicButton, 0};
		int[] all = {R.id.rewardButton, R.id.notifyButton, R.id.deeplinkButton, R.id.gotoTopicButton};
		ListItem[] items = new ListItem[types.length];
		for (int i = 0; i < types.length; i++) {
			// Full-width letters and an ideographic space in the content are shown as plain ASCII,
			// as checked below.
			items[i] = new MessageAdapter(recorder, notice(types[i][0], types[i][1], "0", "ＡＢＣ\u3000ok"));
		}
		View[] rows = show(items);
		for (int i = 0; i < rows.length; i++) {
			for (int id : all) {
				// The message names the type and view id when a check fails.
				assertEquals(types[i][0] + " " + id, id == buttons[i], shown(rows[i], id));
			}
			if (buttons[i] != 0) {
				rows[i].findViewById(buttons[i]).performClick();
			}
		}
		// Clicks in row order give: reward 4, notification with URL 3, deeplink 5, go-to-topic 7.
		assertEquals(Arrays.asList(4, 3, 5, 7), actions);
		assertEquals("Title", text(rows[0], R.id.itemTitle));
		assertEquals("ABC ok", text(rows[0], R.id.itemContent));
		assertEquals("2 minutes ago", text(rows[0], R.id.itemTime));
		assertFalse(shown(rows[0], R.id.messageThumbnail));

		// The thumbnail is hidden, yet a click on it still sends action 0; a long click on the row
		// sends 6 with the notice model.
		rows[0].findViewById(R.id.messageThumbnail).performClick();
		rows[0].performLongClick();
		assertEquals(Arrays.asList(4, 3, 5, 7, 0, 6), actions);
		assertSame(((MessageAdapter) items[0]).getModel(), objects.get(5));
	}

	@Test
	public void aReadNoticeGreysOutAndAClaimedRewardCannotBeClaimedAgain() {
		// Status "0" is unread and shows black; status "1" is read and greys the title and
		// content.
		Notice unread = notice("reward", null, "0", "Your prize");
		MessageAdapter reward = new MessageAdapter(recorder, unread);
		View[] rows = show(reward, new MessageAdapter(recorder, notice("notification", null, "1", "Old news")));
		int black = activity.getResources().getColor(R.color.textBlack);
		int gray = activity.getResources().getColor(R.color.textGray);
		assertEquals(black, color(rows[0], R.id.itemTitle));
		assertEquals(gray, color(rows[1], R.id.itemTitle));
		assertEquals(gray, color(rows[1], R.id.itemContent));
		assertTrue(rows[0].findViewById(R.id.rewardButton).isEnabled());
		assertEquals("Claim reward", text(rows[0], R.id.rewardButton));

		// update(1, 0, null) marks the reward claimed: the status becomes "2", the row greys, and
		// its button is disabled with new text.
		reward.update(1, 0, null);
		ShadowLooper.idleMainLooper();
		// Read again after idling, as the list may have bound the row afresh.
		View row = listView.getChildAt(0);
		assertEquals("2", unread.status);
		assertEquals(gray, color(row, R.id.itemTitle));
		assertFalse(row.findViewById(R.id.rewardButton).isEnabled());
		assertEquals("Reward claimed", text(row, R.id.rewardButton));
	}

	@Test
	public void theExpandButtonShowsForLongContentAndShowsItAll() {
		StringBuilder longText = new StringBuilder("line");
		// Fifteen lines in all, the first plus fourteen more, which is long enough to show the
		// expand button.
		for (int i = 0; i < 14; i++) {
			longText.append("\nline");
		}
		Notice long1 = notice("notification", null, "0", longText.toString());
		// With an imageUrl, the thumbnail shows.
		long1.imageUrl = base + "a.png";
		View[] rows = show(new MessageAdapter(recorder, long1),
				new MessageAdapter(recorder, notice("notification", null, "0", "short")));
		assertTrue(shown(rows[0], R.id.messageThumbnail));
		assertTrue(shown(rows[0], R.id.expandButton));
		assertFalse(shown(rows[1], R.id.expandButton));

		// The click changes the model and the view at once, with no looper idle needed.
		rows[0].findViewById(R.id.expandButton).performClick();
		assertTrue(long1.expanded);
		assertEquals(Integer.MAX_VALUE, ((TextView) rows[0].findViewById(R.id.itemContent)).getMaxLines());
		assertFalse(shown(rows[0], R.id.expandButton));
	}
}
