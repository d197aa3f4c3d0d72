package com.elmetia.model;

import android.graphics.Bitmap;

import com.elmetia.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/** A user of the SDK's server; token is only answered to the user who logged in. */
public class UserModel extends GameModel {
	public String userId;
	public String nickname;
	/** The name the account logs in with (nickname, phone or SNS id); empty for a game's own users. */
	public String loginId;
	/** The game's user id for an account the game logged in. */
	public String gameUserId;
	public String token;
	public String email;
	public String phone;
	public String city;
	public int gender;
	public String avatarUrl;
	public String signature;
	public int topicCount;
	public int likeCount;
	public int friendCount;
	/** How many topics the user favoured (a profile's count). */
	public int favoriteCount;
	public int relation;
	/**
	 * transient and left out of toJson, so a stored user never carries a bitmap.
	 */
	private transient Bitmap avatar;

	@Override
	public void fromJSON(JSONObject json, Object extra) {
		userId = json.optString("user_id", null);
		nickname = json.optString("nickname", null);
		loginId = json.optString("login_id", null);
		gameUserId = json.optString("game_user_id", null);
		token = json.optString("token", null);
		email = json.optString("email", null);
		phone = json.optString("phone_number", null);
		city = json.optString("city", null);
		// Missing numbers read as 0. A relation of 0 means none was given (hasFriendState false).
		gender = json.optInt("gender");
		avatarUrl = json.optString("headurl", null);
		signature = json.optString("signature", null);
		topicCount = json.optInt("topic_count");
		likeCount = json.optInt("like_count");
		friendCount = json.optInt("friend_count");
		relation = json.optInt("relation");
		favoriteCount = json.optInt("favorite_count");
	}

	/**
	 * Writes the same keys fromJSON reads, so a stored user reads back alike. org.json's put drops
	 * a key whose value is null, and fromJSON reads it back as null.
	 */
	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("user_id", userId).put("nickname", nickname).put("login_id", loginId)
				.put("game_user_id", gameUserId).put("token", token).put("email", email).put("phone_number", phone)
				.put("city", city).put("gender", gender).put("headurl", avatarUrl).put("signature", signature)
				.put("topic_count", topicCount).put("like_count", likeCount).put("friend_count", friendCount)
				.put("relation", relation).put("favorite_count", favoriteCount);
	}

	/** Whoever opened the profile already told how the viewer relates to the user: no friend button. */
	public boolean hasFriendState() {
		return relation != 0;
	}

	/** The avatar loaded for the logged-in user (LoginManager.refreshCurrentUser), or null. */
	public Bitmap avatarBitmap() {
		return avatar;
	}

	public void setAvatarBitmap(Bitmap bitmap) {
		avatar = bitmap;
	}

	/** Whether the player logged in may manage (edit, delete, hide) what this user wrote: it is their own. */
	public boolean canManage() {
		UserModel me = LoginManager.getCurrentUser();
		// Matches on userId only. With no logged-in user, or a null id on either side, nothing can
		// be managed.
		return me != null && me.userId != null && me.userId.equals(userId);
	}
}
