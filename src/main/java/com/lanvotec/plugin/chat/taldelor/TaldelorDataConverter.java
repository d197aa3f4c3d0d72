/*
 * Maps chat SDK models (users, groups, other chat targets, messages) to the Taldelor library's
 * models and back. Ids are turned into each other with one deterministic AES transform, but in
 * opposite directions for the two kinds. A Taldelor user id is the encrypted form of the SDK user
 * id, so it is decrypted on the way in. A Taldelor numeric group id is encrypted to make the SDK
 * group id, so it is decrypted on the way out. Message conversion reuses the target converters for
 * sender and receiver, and these dispatch on the runtime type.
 */
package com.lanvotec.plugin.chat.taldelor;

import android.util.Base64;

import com.elmetia.chat.KTChatGroup;
import com.elmetia.chat.KTChatMedia;
import com.elmetia.chat.KTChatMessage;
import com.elmetia.chat.KTChatTarget;
import com.elmetia.chat.KTChatUser;
import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorRoom;
import com.taldelor.api.TaldelorUser;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Converts between the SDK's chat models and Taldelor's. Taldelor knows users and groups by
 * encrypted ids (of the SDK's user id, of the group's number); encryption is AES with the plug-in's
 * key, the same text giving the same id.
 */
public class TaldelorDataConverter {
	/**
	 * getBytes() without a charset uses the platform default. AES accepts only 16, 24 or 32 key
	 * bytes; any other length makes cipher init throw on every call.
	 */
	private static final byte[] KEY = "kt.chat.taldelor".getBytes();

