package com.elmetia.share;

import com.lanvotec.plugin.KTPluginExecutor;

/** What a share posts and logs (see SnsShareHelper). */
public class ShareOptions {
	/** The status text. */
	public String content;
	/** The link shared; empty for the game's configured share URL. */
	public String url;
	/** The picture to share (its URL), if any. */
	public String imageUrl;
	/** The events logged when the player picks a target and when the share succeeds. */
	public String clickEvent;
	public String successEvent;
	/** Whether a successful share asks the server for the share reward of rewardEvent. */
	public boolean rewardEnabled;
	public String rewardEvent;
	/** Whether the menu also lists the SNSs to invite friends from. */
	public boolean inviteFriends;
	public boolean featured;
	public boolean requireLogin;
	/** The id of what is shared (a topic's). */
	public String id;
	/** Told how the share ended. */
	public KTPluginExecutor.Callback callback;
}
