package com.elmetia.chat;

import android.content.ContentResolver;
import android.net.Uri;

import com.elmetia.core.AppContext;
import com.elmetia.model.UserModel;
import com.lanvotec.util.KTLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** What the chat page shares: the open conversation, who "me" is, image files, the voice messages heard. */
public class KTChatHelper {
	private static String targetId;
	/** messageId → time of the received voice messages the user has played. */
	private static final JSONObject readedAudioIDs = new JSONObject();

	/** The id of the conversation open on screen, null when none is. */
	public static void setTargetId(String id) {
		targetId = id;
	}

	/** Gives the chat user the SDK user's nickname and avatar. */
	public static void copyProfileToChatUser(UserModel user, KTChatUser chatUser) {
		if (user != null && chatUser != null) {
			chatUser.name = user.nickname;
			chatUser.avatarUrl = user.avatarUrl;
		}
	}

	/** Whether the chat's logged-in user sent the message. */
	public static boolean isMessageSendFromMe(KTChatMessage message) {
		KTChatUser me = KTChat.currentLoginUser(AppContext.getContext());
		return me != null && message.sender != null && me.getId() != null && me.getId().equals(message.sender.getId());
	}

	/** A file of the picked image (a Uri, or a path) in the cache, which the chat service can upload; null on failure. */
	public static String preprocessImagePath(ContentResolver resolver, Object src) {
		Uri uri = src instanceof Uri ? (Uri) src : Uri.fromFile(new File(String.valueOf(src)));
		File dir = new File(AppContext.getContext().getCacheDir(), "chat_images");
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		dir.mkdirs();
		try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return file.getPath();
		} catch (Exception e) {
			KTLog.e("KTChatHelper", "cannot read " + uri);
			return null;
		}
	}

	public static JSONObject getReadedAudioIDs() {
		return readedAudioIDs;
	}
}
