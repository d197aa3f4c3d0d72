/*
 * Tests SnsShareHelper's share menu and share flow with SNS plug-ins registered in
 * KTPluginExecutor. setUp starts the community in ChinaActivity, closes the login window, installs
 * a package record, sets a ShareSDK user, and prepares ShareOptions whose Answer callback receives
 * each share's result. Recorder plug-ins let a test set the name, priority, disabled actions,
 * image path type and a failure, and they keep the map that postStatus received. The tests cover
 * menu order and filtering, logged events and rewards, how the app icon is passed, and the toast
 * for each failure code.
 */
package com.elmetia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ImageConfig;
import com.elmetia.core.api.RequestApi;
import com.elmetia.core.ui.PopupOptions;
import com.elmetia.login.LoginManager;
import com.elmetia.model.AnalyticsConfig;
import com.elmetia.model.RewardModel;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTCommunity;
import com.elmetia.res.R;
import com.elmetia.server.ServerTest;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.widget.menu.ItemDialog;
import com.lanvotec.cache.ImageCache;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.Answer;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.qq.KTPluginShareSdkQQ;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class SnsShareHelperTest extends ServerTest {
	private Activity activity;
	private ShareOptions options;
	private Answer answer;
	private Result r;

	/** A game on the China server (elmetia_region 0), where the QQ plug-in is offered. */
	public static class ChinaActivity extends Activity {
		private Resources china;

		@Override
		public Resources getResources() {
			// Built on the first call and kept, so every later call returns the same overriding
			// Resources.
			if (china == null) {
				china = new Resources(getClassLoader()) { // the activity's resources and class loader
					@Override
					public int getInteger(int id) {
						// Only elmetia_region is replaced, by 0; every other integer comes from
						// the real resources.
						return id == R.integer.elmetia_region ? 0 : super.getInteger(id);
					}
				};
				// Sharing the real implementation keeps strings, layouts and drawables resolving
				// as they would without the override.
				china.setImpl(super.getResources().getImpl());
			}
			return china;
		}
	}

	/** An SNS plug-in that records what it is asked to post and answers with failure, if set. */
	public static class Recorder extends KTPluginShareSdkQQ {
		/**
		 * Defaults for each Recorder: the name "rec", "requestFriends" as its disabled actions,
		 * and priority 90; tests change these after registration.
		 */
		String name = "rec";
		String pathType;
		String actions = "requestFriends";
		int priority = 90;
		HashMap posted;
		KTPluginError failure;

		@Override
		public String getName(Context context) {
			return name;
		}

		@Override
		public int getPriority(Context context) {
			return priority;
		}

		@Override
		public String getDisabledActions(Context context) {
			return actions;
		}

		@Override
		public String localizedName(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
			return name.toUpperCase();
		}

		@Override
		public String[] shareableTargets(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
			return new String[]{name};
		}

		@Override
		public Object property(Context context, String key) {
			// "image.path.type" answers pathType, which may be null; every other key goes to the
			// parent plug-in.
			return "image.path.type".equals(key) ? pathType : super.property(context, key);
		}

		@Override
		public boolean postStatus(Context context, HashMap userInfo, KTPluginExecutor.Callback callback) {
			// The map is kept before answering, so a test can read it even when the callback
			// reports failure; the method returns true in both cases.
			posted = userInfo;
			if (failure != null) {
				KTPluginExecutor.dispatchExecutionFailure(callback, failure);
			} else {
				KTPluginExecutor.dispatchExecutionSuccess(callback, userInfo);
			}
			return true;
		}

		public void requestFriends(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(ChinaActivity.class).setup().get();
		KTCommunity.start(activity);
		NotificationCenter.postNotification("kt.dismiss"); // the login window closes
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		shadowOf(activity.getPackageManager()).installPackage(qq);
		ShareSDK.user = new String[]{"10001", "Alice", "f", "http://q.qlogo.cn/qqapp/1/A1B2/40"};
		options = new ShareOptions();
		options.content = "I scored 900";
		options.clickEvent = "click";
		options.successEvent = "shared";
		options.callback = answer = new Answer();
	}

	private Recorder addPlugin(String name) {
		Recorder plugin = new Recorder();
		// onCreate runs before the name is changed, and the plug-in joins the activity's plug-in
		// list, so later menus and shares find it by that name.
		plugin.onCreate(activity);
		plugin.name = name;
		KTPluginExecutor.plugins(activity).add(plugin);
		return plugin;
	}

	/**
	 * Waits for at least count stored events, then joins each event name with its parameters,
	 * sorted and space-separated, for example "click{"sns":"qq"} shared{"sns":"qq"}".
	 */
	private String eventsLogged(final int count) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return server.store.table("events").size() >= count;
			}
		});
		// each event goes in its own request, so the server may store them in either order
		ArrayList<String> events = new ArrayList<String>();
		for (JSONObject event : server.store.table("events")) {
			events.add(event.getString("event") + event.getString("parameters"));
		}
		Collections.sort(events);
		return TextUtils.join(" ", events);
	}

	/**
	 * Blocks until the current Answer holds a result and returns it as the map that was posted.
	 */
	private HashMap shared() throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return answer.result != null;
			}
		});
		return (HashMap) answer.result;
	}

	@Test
	public void shareMenuListsTargetsByPriorityAndAChoiceInvitesOrShares() throws Exception {
		Recorder wechat = addPlugin("wechat");
		// wechat disables postStatus and outranks the default priority of 90. With inviteFriends
		// set, both targets are listed: WECHAT first by priority, with titles from localizedName
		// in upper case.
		wechat.actions = "postStatus";
		wechat.priority = 95;
		final Object[] invited = new Object[1];
		NotificationCenter.addObserver(new Observer() {
			public void update(Observable o, Object n) {
				invited[0] = ((Notification) n).object;
			}
		}, "kt.friend.snsinv");
		options.inviteFriends = true;
		PopupOptions.MenuOptions menu = new PopupOptions.MenuOptions();
		SnsShareHelper.showShareMenu(activity, options, menu);

		assertEquals(2, menu.menu.size());
		assertEquals("WECHAT", menu.menu.getItem(0).getTitle());
		assertEquals("QQ", menu.menu.getItem(1).getTitle());
		assertNotNull(menu.menu.getItem(1).getIcon());
		ListView list = ((ItemDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Choosing wechat posts "kt.friend.snsinv" with its name; the notification is delivered on
		// the main looper, so the looper is idled before reading it. Choosing the second item
		// shares the content instead.
		menu.itemClickListener.onItemClick(null, menu.menu.getItem(0));
		ShadowLooper.idleMainLooper();
		assertEquals("wechat", invited[0]);

		menu.itemClickListener.onItemClick(null, menu.menu.getItem(1));
		assertEquals("I scored 900", shared().get("text"));

		// Without invitations, the plug-in that disables postStatus drops out of the menu; once it
		// disables only requestFriends it returns, and comes first.
		options.inviteFriends = false;
		SnsShareHelper.showShareMenu(activity, options, menu = new PopupOptions.MenuOptions());
		assertEquals(1, menu.menu.size());
		wechat.actions = "requestFriends"; // now it shares too: first, by its priority
		SnsShareHelper.showShareMenu(activity, options, menu = new PopupOptions.MenuOptions());
		assertEquals("WECHAT", menu.menu.getItem(0).getTitle());
	}

	@Test
	public void shareLogsPostsTheConfiguredStatusToastsRewardsOnceAndCallsBack() throws Exception {
		AccountApi.registerByNickname("ann", "pw", r = new Result());
		UserModel ann = r.ok();
		LoginManager.setCurrentUser(ann);
		options.rewardEnabled = true;
		options.rewardEvent = "first_share";
		// The nickname is changed in the store only after the login, so the current user can read
		// "Ann" only after a reload from the server.
		server.store.find("users", "user_id", ann.userId).put("nickname", "Ann");
		// The posted map carries the app title, the content, the app URL and the icon URL sized
		// 100 by 100; a success toast follows, and a click event and a shared event are logged
		// with the target.
		SnsShareHelper.share("qq", "qq", null, options);
		HashMap shared = shared();
		assertEquals("Elmetia Sample", shared.get("title"));
		assertEquals("I scored 900", shared.get("text"));
		assertEquals("http://www.example.com/", shared.get("titleUrl"));
		assertEquals("http://www.example.com/icon.png?w=100&h=100", shared.get("imageUrl"));
		assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertEquals("click{\"sns\":\"qq\"} shared{\"sns\":\"qq\"}", eventsLogged(2));

		// rewarded: the user is loaded again (the server renamed them meanwhile); the token stays
		waitFor(new Condition() {
			public boolean holds() {
				return "Ann".equals(LoginManager.getCurrentUser().nickname);
			}
		});
		assertEquals(ann.token, LoginManager.getCurrentUser().token);
		assertEquals(1, server.store.table("share_rewards").size());

		// a share reward is given once per event
		RequestApi.requestShareReward("first_share", r = new Result());
		assertFalse(((RewardModel) r.ok()).rewarded);
		RequestApi.requestShareReward("second_share", r = new Result());
		assertTrue(((RewardModel) r.ok()).rewarded);
	}

	@Test
	public void theAppIconGoesAsThePluginsImagePathTypeAsks() throws Exception {
		Recorder plugin = addPlugin("rec");
		// The icon URL is built like the one the helper uses, and a 4x4 bitmap is cached under it.
		// With the path type "path", the plug-in receives the cached file path together with
		// options.url.
		String icon = ImageUrlUtils.buildUrl(AnalyticsConfig.appIconUrl, ImageConfig.iconSize, ImageConfig.iconSize);
		ImageCache.put(icon, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		plugin.pathType = "path";
		options.url = "http://game.example/t/7";
		SnsShareHelper.share("rec", "rec", null, options);
		assertEquals(ImageCache.getCachedPath(icon), plugin.posted.get("image"));
		assertEquals("http://game.example/t/7", plugin.posted.get("url"));

		plugin.pathType = "data"; // the icon cannot be loaded: the app's own icon goes instead
		options.callback = answer = new Answer();
		SnsShareHelper.share("rec", "rec", null, options);
		assertTrue(shared().get("image") instanceof Bitmap);

		// With no path type, no image is posted, and the target is the plug-in's name.
		plugin.pathType = null;
		SnsShareHelper.share("rec", "rec", null, options);
		assertNull(plugin.posted.get("image"));
		assertEquals("rec", plugin.posted.get("target"));
	}

	@Test
	public void eachFailureCodeShowsItsMessage() throws Exception {
		Recorder plugin = addPlugin("rec");
		// Codes and messages are paired by index. The first message names the plug-in by its
		// localized "REC", and two of the codes share the generic share_failed text.
		int[] codes = {11001, 11005, 11008, 11009, 11006};
		String[] messages = {"REC is not installed or not available", activity.getString(R.string.share_failed),
				activity.getString(R.string.share_error_content), activity.getString(R.string.share_error_permission),
				activity.getString(R.string.share_failed)};
		for (int i = 0; i < codes.length; i++) {
			plugin.failure = new KTPluginError(codes[i], "", "", "", null);
			// A new Answer for each pass makes the checked error belong to this share alone.
			options.callback = answer = new Answer();
			SnsShareHelper.share("rec", "rec", null, options);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			assertEquals(codes[i], answer.error.code);
		}
	}
}
