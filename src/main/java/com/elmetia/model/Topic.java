package com.elmetia.model;

import com.elmetia.core.ListItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A topic of the game's community. */
public class Topic extends GameModel implements ListItemModel {
	public long topicId;
	public String title;
	public String content;
	/** Who wrote it. */
	public UserModel user;
	/** How many replies it has. */
	public int replyCount;
	public String coverUrl;
	public int likeCount;
	/** Whether the player likes it, favours it (the server answers these for the player logged in). */
	public boolean liked;
	public int favoriteCount;
	public boolean favorited;
	public String shareUrl;
	public ArrayList<String> imageUrls = new ArrayList<String>();
	/** Replies are closed: the detail page hides its button for writing one. */
	public boolean hideScrollHint;
	/** What sharing the topic gives, or null. */
	public RewardModel reward;
	/** Seconds since 1970. */
	public long time;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		topicId = json.optLong("topic_id");
		title = json.optString("title", null);
		content = json.optString("content", null);
		JSONObject author = json.optJSONObject("user");
		if (author != null) {
			user = new UserModel();
			user.fromJSON(author, null);
		}
		replyCount = json.optInt("reply_count");
		coverUrl = json.optString("cover_url", null);
		likeCount = json.optInt("like_count");
		liked = json.optBoolean("liked");
		favoriteCount = json.optInt("favorite_count");
		favorited = json.optBoolean("favorited");
		shareUrl = json.optString("share_url", null);
		JSONArray images = json.optJSONArray("image_urls");
		for (int i = 0; images != null && i < images.length(); i++) {
			imageUrls.add(images.optString(i));
		}
		hideScrollHint = json.optBoolean("hide_scroll_hint");
		JSONObject rewardJson = json.optJSONObject("reward");
		if (rewardJson != null) {
			reward = new RewardModel();
			reward.fromJSON(rewardJson, extra);
		}
		time = json.optLong("time");
	}

	/** A topic's counts and the player's marks as the server now answers them, for a list's older copy. */
	public static class TopicSummary extends GameModel {
		public long topicId;
		public int replyCount;
		public int likeCount;
		public boolean liked;
		public int favoriteCount;
		public boolean favorited;

		@Override
		public void fromJSON(JSONObject json, Object extra) {
			topicId = json.optLong("topic_id");
			replyCount = json.optInt("reply_count");
			likeCount = json.optInt("like_count");
			liked = json.optBoolean("liked");
			favoriteCount = json.optInt("favorite_count");
			favorited = json.optBoolean("favorited");
		}

		/** Puts these figures into topic. */
		public void merge(Topic topic) {
			topic.replyCount = replyCount;
			topic.likeCount = likeCount;
			topic.liked = liked;
			topic.favoriteCount = favoriteCount;
			topic.favorited = favorited;
		}
	}
}
