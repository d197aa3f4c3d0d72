package com.elmetia.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elmetia.chat.controller.ChatController;
import com.elmetia.core.dialog.BaseDialog;
import com.elmetia.core.ui.BasePage;
import com.elmetia.res.R;
import com.elmetia.tools.GroupChatTools;

import java.util.HashMap;

/**
 * The group chat window: a game's group chat (the chat page for a game code) in a window of its own
 * over the game's Activity, under the overlays the page shows while the player talks.
 */
public class KTChatGroupManager {
	/** The open window's root, null while none is open. */
	public static View rootView;
	private static BaseDialog window;
	private static BasePage page;
	/** Whether the page turned GroupChatTools off (while it picks a photo), for close to turn it on again. */
	public static boolean pageDisabled;

	/** Opens the group chat of the game code, in place of one open already; nothing while GroupChatTools is off. */
	public static void open(Activity activity, String gameCode) {
		if (!GroupChatTools.isEnabled()) {
			return;
		}
		// Opening replaces a window that is open already.
		close();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("chatType", 2);
		params.put("gameCode", gameCode);
		page = new ChatController(activity, null, params);
		window = new BaseDialog(activity) {
			@Override
			public void onBackPressed() {
				// Back goes to the page rather than closing the dialog directly.
				page.onBackPressed(getContext());
			}
		};
		rootView = LayoutInflater.from(activity).inflate(R.layout.kt_chat_group_window, null);
		((ViewGroup) rootView.findViewById(R.id.kt_chat_group_content)).addView(page.buildView());
		window.setContentView(rootView);
		window.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.show();
		// The page is attached and resumed only once its view is in the shown window.
		page.onAttachView(activity);
		page.onResume(activity);
	}

	/** Closes the window and releases its page; turns GroupChatTools on again if the page turned it off. */
	public static void close() {
		// Done even when no window is open, so the flag never outlives a close.
		if (pageDisabled) {
			pageDisabled = false;
			GroupChatTools.setEnabled(true);
		}
		if (window == null) {
			return;
		}
		BaseDialog closing = window;
		BasePage released = page;
		// The fields are cleared before the page's callbacks run. A close() reached again from
		// them finds no window and returns, and open() starts fresh.
		window = null;
		page = null;
		rootView = null;
		// Pause, detach, release: the reverse of open's attach and resume.
		released.onPause(released.getContext());
		released.onDetachView(released.getContext());
		released.onRelease(released.getContext());
		closing.close(closing.getContext());
	}
}
