package com.elmetia.tools;

/**
 * Whether the game may open the group chat window now. The chat page turns it off while it picks
 * a photo, so that the game, resumed by the picker's return, does not open the window anew over the
 * page; closing the window turns it on again if the page turned it off.
 */
public class GroupChatTools {
	/**
	 * Starts on. Static, so the value lasts for the whole process.
	 */
	private static boolean enabled = true;

	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
