package com.elmetia.core;

import com.lanvotec.notification.NotificationCenter;

/** What is new for the logged-in user, one bit each: 8 replies to their topics, 16 likes. A change posts kt.newmsgstatus.changed. */
public class NewMessageStatus {
	private static int status;

	public static boolean hasNewMessage(int type) {
		return (status & type) != 0;
	}

	public static void setStatus(int newStatus) {
		status = newStatus;
		NotificationCenter.postNotification("kt.newmsgstatus.changed");
	}
}
