package com.elmetia.core;

import com.elmetia.open.KTRewardItem;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import java.util.ArrayList;

/** The SDK's state the game sees: rewards the player got, and whether a share is under way. */
public class CoreManager {
	/** Posted with the rewarded items (an ArrayList of KTRewardItem) as its object; the game observes it. */
	public static final String REWARDS_NOTIFICATION = "kt.rewards.dispatch";
	private static final CoreManager instance = new CoreManager();
	private static boolean sharing;

	public static CoreManager getInstance() {
		return instance;
	}

	/** Hands the items the player got on to the game. */
	public void addRewards(ArrayList<KTRewardItem> rewards) {
		if (!rewards.isEmpty()) {
			NotificationCenter.postNotification(new Notification(REWARDS_NOTIFICATION, 0, rewards.size(), rewards));
		}
	}

	/** Set while the player shares in an SNS app, so leaving the game then is not the player quitting it. */
	public static void setSharing(boolean isSharing) {
		sharing = isSharing;
	}
}
