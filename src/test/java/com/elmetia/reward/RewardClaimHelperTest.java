/*
 * Tests RewardClaimHelper.claimReward and RequestApi's topic reward calls against the test server.
 * setUp builds an activity and records every item list posted under
 * CoreManager.REWARDS_NOTIFICATION into handedOn. It also registers and logs in ann and stores a
 * message "m1" carrying one gold reward. Claims run through a bare list page whose loading state
 * is checked before and after the answer. The tests cover a first and a repeated claim, an unknown
 * message, a released page, and a topic reward before and after confirmation.
 */
package com.elmetia.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreManager;
import com.elmetia.core.api.RequestApi;
import com.elmetia.core.ui.BasePage;
import com.elmetia.login.LoginManager;
import com.elmetia.model.RewardModel;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTRewardItem;
import com.elmetia.res.R;
import com.elmetia.server.SdkServer;
import com.elmetia.server.ServerTest;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class RewardClaimHelperTest extends ServerTest {
	/**
	 * One reward item as JSON with the value 100, used both for the message in setUp and for the
	 * topic reward.
	 */
	private static final String GOLD = "[{\"id\":\"gold\",\"name\":\"Gold\",\"icon\":\"http://img.example/gold.png\",\"value\":100}]";
	/**
	 * Each rewards notification adds one list, so its size counts the claims whose items reached
	 * the app.
	 */
	private final List<ArrayList<KTRewardItem>> handedOn = new ArrayList<ArrayList<KTRewardItem>>();
	private Activity activity;
	private Result r;

	/**
	 * A minimal BasePage on the list layout, built so it has views on which claimReward can show
	 * loading.
	 */
	private BasePage page() {
		BasePage page = new BasePage(activity, null) {
			@Override
			protected int getLayoutId() {
				return R.layout.kt_list_page;
			}
		};
		page.buildView();
		return page;
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(activity);
		NotificationCenter.addObserver(new Observer() {
			@SuppressWarnings("unchecked")
			public void update(Observable o, Object n) {
				handedOn.add((ArrayList<KTRewardItem>) ((Notification) n).object);
			}
		}, CoreManager.REWARDS_NOTIFICATION);
		AccountApi.registerByNickname("ann", "pw", r = new Result());
		UserModel ann = r.ok();
		LoginManager.setCurrentUser(ann);
		server.store.insert("messages", new JSONObject().put("message_id", "m1").put("user_id", ann.userId)
				.put("rewards", new JSONArray(GOLD)));
	}

	@Test
	public void aClaimHandsTheItemsOnWithTheAlertAndASecondClaimFails() throws Exception {
		BasePage page = page();
		// true asks for the claimed alert; the page shows loading until the answer is read with
		// ok().
		RewardClaimHelper.claimReward(page, "m1", true, r = new Result());
		assertTrue(page.isLoading());
		r.ok();
		assertFalse(page.isLoading());
		KTRewardItem gold = handedOn.get(0).get(0);
		assertEquals("Gold", gold.getName());
		assertEquals(100, gold.getValue());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.reward_claimed), shadowOf(alert).getMessage());
		alert.dismiss();

		// already claimed: the server names no message, so the claim fails with nothing handed on
		RewardClaimHelper.claimReward(page, "m1", true, r = new Result());
		// The repeated claim fails with no KTError. handedOn keeps one list, and the latest alert
		// is still the dismissed one.
		assertNull(r.failed());
		assertEquals(1, handedOn.size());
		assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFailedClaimIsShownAndAReleasedPageSendsNothing() throws Exception {
		BasePage page = page();
		RewardClaimHelper.claimReward(page, "m9", false, r = new Result());
		// The server answers NOT_FOUND for an unknown id; its description is toasted, and the
		// loading ends.
		assertEquals(SdkServer.NOT_FOUND, r.failed().code);
		assertEquals("no reward message m9", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isLoading());

		// a released page claims nothing: a live page's claim then gets the items (without an alert)
		page.onRelease(activity);
		// The released page's claim must post nothing, so the single list in handedOn comes from
		// the live page's claim; with false no alert appears at all.
		RewardClaimHelper.claimReward(page, "m1", false, new Result());
		RewardClaimHelper.claimReward(page(), "m1", false, r = new Result());
		r.ok();
		assertEquals(1, handedOn.size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aTopicRewardIsClaimableUntilConfirmed() throws Exception {
		// The topic reward carries the gold items and a time of 3600. requestReward reports it
		// claimable with a rewardId until confirmReward is called with that id, and an unknown id
		// gives NOT_FOUND.
		server.store.insert("topics", new JSONObject().put("topic_id", "t1")
				.put("reward", new JSONObject().put("items", new JSONArray(GOLD)).put("time", 3600)));
		RequestApi.requestReward("t1", r = new Result());
		RewardModel offer = r.ok();
		assertTrue(offer.claimable);
		assertEquals("Gold", offer.items.get(0).getName());
		assertEquals(3600, offer.time);
		RequestApi.confirmReward(offer.rewardId, r = new Result());
		r.ok();
		RequestApi.requestReward("t1", r = new Result());
		assertFalse(((RewardModel) r.ok()).claimable);
		RequestApi.confirmReward("nope", r = new Result());
		assertEquals(SdkServer.NOT_FOUND, r.failed().code);
	}
}