	/**
	 * UTF-8 bytes are encrypted, then encoded as URL-safe Base64 ('-' and '_' instead of '+' and
	 * '/') with no line breaks, so an id is one line and fits in a URL.
	 */
	public static String encrypt(String text) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/**
	 * Undoes encrypt. It throws if the text is not Base64, or if its bytes are not a whole number
	 * of 16-byte blocks with valid padding for this key.
	 */
	public static String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.URL_SAFE)), "UTF-8");
	}

	/**
	 * A new Cipher is made per call because a Cipher carries state. ECB needs no IV, which is what
	 * makes equal plaintexts give equal ids.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}

	/**
	 * Turns the checked exceptions into an unchecked one that names the input, so the converters
	 * below need no throws clause. A null text fails inside encrypt and ends up here too.
	 */
	private static String encrypted(String text) {
		try {
			return encrypt(text);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot encrypt " + text, e);
		}
	}

	/**
	 * A failure here means the text was not made by encrypt with this key.
	 */
	private static String decrypted(String text) {
		try {
			return decrypt(text);
		} catch (Exception e) {
			throw new IllegalArgumentException("not a Taldelor id: " + text, e);
		}
	}

	/**
	 * A null user gives null. A userID that does not decrypt throws IllegalArgumentException.
	 */
	public static KTChatUser toKTUser(TaldelorUser user) {
		if (user == null) {
			return null;
		}
		KTChatUser chatUser = new KTChatUser();
		chatUser.userId = decrypted(user.userID);
		chatUser.isBlocked = user.blocked;
		return chatUser;
	}

	/**
	 * There is no null check here, unlike toKTUser.
	 */
	public static TaldelorUser toTaldelorUser(KTChatUser user) {
		return new TaldelorUser(encrypted(user.userId));
	}

	public static KTChatGroup toKTGroup(TaldelorGroup group) {
		if (group == null) {
			return null;
		}
		KTChatGroup chatGroup = new KTChatGroup();
		// A group id of 0 is treated as "no id yet" and becomes null. For example, groupID 42
		// becomes encrypted("42").
		chatGroup.id = group.groupID == 0 ? null : encrypted(String.valueOf(group.groupID));
		chatGroup.name = group.name;
		chatGroup.notice = group.notice;
		chatGroup.avatarUrl = group.iconUrl;
		chatGroup.owner = toKTUser(group.owner);
		chatGroup.memberCount = group.getMemberCount();
		return chatGroup;
	}

	public static TaldelorGroup toTaldelorGroup(KTChatGroup group) {
		// This is the reverse of the id step in toKTGroup: null goes back to 0, and otherwise the
		// decrypted text is parsed, so text that is not a number throws NumberFormatException.
		// Only name and notice are copied back; avatar, owner and member count are not.
		TaldelorGroup taldelorGroup = new TaldelorGroup(group.id == null ? 0 : Long.parseLong(decrypted(group.id)));
		taldelorGroup.name = group.name;
		taldelorGroup.notice = group.notice;
		return taldelorGroup;
	}

	/** A user, a group, or a voice room (a plain KTChatTarget). */
	public static KTChatTarget toKTTarget(TaldelorChatTarget target) {
		// null fails every instanceof and falls through to the final null, as does any unknown
		// subtype.
		if (target instanceof TaldelorUser) {
			return toKTUser((TaldelorUser) target);
		}
		if (target instanceof TaldelorGroup) {
			return toKTGroup((TaldelorGroup) target);
		}
		if (target instanceof TaldelorRoom) {
			KTChatTarget room = new KTChatTarget();
			// Room ids are passed through unencrypted, unlike user and group ids.
			room.id = ((TaldelorRoom) target).roomID;
			return room;
		}
		return null;
	}

	/**
	 * Users and groups must be tested before the fallback, because every other non-null target,
	 * including a plain KTChatTarget, becomes a TaldelorRoom.
	 */
	public static TaldelorChatTarget toTaldelorTarget(KTChatTarget target) {
		if (target instanceof KTChatUser) {
			return toTaldelorUser((KTChatUser) target);
		}
		if (target instanceof KTChatGroup) {
			return toTaldelorGroup((KTChatGroup) target);
		}
		return target == null ? null : new TaldelorRoom(target.getId());
	}

	public static KTChatMessage toKTMessage(TaldelorMessage message) {
		if (message == null) {
			return null;
		}
		KTChatMessage chatMessage = new KTChatMessage();
		// A dbId of 0 means not stored and maps to null; dbId 17 becomes "17".
		chatMessage.recordId = message.dbId == 0 ? null : String.valueOf(message.dbId);
		chatMessage.messageId = message.msgId;
		chatMessage.type = message.type;
		chatMessage.status = message.status;
		chatMessage.time = message.time;
		chatMessage.text = message.text;
		chatMessage.sender = toKTTarget(message.sender);
		chatMessage.receiver = toKTTarget(message.receiver);
		chatMessage.setExtra(message.extra);
		// Every type other than TYPE_TEXT gets a media object. The downloaded flag picks one of
		// only two media statuses.
		if (message.type != TaldelorMessage.TYPE_TEXT) {
			KTChatMedia media = new KTChatMedia();
			media.path = message.filePath;
			media.url = message.fileUrl;
			media.duration = message.duration;
			media.status = message.downloaded ? KTChatMedia.STATUS_DOWNLOADED : KTChatMedia.STATUS_DOWNLOAD_DEFAULT;
			chatMessage.media = media;
		}
		return chatMessage;
	}

	public static TaldelorMessage toTaldelorMessage(KTChatMessage message) {
		TaldelorMessage taldelorMessage = new TaldelorMessage();
		// recordId must be decimal text or null, otherwise parseLong throws.
		taldelorMessage.dbId = message.recordId == null ? 0 : Long.parseLong(message.recordId);
		taldelorMessage.msgId = message.messageId;
		taldelorMessage.type = message.type;
		taldelorMessage.status = message.status;
		taldelorMessage.time = message.time;
		taldelorMessage.text = message.text;
		taldelorMessage.sender = toTaldelorTarget(message.sender);
		taldelorMessage.receiver = toTaldelorTarget(message.receiver);
		taldelorMessage.extra = message.getExtra();
		// With no media, the file fields keep TaldelorMessage's defaults.
		if (message.media != null) {
			taldelorMessage.filePath = message.media.path;
			taldelorMessage.fileUrl = message.media.url;
			taldelorMessage.duration = message.media.duration;
			// Only STATUS_DOWNLOADED maps to true. Any other status, including the default, is
			// stored as false, so other statuses do not survive a round trip.
			taldelorMessage.downloaded = message.media.status == KTChatMedia.STATUS_DOWNLOADED;
		}
		return taldelorMessage;
	}
}
