/*
 * Runs one chat screen, either with a single user or with a group found through a game code, and
 * drives its message list, text and emoji input, photo sending and hold-to-talk voice messages.
 * The constructor and initChat pick the target and subscribe to chat notifications, then
 * onContentViewCreated binds the views and loadAvatars waits for both avatars before asking KTChat
 * for messages. Results come back through onNotification, which turns KTChatMessage objects into
 * list rows with createItem or createItems and adds them with addItem or appendItems. Voice
 * recording moves between the talk button's touch listener, a Timer and background threads, which
 * post numbered messages to handleMessage on the page's handler. The talk fields they share are
 * cleared together by resetTalkState.
 */
package com.elmetia.chat.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.lanvotec.util.UiUtils;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoResultHolder;
import com.elmetia.activity.PhotoResultListener;
import com.elmetia.adapter.ReceivedMessageItem;
import com.elmetia.adapter.SentMessageItem;
import com.elmetia.chat.KTChat;
import com.elmetia.chat.KTChatGroup;
import com.elmetia.chat.KTChatGroupManager;
import com.elmetia.chat.KTChatHelper;
import com.elmetia.chat.KTChatMedia;
import com.elmetia.chat.KTChatMessage;
import com.elmetia.chat.KTChatTarget;
import com.elmetia.chat.KTChatUser;
import com.elmetia.chat.api.ChatGroupApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.FeatureFlags;
import com.elmetia.core.ImageConfig;
import com.elmetia.core.ListItem;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.PopupOptions;
import com.elmetia.core.ui.ProfileOptions;
import com.elmetia.core.ui.SettingsManager;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.dialog.DialogHelper;
import com.elmetia.login.LoginManager;
import com.elmetia.model.MessageData;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.tools.EmojiUtils;
import com.elmetia.tools.GroupChatTools;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.PhotoPicker;
import com.elmetia.tools.ToastUtils;
import com.elmetia.ui.ImageLoader;
import com.elmetia.profile.ProfilePage;
import com.elmetia.topicdetail.LoginController;
import com.elmetia.widget.ChatVolumeView;
import com.elmetia.widget.PageIndicator;
import com.elmetia.widget.TouchFeedbackListener;
import com.elmetia.widget.menu.ItemDialog;
import com.elmetia.widget.menu.ItemMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the page and as the ViewListener for its list rows: rows report taps back through
 * onItemAction, and onClick handles the view ids listed by getClickableViewIds.
 */
public class ChatController extends BasePage implements ViewListener {
	private ListView messageList;

	private TopicListAdapter chatAdapter;
	private KTChatUser currentUser;

	/**
	 * 1 means a one-to-one chat whose target is a KTChatUser and 2 a group chat; bindViews hides
	 * both the placeholder and the chat body for any other value.
	 */
	private int chatType;
	TextView talkButton;

	/**
	 * Set by the two avatar load callbacks in loadAvatars; whichever callback finishes second
	 * finds the other flag true and requests the messages.
	 */
	private boolean senderAvatarReady;
	private boolean targetAvatarReady;

	private KTChatTarget chatTarget;
	private ListItem playingItem;
	/**
	 * Milliseconds since the last voice tap that reached playback; in onItemAction a repeat tap
	 * under 400 ms only stops the current playback.
	 */
	private long pressDuration;

	private long lastPressTime;
	/**
	 * Set whenever this page receives, sends, reads or deletes a message; onRelease posts a
	 * session-changed notification only when it is true.
	 */
	private boolean hasNewMessages;
	/**
	 * In a group chat a non-null gameCode means the target is not passed in but resolved later:
	 * requestChatGroup maps it to chatGroupId and the group info notification supplies the
	 * KTChatGroup.
	 */
	private String gameCode;
	/**
	 * Empty or null outside group chats; setChatUiClickable, the gallery branch of onClick and the
	 * profile action in onItemAction all branch on it.
	 */
	private String chatGroupId;

	/**
	 * Time of the previous back press in a group chat, used for the three-second double-press exit
	 * in onBackPressed.
	 */
	private long lastBackTime;
	/**
	 * The timer and its task exist only between the talk.started notification and cancelTalkTimer;
	 * the task ticks once per second to update the recording seconds.
	 */
	private TimerTask talkTimerTask;

	private Timer talkTimer;

	ImageView toolsToggleIcon;

	ImageView hideIcon;

	ImageView inputImageView;

	ImageView talkModeButton;

	/**
	 * Top bar view looked up by setChatUiClickable; the release branch of the talk touch listener
	 * does nothing unless it is non-null, so it also marks a recording that really started.
	 */
	View talkOverlay;

	/**
	 * Background of the talk button captured on each touch event; beginTalkAnimation tints it and
	 * the release branch removes the tint.
	 */
	Drawable pressedBackground;

	ColorMatrix colorMatrix;

	TextView sendButton;
	/**
	 * Voice messages tapped for playback, with the newest last; it is created in initChat, so it
	 * exists only once a chat target is set.
	 */
	ArrayList<KTChatMessage> playQueue;
	/**
	 * Message delivered with the talk.stop.time.over notification; handleMessage sends or deletes
	 * it when a what-9 message carries no object.
	 */
	KTChatMessage timeoutMessage;

	ImageView voiceButton;
	EditText inputEditText;
	ScrollView inputScrollView;
	ImageView keyboardToggle;
	ImageView photoButton;
	ImageView galleryButton;
	RelativeLayout inputBar;
	LinearLayout emojiPanel;
	LinearLayout bottomPanel;
	LinearLayout keyboardPanel;

	/**
	 * Pager pages: a blank view, one GridView per group of 15 emoji, then another blank view, so
	 * grids sit at positions 1 to size minus 2.
	 */
	private ArrayList<View> emojiPageViews;

	private ViewPager emojiPager;
	private PageIndicator pageIndicator;

	private ChatVolumeView volumeView;
	/**
	 * One adapter per emoji grid, in page order; a grid click looks its key up here through
	 * emojiPageIndex.
	 */
	private ArrayList<EmojiAdapter> emojiAdapters;
	/**
	 * Presses shorter than this many milliseconds are treated as cancelled, and recordings must be
	 * longer than it to be sent.
	 */
	private int minPressDuration = 1000;
	/**
	 * Set by the activity pause notification; a pending voice send that finds it true deletes the
	 * recording instead and clears the flag.
	 */
	private boolean isPaused = false;
	public static long maxVoiceLength;
	/**
	 * Static, so it is shared by every instance; it keeps the volume polling thread running and
	 * makes onBackPressed ignore the back key while recording.
	 */
	public static boolean isTalking;
	/**
	 * Delay in milliseconds that the playback threads sleep before calling KTChat.playMessage.
	 */
	private int playDelay = 200;

	/**
	 * Cleared when the input switches to talk, emoji or tools mode and set again by
	 * resetInputState.
	 */
	private boolean inputActive = true;
	/**
	 * Reads chatType from params; for a user chat, or a group chat without gameCode, the target
	 * comes straight from params and initChat runs at once, otherwise chatTarget stays null until
	 * group info arrives.
	 */
	public ChatController(Context context, Intent intent,
			HashMap<String, Object> params) {
		super(context, intent);
		chatType = (Integer) params.get("chatType");
		switch (chatType) {
		case 1:
			chatTarget = (KTChatTarget) params.get("target");
			initChat(context);
			break;
		case 2:
			gameCode = (String) params.get("gameCode");
			if (gameCode == null) {
				chatTarget = (KTChatTarget) params
						.get("target");
				initChat(context);
			}
			break;
		}
	}

	/**
	 * Longest recording in milliseconds; the talk timer counts seconds up to 60000 / 1000 = 60 and
	 * handleMessage clamps the display to that.
	 */
	long maxTalkDuration = 60000;

	/**
	 * Seconds shown on the volume view; the timer task sends it and then increments it, and
	 * cancelTalkTimer resets it to 1.
	 */
	int talkSeconds = 1;
	private long pressStartTime = 0;
	private long pressEndTime = 0;
	/**
	 * Set when a short press is cancelled in handleMessage case 10, so a later what-9 message
	 * carrying a recording does not send it.
	 */
	private boolean talkCancelled = false;
	/**
	 * False while the finger is more than 50 pixels outside the talk button; sendVoiceMessage
	 * deletes the recording instead of sending it and then sets this back to true.
	 */
	private boolean sendOnRelease = true;
	/**
	 * Does nothing without a target, so for a game-code group chat it runs only after the group
	 * info arrives; it marks unread messages read, copies the login profile into the chat user and
	 * subscribes to every chat notification onNotification handles.
	 */
	private void initChat(Context context) {
		if (chatTarget != null) {
			KTChatHelper.setTargetId(chatTarget.getId());
			playQueue = new ArrayList<KTChatMessage>();
			// Unread messages are marked read on entry and hasNewMessages is set, so leaving the
			// page tells others the session changed.
			if (KTChat.unreadMessageCount(context, chatTarget) > 0) {
				KTChat.markMessagesAsRead(getContext(), chatTarget);
				hasNewMessages = true;
			}
			currentUser = KTChat.currentLoginUser(getContext());
			KTChatHelper.copyProfileToChatUser(
					LoginManager.getCurrentUser(), currentUser);
			// The page is registered once per notification name; onNotification compares each
			// incoming name against these.
			NotificationCenter.addObserver(this, "kt.chat.message.receive_success");
			NotificationCenter.addObserver(this, "kt.chat.message.receive_failed");
			NotificationCenter.addObserver(this, "kt.chat.message.send.success");
			NotificationCenter.addObserver(this, "kt.chat.message.send.failed");
			NotificationCenter.addObserver(this, "kt.chat.messages.get.success");
			NotificationCenter.addObserver(this, "kt.chat.messages.get.failed");
			NotificationCenter.addObserver(this, "kt.chat.messages.download.success");
			NotificationCenter.addObserver(this, "kt.chat.messages.download.failed");
			NotificationCenter.addObserver(this, "kt.chat.user.block.success");
			NotificationCenter.addObserver(this, "kt.chat.user.block.failed");
			NotificationCenter.addObserver(this, "kt.chat.userinfo.get.success");
			NotificationCenter.addObserver(this, "kt.chat.userinfo.get.failed");
			NotificationCenter.addObserver(this, "kt.chat.messages.load.success");
			NotificationCenter.addObserver(this, "kt.chat.messages.load.failed");
			NotificationCenter.addObserver(this, "kt.chat.user.logout.success");
			NotificationCenter.addObserver(this, "kt.chat.talk.started");
			NotificationCenter.addObserver(this, "kt.chat.talk.stopped");
			NotificationCenter.addObserver(this, "kt.chat.talk.start.failed");
			NotificationCenter.addObserver(this, "kt.chat.talk.stop.failed");
			NotificationCenter.addObserver(this, "kt.chat.message.play.failed");
			NotificationCenter.addObserver(this, "kt.chat.message.play.started");
			NotificationCenter.addObserver(this, "kt.chat.message.play.stopped");
			NotificationCenter.addObserver(this, "kt.chat.message.play.updated");
			NotificationCenter.addObserver(this, "kt.chat.message.play.stop.failed");
			NotificationCenter.addObserver(this, "kt.chat.message.markasread.success");
			NotificationCenter.addObserver(this, "kt.chat.talk.stop.time.over");
			NotificationCenter.addObserver(this, "kt.activity.pause");
			NotificationCenter.addObserver(this, "kt.activity.resume");
		}
	}

	/**
	 * Loads both avatars before any messages are requested; each URL is sized to
	 * ImageConfig.avatarSize on both sides and is null when the avatar string is empty.
	 */
	private void loadAvatars() {
		if (chatTarget != null) {
			showLoading();
			String senderAvatar;
			if (TextUtils.isEmpty(currentUser.avatar())) {
				senderAvatar = null;
			} else {
				senderAvatar = ImageUrlUtils.buildUrl(
						currentUser.avatar(), ImageConfig.avatarSize,
						ImageConfig.avatarSize);
			}

			String targetAvatar;
			if (TextUtils.isEmpty(chatTarget.avatar())) {
				targetAvatar = null;
			} else {
				targetAvatar = ImageUrlUtils.buildUrl(
						chatTarget.avatar(), ImageConfig.avatarSize,
						ImageConfig.avatarSize);
			}

			// messages are requested once both avatars have been loaded
			ImageLoader.loadBitmap(getContext(), senderAvatar,
					new BitmapLoadListener() {

						@Override
						public void onLoadFailed() {
						}

						@Override
						public void onLoaded(Bitmap bitmap) {
							// Whichever of the two avatar callbacks finishes second sees the other
							// flag set, requests messages without refresh and hides the loading
							// view.
							senderAvatarReady = true;
							if (targetAvatarReady) {
								KTChat.requestMessages(getContext(), chatTarget,
										false);
								hideLoading();
								refreshView();
							}
						}
					}, false);

			ImageLoader.loadBitmap(getContext(), targetAvatar,
					new BitmapLoadListener() {

						@Override
						public void onLoadFailed() {
						}

						@Override
						public void onLoaded(Bitmap bitmap) {
							targetAvatarReady = true;
							if (senderAvatarReady) {
								KTChat.requestMessages(getContext(), chatTarget,
										false);
								hideLoading();
								refreshView();
							}
						}
					}, false);
		}
	}

	@Override
	protected void onContentViewCreated(Context context, View contentView) {
		super.onContentViewCreated(context, contentView);
		bindViews(contentView);
		initEmojiPager();
		bindInputListeners();
		switch (chatType) {
		case 1:
			// A user chat asks for the partner's info so onNotification can refresh the blocked
			// state shown in the title.
			KTChat.requestUserInfo(getContext(), (KTChatUser) chatTarget);
			break;
		case 2:
			if (gameCode != null) {
				requestChatGroup();
			}
			break;
		}
		loadAvatars();
	}

	/**
	 * Resolves the gameCode to a chat group id through ChatGroupApi; the placeholder with its hint
	 * is shown when the user is logged out or the response holds no usable id, and without a hint
	 * on network failure.
	 */
	private void requestChatGroup() {
		if (gameCode != null) {
			if (LoginManager.isLoggedIn()) {
				showLoading();
				int tag = ChatGroupApi.requestGroupKey(gameCode,
						new KTNetRequestListener() {

							@Override
							public void onNetRequestComplete(KTNetRequest request,
									boolean success, Object successObj,
									Object failureObj) {
								if (success) {
									// The response carries a chat_group_key object keyed by game
									// code; the id stored under this gameCode becomes chatGroupId.
									JSONObject content = ((JSONObject) successObj)
											.optJSONObject("chat_group_key");
									if (content.has(gameCode)) {
										chatGroupId = content.optString(gameCode);
										if (!TextUtils.isEmpty(chatGroupId)) {
											// Group info is requested only when KTChat is
											// available and its login status is 1; the matching
											// notifications then show the chat or the placeholder.
											if (KTChat.isAvailable(AppContext
													.getContext())
													&& KTChat.loginStatus(AppContext
															.getContext()) == 1) {
												NotificationCenter.addObserver(ChatController.this,
														"kt.chat.groupinfo.request.success");
												NotificationCenter.addObserver(ChatController.this,
														"kt.chat.groupinfo.request.failed");
												KTChat.requestGroupInfo(getContext(),
														chatGroupId, true);
											}
										} else {
											showPlaceholder(getContext()
													.getResources()
													.getString(
															R.string.kt_chat_placeholder_hint));
										}
									} else {
										showPlaceholder(getContext().getResources()
												.getString(
														R.string.kt_chat_placeholder_hint));
									}
								} else {
									ToastUtils.show(R.string.kt_network_fail);
									showPlaceholder(null);
								}
							}
						});
				// The request tag is handed to trackRequest right after the call starts.
				trackRequest(tag);
			} else {
				showPlaceholder(getContext().getResources().getString(
						R.string.kt_chat_placeholder_hint));
			}
		}
	}

	/**
	 * Hides the loading view and swaps the placeholder for the chat body, refreshing before and
	 * after the swap.
	 */
	private void showChatContent() {
		hideLoading();
		refreshView();
		View rootView = getRootView();
		rootView.findViewById(R.id.kt_placeholder).setVisibility(View.GONE);
		rootView.findViewById(R.id.kt_chat_root).setVisibility(View.VISIBLE);
		refreshView();
	}

	/**
	 * Shows the placeholder instead of the chat body; a null or empty hint hides the hint text
	 * rather than showing an empty line.
	 */
	private void showPlaceholder(String hint) {
		hideLoading();
		refreshView();
		View rootView = getRootView();
		rootView.findViewById(R.id.kt_chat_root).setVisibility(View.GONE);
		rootView.findViewById(R.id.kt_placeholder).setVisibility(View.VISIBLE);
		TextView tv = (TextView) rootView
				.findViewById(R.id.kt_placeholder_hint);
		if (TextUtils.isEmpty(hint)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(hint);
		}
	}

	private void bindInputListeners() {
		// Installed after bindViews, so this listener replaces the TouchFeedbackListener that
		// bindViews sets on the talk button, since a view holds only one touch listener.
		talkButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int viewWidth = v.getWidth();
				int viewHeight = v.getHeight();
				int touchX = (int) event.getX();
				int touchY = (int) event.getY();
				pressedBackground = v.getBackground();
				int action = event.getAction();
				// A new matrix on every event; beginTalkAnimation fills it with a contrast change
				// on the press event.
				colorMatrix = new ColorMatrix();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// The press time is compared on release against minPressDuration to tell a tap
					// from a recording.
					pressStartTime = System.currentTimeMillis();
					((TextView) v).setText(AppContext.getContext()
							.getResources()
							.getString(R.string.kt_release_to_send));
					startTalk(v);
					if (volumeView != null) {
						volumeView.setMode(0);
					}

					break;
				// On release, a press shorter than minPressDuration posts what 10 to cancel it; a
				// longer one stops recording and posts what 9 without a message. Example: a 700 ms
				// press posts 10, a 1500 ms press posts 9.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					if (pressedBackground != null) {
						pressedBackground.setColorFilter(null);
					}
					v.invalidate();
					pressEndTime = System.currentTimeMillis();
					if (talkOverlay != null) {
						if (pressEndTime - pressStartTime < minPressDuration) {
							Message msg = new Message();
							msg.what = 10;
							msg.obj = pressedBackground;
							getHandler().sendMessage(msg);
						} else {
							KTChat.stopTalk(getContext());
							getHandler().sendEmptyMessage(9);
						}
					}

					break;
				case MotionEvent.ACTION_MOVE:
					// moving the finger well outside the button cancels the recording on release
					if (volumeView != null) {
						// The tolerance is 50 pixels past each edge; on a 200 by 80 button, x from
						// -50 to 250 and y from -50 to 130 keep send-on-release on.
						if (((touchX >= -50) && (touchX <= (viewWidth + 50)))
								&& ((touchY >= -50) && (touchY <= (viewHeight + 50)))) {
							volumeView.setMode(0);
							talkButton.setText(AppContext.getContext()
									.getResources()
									.getString(R.string.kt_release_to_send));
							sendOnRelease = true;
						} else {
							volumeView.setMode(1);
							talkButton
									.setText(AppContext
											.getContext()
											.getResources()
											.getString(R.string.kt_chat_text_release_to_cancel));
							sendOnRelease = false;
						}
					}
					break;
				}
				// Returning true consumes every event, so the button keeps receiving the move and
				// release events of a press.
				return true;
			}
		});

		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!inputActive) {
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (emojiPanel.getVisibility() == View.VISIBLE) {
					resetInputState();
				}
				if (inputEditText.getText().toString().length() == 0) {
					sendButton.setVisibility(View.GONE);
					voiceButton.setVisibility(View.VISIBLE);
				} else {
					sendButton.setVisibility(View.VISIBLE);
					voiceButton.setVisibility(View.GONE);
				}

			}
		});
		// Gaining focus reasserts focusability and requests focus again, also from touch mode.
		inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					inputEditText.setFocusable(true);
					inputEditText.setFocusableInTouchMode(true);
					inputEditText.requestFocus();
					inputEditText.requestFocusFromTouch();
				} 
			}
		});
	}

	/**
	 * Looks up every input view, builds one GridView page per 15 emoji keys, and sets the
	 * placeholder and chat body visibility from chatType and gameCode.
	 */
	private void bindViews(View contentView) {
		messageList = (ListView) contentView.findViewById(R.id.kt_messageList);

		sendButton = (TextView) contentView
				.findViewById(R.id.kt_chat_bottombar_send_text);
		sendButton.setOnTouchListener(new TouchFeedbackListener());
		voiceButton = (ImageView) contentView
				.findViewById(R.id.kt_chat_bottombar_voice);
		inputEditText = (EditText) contentView
				.findViewById(R.id.kt_chat_bottombar_input_text);
		inputScrollView = (ScrollView) contentView
				.findViewById(R.id.kt_chat_bottombar_scrollview);
		inputBar = (RelativeLayout) contentView
				.findViewById(R.id.kt_chat_bottombar_input_linearlayout);
		emojiPanel = (LinearLayout) contentView
				.findViewById(R.id.kt_chat_emoji_panel);
		bottomPanel = (LinearLayout) contentView
				.findViewById(R.id.kt_chat_bottom_panel);
		emojiPager = (ViewPager) contentView.findViewById(R.id.kt_emoji_pager);
		pageIndicator = (PageIndicator) contentView
				.findViewById(R.id.kt_emoji_pager_indicator);
		pageIndicator.setDotNormal(R.drawable.kt_indle_indicator_dot_normal);
		pageIndicator.setDotSelected(R.drawable.kt_indle_indicator_dot_selected);

		// blank views pad both ends; each page holds 15 emoji and a delete key
		emojiPageViews = new ArrayList<View>();
		View nullView1 = new View(getContext());
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		emojiPageViews.add(nullView1);
		List<List<String>> emojiKeys = new ArrayList<List<String>>();
		int len = EmojiUtils.emojiNames.size();
		// Keys are grouped 15 at a time and the last group is padded with "dummy" keys, so every
		// page has exactly 16 entries with "delete" last. Example: 40 emoji give pages starting at
		// 0, 15 and 30, the third holding 10 real keys and 5 dummies.
		for (int i = 0; i < len; i += 15) {
			ArrayList<String> emojiRow = new ArrayList<String>();
			for (int j = 0; j < 15; j++) {
				int index = i + j;
				if (index < len) {
					emojiRow.add(EmojiUtils.emojiNames.get(index));
				} else {
					emojiRow.add("dummy");
				}
			}
			emojiRow.add("delete");
			emojiKeys.add(emojiRow);
		}

		emojiAdapters = new ArrayList<EmojiAdapter>();
		for (int j = 0; j < emojiKeys.size(); j++) {
			GridView gridView = new GridView(getContext());
			EmojiAdapter adapter = new EmojiAdapter(getContext(),
					emojiKeys.get(j));
			gridView.setAdapter(adapter);
			emojiAdapters.add(adapter);

			// The key is read from the adapter of emojiPageIndex, the page the pager last
			// selected, and not from the grid that fired the click.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					UiUtils.hideSoftInput(inputEditText);
					String key = (String) emojiAdapters.get(emojiPageIndex)
							.getItem(position);
					// Edits happen at the cursor start: the delete key removes text just before it
					// and an emoji is inserted at it.
					int selection = inputEditText.getSelectionStart();
					if ("delete".equals(key)) {
						String text = inputEditText.getText().toString();
						// With the cursor at position 0 the delete key does nothing.
						if (selection > 0) {
							String lastChar = text.substring(selection - 1,
									selection);
							String lastTwoChars = null;
							if (selection >= 2) {
								lastTwoChars = text.substring(selection - 2, selection);
							}
							Editable s = inputEditText.getEditableText();
							ImageSpan[] spans = s.getSpans(0, s.length(),
									ImageSpan.class);
							// an emoji may take two chars; delete both when they form one
							Pattern patten = Pattern
									.compile(
											"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]|\u2b55\ufe0f",
											Pattern.UNICODE_CASE
													| Pattern.CASE_INSENSITIVE);
							// The single character is tested first, then the two characters before
							// the cursor, and only a match of both as one unit removes two
							// characters; otherwise one character goes.
							if (patten.matcher(lastChar).find()) {
								inputEditText.getText().delete(selection - 1,
										selection);
							} else if (lastTwoChars != null
									&& patten.matcher(lastTwoChars).matches()) {
								inputEditText.getText().delete(selection - 2,
										selection);
							} else {
								inputEditText.getText().delete(selection - 1,
										selection);
							}

						}
					} else if ("dummy".equals(key) || TextUtils.isEmpty(key)) {
					} else {
						// The emoji text from EmojiUtils is inserted at the cursor; "dummy" and
						// empty keys fall through without any change.
						CharSequence emojText = EmojiUtils.getEmojiText(
								getContext(), key);
						inputEditText.getText().insert(selection, emojText);
					}

				}
			});
			// Eight columns lay each 16-key page out as two rows of eight.
			gridView.setNumColumns(8);
			gridView.setBackgroundColor(Color.TRANSPARENT);
			gridView.setVerticalSpacing(UiUtils
					.dip2px(getContext(), 15));
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(Color.TRANSPARENT);
			gridView.setPadding(3, 0, 3, 0);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			gridView.setGravity(Gravity.CENTER);

			emojiPageViews.add(gridView);
		}

		View nullView2 = new View(getContext());
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		emojiPageViews.add(nullView2);
		// The two blank pad views are not counted, so 3 emoji grids give an indicator with 3 dots.
		pageIndicator.setPageCount(emojiPageViews.size() - 2);
		pageIndicator.setDotSpacing(getContext().getResources()
				.getDimensionPixelSize(R.dimen.kt_badge_indicatordot_width));

		talkModeButton = (ImageView) contentView
				.findViewById(R.id.kt_chat_bottombar_voice_replace);
		keyboardPanel = (LinearLayout) contentView
				.findViewById(R.id.kt_chat_bottombar_keyboard_panel);
		talkButton = (TextView) contentView
				.findViewById(R.id.kt_chat_bottombar_talk);
		keyboardToggle = (ImageView) contentView
				.findViewById(R.id.kt_chat_bottombar_keyboard);
		photoButton = (ImageView) contentView
				.findViewById(R.id.kt_chat_bottombar_photo);
		galleryButton = (ImageView) contentView
				.findViewById(R.id.kt_chat_bottombar_gallery);
		inputImageView = (ImageView) contentView
				.findViewById(R.id.kt_chat_bottombar_talk_cancel);
		toolsToggleIcon = (ImageView) contentView
				.findViewById(R.id.kt_chat_bottom_panel_toggle);
		hideIcon = (ImageView) contentView
				.findViewById(R.id.kt_chat_emoji_panel_toggle);

		talkButton.setOnTouchListener(new TouchFeedbackListener());
		// The gallery and photo buttons are hidden unless feature flags 2048 and 4096 are enabled.
		if (!FeatureFlags.isEnabled(2048L)) {
			galleryButton.setVisibility(View.GONE);
		}
		if (!FeatureFlags.isEnabled(4096L)) {
			photoButton.setVisibility(View.GONE);
		}
		// The screen ratio is compared exactly with 1.5 either way round, so a 960 by 640 or 640
		// by 960 display matches; only then, and only in a game-code group chat held in portrait,
		// the chat body gets the extra bottom margin.
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		float pScale = (float) width / (float) height;
		float LScale = (float) height / (float) width;
		if ((pScale == 1.5 || LScale == 1.5)
				&& gameCode != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView
					.findViewById(R.id.kt_chat_root).getLayoutParams();
			int orientation = ((Activity) AppContext.getContext())
					.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				params.bottomMargin = getContext().getResources()
						.getDimensionPixelSize(R.dimen.kt_chat_list_padding_px);
			}

		}
		// A game-code group chat starts on the placeholder until its group is found; user chats
		// and group chats with a direct target show the chat body at once.
		switch (chatType) {
		case 1:
			contentView.findViewById(R.id.kt_placeholder).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.kt_chat_root).setVisibility(
					View.VISIBLE);
			break;
		case 2:
			if (gameCode != null) {
				contentView.findViewById(R.id.kt_placeholder).setVisibility(
						View.VISIBLE);
				contentView.findViewById(R.id.kt_chat_root).setVisibility(
						View.GONE);
			} else {
				contentView.findViewById(R.id.kt_placeholder).setVisibility(
						View.GONE);
				contentView.findViewById(R.id.kt_chat_root).setVisibility(
						View.VISIBLE);
			}
			break;
		default:
			contentView.findViewById(R.id.kt_placeholder).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.kt_chat_root).setVisibility(
					View.GONE);
			break;
		}
	}

	/**
	 * Builds one row for a new message; a time header is shown when the list is empty, or when the
	 * message is more than 5 minutes (300000 ms) newer than the last row, and a time of 0 or less
	 * keeps the header off.
	 */
	private ListItem createItem(KTChatMessage newMessage) {
		boolean needDisplayTime = (chatAdapter == null || chatAdapter.getCount() == 0);
		if (!needDisplayTime) {
			if (newMessage.time > 0) {
				ListItem lastItem = (ListItem) chatAdapter.getItem(chatAdapter
						.getCount() - 1);
				KTChatMessage lastMessage = ((MessageData) lastItem
						.getData()).getMessage();
				if (lastMessage != null) {
					if (newMessage.time - lastMessage.time > 1000 * 60 * 5) {
						needDisplayTime = true;
					} else {
						needDisplayTime = false;
					}
				}
			}
		}

		ListItem item;
		// Messages from the current user become sent rows with currentUser as sender; in a user
		// chat received messages get chatTarget as sender and currentUser as receiver, while group
		// messages keep their own sender.
		if (KTChatHelper.isMessageSendFromMe(newMessage)) {
			newMessage.sender = currentUser;
			newMessage.receiver = chatTarget;
			item = new SentMessageItem(this, newMessage, needDisplayTime);
		} else {
			switch (chatType) {
			case 1:
				newMessage.sender = chatTarget;
				newMessage.receiver = currentUser;
				break;
			}
			item = new ReceivedMessageItem(this, newMessage, needDisplayTime);
		}
		return item;
	}

	/**
	 * Batch form of createItem: the first message always shows a time header and each later one
	 * shows it when it is more than 5 minutes after the message before it in the batch. Example:
	 * messages at 0, 200000 and 600000 ms give headers on the first and third.
	 */
	private ArrayList<ListItem> createItems(ArrayList<KTChatMessage> models) {
		int len = models == null ? 0 : models.size();
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (int i = 0; i < len; i++) {
			KTChatMessage tm = models.get(i);
			boolean needDisplayTime = (i == 0);
			if (!needDisplayTime) {
				KTChatMessage previousMessage = models.get(i - 1);
				if (tm.time - previousMessage.time > 1000 * 60 * 5) {
					needDisplayTime = true;
				} else {
					needDisplayTime = false;
				}
			}
			if (KTChatHelper.isMessageSendFromMe(tm)) {
				tm.sender = currentUser;
				tm.receiver = chatTarget;
				SentMessageItem item = new SentMessageItem(this, tm,
						needDisplayTime);
				items.add(item);
			} else {
				switch (chatType) {
				case 1:
					tm.receiver = currentUser;
					tm.sender = chatTarget;
					break;
				}
				ReceivedMessageItem item = new ReceivedMessageItem(this, tm,
						needDisplayTime);
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Whether to scroll is decided before the new rows go in, so the list jumps only if the last
	 * row was already visible.
	 */
	private void appendItems(ArrayList<ListItem> addItems,
			boolean isOldMessages) {
		if (messageList != null) {
			boolean needScroll;
			needScroll = (messageList.getLastVisiblePosition() == (chatAdapter == null ? 0
					: (chatAdapter.getCount() - 1)));
			if (needScroll) {
				messageList.setSelection(chatAdapter.getCount() - 1);
				messageList.smoothScrollToPosition(chatAdapter.getCount() - 1);
			}

			// The first batch creates the adapter and selects the last row; older messages later
			// go in at index 0 and newer ones at the end.
			if (chatAdapter == null) {
				chatAdapter = new TopicListAdapter(getContext(),
						messageList, addItems);
				messageList.setAdapter(chatAdapter);
				chatAdapter.refresh();
				messageList.setSelection(chatAdapter.getCount() - 1);
			} else {
				if (isOldMessages) {
					chatAdapter.addItems(addItems, 0);
				} else {
					chatAdapter.addItems(addItems);
				}
				chatAdapter.refresh();
			}
		}
	}

	/**
	 * Own messages always scroll to the bottom; received ones scroll only when the last row was
	 * visible before the item was added.
	 */
	private void addItem(ListItem item, boolean isMineMessage) {
		if (messageList != null) {
			boolean needScroll = true;
			if (!isMineMessage) {
				needScroll = (messageList.getLastVisiblePosition() == (chatAdapter == null ? 0
						: (chatAdapter.getCount() - 1)));
			}
			if (chatAdapter == null) {
				ArrayList<ListItem> items = new ArrayList<ListItem>();
				items.add(item);
				chatAdapter = new TopicListAdapter(getContext(),
						messageList, items);
				messageList.setAdapter(chatAdapter);
				chatAdapter.refresh();
			} else {
				chatAdapter.addItem(item);
				chatAdapter.refresh();
			}
			if (needScroll) {
				messageList.setSelection(chatAdapter.getCount() - 1);
				messageList.smoothScrollToPosition(chatAdapter.getCount() - 1);
			}
		}
	}

	/**
	 * Asks for confirmation with the target's display name in the message; blocking runs only on
	 * the OK button and its result comes back as a block notification.
	 */
	private void confirmBlockUser(final KTChatTarget target) {
		String message = String.format(ToastUtils.convertFormat(AppContext
				.getContext().getString(R.string.kt_dialog_content_block)),
				target.displayName());
		DialogHelper.showAlert(getContext(),
				AppContext.getContext().getString(R.string.kt_chat_menu_blocker),
				message, R.string.kt_dialog_button_ok,
				R.string.kt_dialog_button_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						KTChat.blockUser(getContext(), (KTChatUser) target);
					}
				}, true);

	}

	@Override
	protected View createTopView(Context context) {
		ProfileOptions.Builder options = new ProfileOptions.Builder();
		switch (chatType) {
		case 1:
			applyUserOptions(options);
			break;
		case 2:
			applyChatOptions(options);
		}

		return ProfileOptions.create(context, this, options);
	}

	/**
	 * Uses the group's display name when the target is known, else a generic title; the bottom bar
	 * is shown only without a gameCode.
	 */
	private void applyChatOptions(ProfileOptions.Builder options) {
		if (chatTarget != null) {
			options.title = chatTarget.displayName();
		} else {
			options.title = AppContext.getContext().getString(
					R.string.kt_chat_topbar_title);
		}

		if (gameCode == null) {
			options.showBottomBar = true;
		}
	}

	/**
	 * A blocked partner's title uses the unblock format string with the display name; the more
	 * button opens a menu to view the profile or block the user.
	 */
	private void applyUserOptions(ProfileOptions.Builder options) {
		if (((KTChatUser) chatTarget).isBlocked) {
			options.title = String.format(ToastUtils
					.convertFormat(AppContext.getContext().getString(
							R.string.kt_chat_menu_unblocker)), chatTarget
					.displayName());
		} else {
			options.title = chatTarget.displayName();
		}

		options.showBottomBar = true;
		options.addButton(R.drawable.kt_topbar_icon_more,
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						UiUtils.hideSoftInput(getRootView());
						Activity act = (Activity) AppContext.getContext();
						MenuInflater mi = act.getMenuInflater();
						Menu menu = new ItemMenu(act);
						mi.inflate(R.menu.kt_chat_partner_menu, menu);
						// A partner who is already blocked gets no block entry in the menu.
						if (((KTChatUser) chatTarget).isBlocked) {
							menu.removeItem(R.id.kt_chat_partner_menu_item_block);
						}
						PopupOptions.MenuOptions options = new PopupOptions.MenuOptions();
						View anchor = ChatController.this.getToolbar();
						options.anchorView = anchor;
						options.xOffset = anchor.getWidth();
						options.itemClickListener = new ItemDialog.ItemClickListener() {
							@Override
							public void onItemClick(ItemDialog dialog,
									MenuItem item) {
								// Any menu choice first stops voice playback.
								KTChat.stopPlay(getContext());
								int itemId = item.getItemId();
								if (itemId == R.id.kt_chat_partner_menu_item_view) {
									Context context = AppContext.getContext();
									UserModel model = new UserModel();
									model.userId = chatTarget.getId();
									HashMap<String, Object> params = new HashMap<String, Object>();
									params.put("model",
											model);
									ProfilePage controller = new ProfilePage(
											context, null, params);
									pushPage(context, controller);
								} else if (itemId == R.id.kt_chat_partner_menu_item_block) {
									confirmBlockUser(chatTarget);
								}
							}

							@Override
							public void onDismiss(ItemDialog dialog) {
							}
						};
						options.menu = menu;
						showMenu(options);
					}
				});
	}

	/**
	 * Applies only while the bottom panel is hidden: the input bar is pinned to the bottom again
	 * and the emoji panel is hidden.
	 */
	public void resetInputLayout() {
		if (bottomPanel.getVisibility() == View.GONE) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			inputBar.setLayoutParams(params);
			emojiPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Pins the input bar to the bottom of the parent before the bottom panel it was placed above
	 * is hidden.
	 */
	public void hideBottomPanel() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar
				.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		inputBar.setLayoutParams(params);
		bottomPanel.setVisibility(View.GONE);
	}

	/**
	 * Index into emojiAdapters, one less than the pager position because position 0 is a blank
	 * pad.
	 */
	private int emojiPageIndex = 0;

	/**
	 * Starts on position 1, the first emoji grid.
	 */
	private void initEmojiPager() {
		emojiPager.setAdapter(new PageViewAdapter(emojiPageViews));
		emojiPager.setCurrentItem(1);
		emojiPageIndex = 0;
		emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Landing on either blank pad page sends the pager one step back toward the grids.
				emojiPageIndex = position - 1;
				// the first and last pages are blank; move back to the nearest emoji page
				if (position == emojiPageViews.size() - 1 || position == 0) {
					if (position == 0) {
						emojiPager.setCurrentItem(position + 1);
					} else {
						emojiPager.setCurrentItem(position - 1);
					}
				}
				pageIndicator.setCurrentPage(emojiPageIndex);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Activity activity = (Activity) AppContext.getContext();
		// The voice-id button opens the emoji panel: the bar is moved above the emoji panel and
		// the keyboard and bottom panel are hidden.
		if (id == R.id.kt_chat_bottombar_voice) {
			resetInputState();
			inputActive = false;
			hideIcon.setVisibility(View.VISIBLE);
			keyboardPanel.setVisibility(View.GONE);
			UiUtils.hideSoftInput(getRootView());
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.ABOVE,
					R.id.kt_chat_emoji_panel);
			inputBar.setLayoutParams(params);
			emojiPanel.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.GONE);
		} else if (id == R.id.kt_chat_bottombar_send_text) {
			resetInputLayout();
			sendTextMessage();
		} else if (id == R.id.kt_chat_bottombar_photo) {
			// Taking a photo needs mounted external storage; the result comes back through the
			// static PhotoResultHolder listener and only a non-null URI is processed.
			boolean sdcardAvailable = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
			if (sdcardAvailable) {
				Intent intent = new Intent();
				intent.setClass(activity, GetPhotoActivity.class);
				intent.putExtra("path_only", true);
				PhotoResultHolder.listener = new PhotoResultListener() {

					@Override
					public void onPhotoResult(Bitmap response, Uri resultUri) {
						if (resultUri != null) {
							processImage(resultUri);
						}

					}
				};
				activity.startActivity(intent);
			} else {
				ToastUtils.show(R.string.kt_sdcard_unavailable);
			}
		} else if (id == R.id.kt_chat_bottombar_gallery) {
			// A picked image is first reported to the media scanner through ErrorHandler and then
			// processed like a taken photo.
			boolean sdcardAvailable = isSdcardMounted();
			if (sdcardAvailable) {
				PhotoPicker.pick((Activity) getContext(), false,
						new PhotoPicker.Callback() {

							@Override
							public void onPicked(byte type, Bitmap bitmap,
									Uri uri) {
								ErrorHandler.notifyMediaScanned(
										getContext().getContentResolver(), uri);
								processImage(uri);
							}
						});
			} else {
				ToastUtils.show(R.string.kt_sdcard_unavailable);
			}
			// In a group chat with the group tools enabled, opening the gallery turns them off and
			// marks the group page disabled.
			if (!TextUtils.isEmpty(chatGroupId) && GroupChatTools.isEnabled()) {
				GroupChatTools.setEnabled(false);
				KTChatGroupManager.pageDisabled = true;
			}
		} else if (id == R.id.kt_chat_bottombar_voice_replace) {
			// Switches to talk mode: the text field is hidden, the hold-to-talk button and the
			// cancel icon appear.
			resetInputState();
			UiUtils.hideSoftInput(getRootView());
			inputScrollView.setVisibility(View.GONE);
			talkButton.setVisibility(View.VISIBLE);
			talkModeButton.setVisibility(View.GONE);
			inputImageView.setVisibility(View.VISIBLE);
			inputActive = false;
		} else if (id == R.id.kt_chat_bottombar_keyboard) {
			// The keyboard-id button opens the tools panel: the bar is moved above the bottom
			// panel and the emoji panel is hidden.
			resetInputState();
			keyboardToggle.setVisibility(View.GONE);
			toolsToggleIcon.setVisibility(View.VISIBLE);
			inputActive = false;
			UiUtils.hideSoftInput(getRootView());
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.ABOVE,
					R.id.kt_chat_bottom_panel);
			inputBar.setLayoutParams(params);
			emojiPanel.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.VISIBLE);
			emojiPager.setVisibility(View.VISIBLE);
		} else if (id == R.id.kt_chat_bottombar_talk_cancel
				|| id == R.id.kt_chat_bottom_panel_toggle
				|| id == R.id.kt_chat_emoji_panel_toggle) {
			// The cancel and both panel toggles return to text input and show the soft keyboard.
			resetInputState();
			UiUtils.showSoftInput(getContext());
		}
	}

	/**
	 * Grid adapter over one page of emoji keys; "delete" and "dummy" are special keys drawn with a
	 * delete icon and with nothing.
	 */
	public class EmojiAdapter extends BaseAdapter {
		private int count = 0;
		private LayoutInflater inflater;
		private List<String> emojiKeys;

		class EmojiViewHolder {
			public ImageView icon;
		}

		public EmojiAdapter(Context context, List<String> emojiKeys) {
			inflater = LayoutInflater.from(context);
			this.emojiKeys = emojiKeys;
			// The count is taken once from the list, so the key list must not change after
			// construction.
			count = emojiKeys.size();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return emojiKeys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled view and its holder when given one; a normal emoji is drawn from the
		 * bitmap EmojiUtils returns for its key.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String key = emojiKeys.get(position);
			EmojiViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new EmojiViewHolder();
				convertView = inflater.inflate(R.layout.kt_chat_emoji_item,
						null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.kt_chat_emoji_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (EmojiViewHolder) convertView.getTag();
			}
			if ("delete".equals(key)) {
				convertView.setBackgroundDrawable(null);
				viewHolder.icon.setImageResource(R.drawable.kt_chat_delete_icon);
			} else if ("dummy".equals(key)) {
				convertView.setBackgroundDrawable(null);
				viewHolder.icon.setImageDrawable(null);
			} else {
				viewHolder.icon.setTag(key);
				Bitmap bitmap = EmojiUtils.getEmojiBitmap(getContext(), key);
				viewHolder.icon.setImageBitmap(bitmap);
			}
			return convertView;
		}
	}

	@Override
	protected void onShow() {
	}

	@Override
	protected boolean isTitleBarShown() {
		return false;
	}

	@Override
	protected boolean isBottomBarShown() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.kt_chat_main;
	}

	@Override
	protected int[] getClickableViewIds() {
		return new int[] { R.id.kt_chat_bottombar_voice,
				R.id.kt_chat_bottombar_send_text, R.id.kt_chat_bottombar_photo,
				R.id.kt_chat_bottombar_gallery,
				R.id.kt_chat_bottombar_talk_cancel,
				R.id.kt_chat_bottom_panel_toggle,
				R.id.kt_chat_emoji_panel_toggle,
				R.id.kt_chat_bottombar_voice_replace,
				R.id.kt_chat_bottombar_keyboard };
	}

	/**
	 * Stops playback, clears the helper's target id and deactivates the session before the base
	 * release; a session-changed notification goes out only when messages changed here.
	 */
	@Override
	public void onRelease(Context context) {
		KTChat.stopPlay(getContext());
		KTChatHelper.setTargetId(null);
		KTChat.deactivateSession(context, chatTarget);
		if (hasNewMessages) {
			Notification notification = new Notification(
					"kt.chat.session.content.changed");
			notification.object = chatTarget;
			NotificationCenter.postNotification(notification);
		}
		super.onRelease(context);
	}

	/**
	 * The image path is prepared on a new thread from the content resolver; a non-null result is
	 * posted as what 5 so sendImageMessage runs on the page's handler.
	 */
	private void processImage(final Object src) {
		if (src != null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					String path = KTChatHelper.preprocessImagePath(
							getContext().getContentResolver(), src);
					if (path != null) {
						Message message = getHandler().obtainMessage(
								5, path);
						message.sendToTarget();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Builds a type 2 message with status 3 that also carries any text typed in the input,
	 * attaches the path as both normal and large image path, and shows it before the send result
	 * arrives.
	 */
	private void sendImageMessage(String path) {
		setSending(true);
		String msgText = inputEditText.getText().toString();
		final KTChatMessage message = new KTChatMessage();
		message.text = msgText;
		message.receiver = chatTarget;
		message.sender = currentUser;
		message.type = 2;
		message.status = 3;
		// The sender's nickname and avatar URL go into the message extra as JSON bytes in the
		// platform's default charset.
		JSONObject userInfo = new JSONObject();
		UserModel curLoginUser = LoginManager.getCurrentUser();
		try {
			userInfo.putOpt("sender_nickname", curLoginUser.nickname);
			userInfo.putOpt("sender_headurl", curLoginUser.avatarUrl);
			message.setExtra(userInfo.toString().getBytes());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		KTChatMedia media = new KTChatMedia();
		media.path = path;
		media.largeImagePath = path;
		message.media = media;
		KTChat.sendMessage(getContext(), message);
		inputEditText.setText("");
		addItem(createItem(message), true);
	}

	/**
	 * Sends the input as a type 3 message with status 3, clears the input and adds the row right
	 * away so the send notifications can find it by record id.
	 */
	private void sendTextMessage() {
		setSending(true);
		String msgText = inputEditText.getText().toString();
		// Text is cut to its first 500 chars; a 620-char input is sent as chars 0 to 499.
		if (msgText.length() > 500) {
			msgText = msgText.substring(0, 500);
		}
		final KTChatMessage message = new KTChatMessage();
		message.text = msgText;
		message.receiver = chatTarget;
		message.sender = currentUser;
		message.type = 3;
		message.status = 3;
		JSONObject userInfo = new JSONObject();
		UserModel curLoginUser = LoginManager.getCurrentUser();
		try {
			userInfo.putOpt("sender_nickname", curLoginUser.nickname);
			userInfo.putOpt("sender_headurl", curLoginUser.avatarUrl);
			message.setExtra(userInfo.toString().getBytes());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		KTChat.sendMessage(getContext(), message);
		inputEditText.setText("");
		addItem(createItem(message), true);
	}

	@Override
	public void onNotification(final Notification notification) {
		if (notification.isName("kt.chat.message.receive_success")) {
			hasNewMessages = true;
			KTChatMessage message = (KTChatMessage) notification.object;
			// A user message is shown only when its sender is this chat's partner, and a group
			// message only when sent to this group; both are then marked read.
			KTChatTarget receiver = message.receiver;
			if (receiver instanceof KTChatUser) {
				if (message.sender.getId().equals(chatTarget.getId())) {
					message.sender = chatTarget;
					message.receiver = currentUser;
					addItem(createItem((KTChatMessage) notification.object), false);
					KTChat.markMessageAsRead(getContext(), message);
					hasNewMessages = true;
				}
			} else if ((receiver instanceof KTChatGroup)) {
				if (receiver.getId().equals(chatTarget.getId())) {
					addItem(createItem((KTChatMessage) notification.object), false);
					KTChat.markMessageAsRead(getContext(), message);
					hasNewMessages = true;
				}
			}
		} else if (notification.isName("kt.chat.message.send.success")) {
			KTLog.d("KTChatController", "KTChatController.sendMessageSuccess");
			hasNewMessages = true;
			KTChatMessage msg = (KTChatMessage) notification.object;
			String recordId = msg.recordId;
			if (chatAdapter != null) {
				ListItem item = chatAdapter.findItem(recordId);
				if (item != null) {
					item.update(0, 0, notification.object);
					int idx = chatAdapter.indexOfRecord(msg.recordId);
					// Only rows after the first have a previous row to compare times with.
					if (idx > 0) {
						ListItem lastItem = (ListItem) chatAdapter
								.getItem(idx - 1);
						KTChatMessage lastMessage = ((MessageData) lastItem
								.getData()).getMessage();
						if (lastMessage != null) {
							boolean needDisplayTime;
							if (msg.time - lastMessage.time > 1000 * 60 * 5) {
								needDisplayTime = true;
							} else {
								needDisplayTime = false;
							}
							if (needDisplayTime) {
								item.update(4, notification.code, notification.object);
							}
						}

					}

					KTLog.d("KTChatController", "KTChatController.refreshItem");
					item.update(202, 0,
							ErrorHandler.getItemView(messageList, item));
				}
			}
		} else if (notification.isName("kt.chat.message.send.failed")) {
			hasNewMessages = true;
			KTChatMessage msg = (KTChatMessage) notification.object;
			String recordId = msg.recordId;
			ListItem item = chatAdapter.findItem(recordId);
			if (item != null) {
				item.update(1, notification.code, notification.object);
				item.update(202, notification.code,
						ErrorHandler.getItemView(messageList, item));
			}
		} else if (notification.isName("kt.chat.messages.load.success")) {
			getRefreshLayout().finishRefresh();
			ArrayList<KTChatMessage> messages = (ArrayList<KTChatMessage>) notification.object;
			if (messages != null && !messages.isEmpty()) {
				for (KTChatMessage msg : messages) {
					if (KTChatHelper.isMessageSendFromMe(msg)) {
						KTChatHelper.copyProfileToChatUser(LoginManager.getCurrentUser(),
								(KTChatUser) msg.sender);
					} else {
						switch (chatType) {
						case 1:
							msg.sender = chatTarget;
							break;
						}
						if (msg.status == 1) {
							KTChat.markMessageAsRead(getContext(), msg);
							hasNewMessages = true;
						}
					}
				}
				// When rows already exist, one message per existing row is dropped from the end of
				// the loaded list, so only the rest are inserted above. Example: 30 loaded and 10
				// shown leaves 20 to prepend.
				if ((chatAdapter != null) && (chatAdapter.getCount() > 0)) {
					for (int i = chatAdapter.getCount(); i > 0; i--) {
						messages.remove(messages.size() - 1);
					}
					setSending(false);
				}
				appendItems(createItems(messages), true);
			}
		} else if (notification.isName("kt.chat.messages.load.failed")) {
			getRefreshLayout().finishRefresh();
		} else if (notification.isName("kt.chat.messages.get.success")) {
			// Fetched messages are not shown directly; a fresh request without refresh produces
			// the load notification that fills the list.
			KTChat.requestMessages(getContext(), chatTarget, false);
		} else if (notification.isName("kt.chat.messages.download.success")) {
			// A downloaded image (type 2) opens right away; any other download is recorded as
			// heard when less than seven days old and is then played.
			hideLoading();
			KTChatMessage downMsg = ((KTChatMessage) notification.object);
			if (downMsg.type == 2) {
				showImage(downMsg, false);
			} else {
				String messageId = downMsg.messageId;
				JSONObject readedAudioIDs = KTChatHelper
						.getReadedAudioIDs();
				if (!readedAudioIDs.has(messageId)) {
					// Seven days is 1000*60*60*24*7 = 604800000 ms, still inside int range.
					if (System.currentTimeMillis() - downMsg.time < 1000 * 60 * 60 * 24 * 7) {
						try {
							readedAudioIDs.put(messageId, downMsg.time);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				KTChat.playMessage(getContext(), downMsg);
			}
		} else if (notification.isName("kt.chat.messages.download.failed")) {
			hideLoading();
		} else if (notification.isName("kt.chat.user.block.success")) {
			// Blocking updates the target's flag and refreshes the view so the title switches to
			// the blocked format.
			hideLoading();
			((KTChatUser) chatTarget).isBlocked = true;
			refreshView();
		} else if (notification.isName("kt.chat.user.block.failed")) {
			hideLoading();
			ToastUtils.show(R.string.kt_operate_error);
		} else if (notification.isName("kt.chat.userinfo.get.success")) {
			// Only info for the current partner is used, copying its blocked flag onto the target.
			hideLoading();
			KTChatUser user = (KTChatUser) notification.object;
			if (user.userId.equals(((KTChatUser) chatTarget).userId)) {
				((KTChatUser) chatTarget).isBlocked = user.isBlocked;
				refreshView();
			}
		} else if (notification.isName("kt.chat.userinfo.get.failed")) {
			hideLoading();
		} else if (notification.isName("kt.chat.user.logout.success")) {
			// On chat logout any recording state is reset and the login page is pushed.
			resetTalkState();
			LoginController controller = new LoginController(getContext());
			pushPage(getContext(), controller);
		} else if (notification.isName("kt.chat.talk.stopped")) {
			// Only recordings longer than minPressDuration and shorter than maxTalkDuration are
			// passed on as what 9; for example 800 ms or 60000 ms posts nothing.
			long duration = ((KTChatMessage) notification.object).media.duration;
			if (duration < maxTalkDuration && duration > minPressDuration) {
				Message msg = new Message();
				msg.what = 9;
				msg.obj = notification.object;
				getHandler().sendMessage(msg);
			}
		} else if (notification.isName("kt.chat.talk.started")) {
			// The task runs at once and then every second: it sends what 8 with the seconds so far
			// until talkSeconds passes 60, then what 2 on each later tick.
			talkTimer = new Timer();
			talkTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					if (talkSeconds > maxTalkDuration / 1000) {
						msg.what = 2;
					} else {
						msg.what = 8;
						msg.arg1 = talkSeconds;
						msg.obj = pressedBackground;
					}
					getHandler().sendMessage(msg);
					talkSeconds++;
				}
			};
			talkTimer.schedule(talkTimerTask, 0, 1000);
		} else if (notification.isName("kt.chat.talk.start.failed")) {
			// A failed start stops recording and restores the idle talk state.
			ToastUtils.show(getContext().getResources().getString(
					R.string.kt_chat_talk_start_failed));
			KTChat.stopTalk(getContext());
			resetTalkState();
		} else if (notification.isName("kt.chat.message.play.failed")) {
			// Failure refreshes the row and removes the message from the queue; if that throws,
			// the whole queue is cleared.
			try {
				refreshItemStatus((KTChatMessage) notification.object);
				playQueue.remove(notification.object);
			} catch (Exception e) {
				playQueue.clear();
				e.printStackTrace();
			}
		} else if (notification.isName("kt.chat.message.play.started")) {
		} else if (notification.isName("kt.chat.message.play.stopped")) {
			// When playback stops with several queued messages, all but the newest are refreshed
			// and dropped, leaving the newest; a single entry is removed and refreshed.
			if (playQueue.size() > 1) {
				for (int i = 0; i < playQueue.size(); i++) {
					if (playQueue.size() - 1 != i) {
						refreshItemStatus(playQueue.get(i));
					}
				}
				KTChatMessage playingMsg = playQueue.get(playQueue.size() - 1);
				playQueue.clear();
				playQueue.add(playingMsg);
			} else if (playQueue.size() == 1) {
				refreshItemStatus(playQueue.remove(0));
			}
		} else if (notification.isName("kt.chat.message.play.updated")) {
		} else if (notification.isName("kt.chat.message.play.stop.failed")) {
		} else if (notification.isName("kt.chat.talk.stop.failed")) {
			// When stopping fails, recording is stopped again and the message is deleted.
			KTChatMessage dMsg = (KTChatMessage) notification.object;
			KTChat.stopTalk(getContext());
			KTChat.deleteMessage(getContext(), dMsg);
		} else if (notification.isName("kt.chat.message.markasread.success")) {
			// A voice message (type 1) marked read gets status 2 locally, then its row is updated
			// and redrawn.
			if (chatAdapter != null) {
				KTChatMessage msg = (KTChatMessage) notification.object;
				if (msg != null) {
					if (msg.type == 1) {
						msg.status = 2;
						String recordId = msg.recordId;
						ListItem item = chatAdapter.findItem(recordId);
						if (item != null) {
							item.update(
									102, 0,
									notification.object);
							item.update(202, 0,
									ErrorHandler.getItemView(messageList, item));
						}
					}
				}
			}
		} else if (notification.isName("kt.chat.talk.stop.time.over")) {
			// Stored for handleMessage case 9, which sends or deletes it when the what-9 message
			// has no object.
			timeoutMessage = (KTChatMessage) notification.object;
		} else if (notification.isName("kt.activity.pause")) {
			// Pausing the activity stops playback and flags the page so a pending voice send
			// deletes the recording.
			isPaused = true;
			KTChat.stopPlay(this.getContext());
		} else if (notification.isName("kt.activity.resume")) {
			isPaused = false;
		} else if (notification.isName("kt.chat.groupinfo.request.success")) {
			// When the group from the gameCode arrives it becomes the target; initChat,
			// loadAvatars and showChatContent then run the normal chat start.
			KTChatGroup chatGroup = (KTChatGroup) notification.object;
			if (chatGroupId != null
					&& TextUtils.equals(chatGroup.getId(), chatGroupId)) {
				chatTarget = chatGroup;
				NotificationCenter
						.addObserver(this, "kt.indle.guild.user.logout");
				initChat(getContext());
				loadAvatars();
				showChatContent();
			}

		} else if (notification.isName("kt.chat.groupinfo.request.failed")) {
			// A failed request for this group leaves the placeholder with its hint.
			KTChatGroup chatGroup = (KTChatGroup) notification.object;
			if (chatGroupId != null
					&& TextUtils.equals(chatGroup.getId(), chatGroupId)) {
				showPlaceholder(getContext().getResources().getString(
						R.string.kt_chat_placeholder_hint));
			}

		} else if (notification.isName("kt.indle.guild.user.logout")) {
			showPlaceholder(getContext().getResources().getString(
					R.string.kt_chat_placeholder_hint));
		}
	}

	/**
	 * Pushes the message into its row by record id and redraws it; does nothing for a null
	 * message, before the adapter exists or when no row matches.
	 */
	private void refreshItemStatus(KTChatMessage message) {
		if (message != null && chatAdapter != null) {
			String recordId = message.recordId;
			ListItem item = chatAdapter.findItem(recordId);
			if (item != null) {
				item.update(201, 0,
						message);
				item.update(202, 0,
						ErrorHandler.getItemView(messageList, item));
			}
		}
	}

	/**
	 * Adds the row before sending so the later item update finds it by record id; when the finger
	 * left the button the recording is deleted instead.
	 */
	private void sendVoiceMessage(KTChatMessage msg) {
		if (sendOnRelease) {
			addItem(createItem(msg), true);
			JSONObject userInfo = new JSONObject();
			UserModel curLoginUser = LoginManager.getCurrentUser();
			try {
				userInfo.putOpt("sender_nickname", curLoginUser.nickname);
				userInfo.putOpt("sender_headurl", curLoginUser.avatarUrl);
				msg.setExtra(userInfo.toString().getBytes());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			KTChat.sendMessage(getContext(), msg);
			String recordId = msg.recordId;
			if (chatAdapter != null) {
				ListItem item = chatAdapter.findItem(recordId);
				if (item != null) {
					item.update(8, 0, msg);
					item.update(202, 0,
							ErrorHandler.getItemView(messageList, item));
				}
			}
		} else {
			KTChat.stopTalk(getContext());
			KTChat.deleteMessage(getContext(), msg);
		}
		// Every call restores send-on-release, so the next recording starts in send mode.
		sendOnRelease = true;

	}

	@Override
	public void onItemAction(final ListItem item, int action, Object obj) {
		switch (action) {
		case 2:
		case 100:
			showImage((KTChatMessage) obj, true);
			break;
		case 3:
		case 101:
			showMessageMenu(obj, item);
			break;
		// The failed-send menu is anchored on the row's fail icon and offers delete or resend.
		case 7:
			final KTChatMessage msg = (KTChatMessage) obj;
			PopupOptions.MenuOptions options = new PopupOptions.MenuOptions();
			options.menuRes = R.menu.kt_chat_item_menu;
			View v = ErrorHandler.getItemView(messageList, item);
			ImageView clicked = (ImageView) v
					.findViewById(R.id.kt_chatitem_fail);
			options.anchorView = clicked;
			options.gravity = Gravity.RIGHT | Gravity.TOP;
			options.itemClickListener = new ItemDialog.ItemClickListener() {
				@Override
				public void onItemClick(ItemDialog dialog, MenuItem menuItem) {
					int id = menuItem.getItemId();
					if (id == R.id.kt_chat_item_menu_delete) {
						KTChat.stopPlay(getContext());
						KTChat.deleteMessage(getContext(), msg);
						chatAdapter.removeItem(item);
						hasNewMessages = true;
					} else if (id == R.id.kt_chat_item_menu_resend) {
						// Resend removes the old row; non-voice messages are also deleted from
						// storage and lose their ids, so sending creates fresh ones, while voice
						// messages keep theirs.
						if (msg.type != 1) {
							KTChat.deleteMessage(getContext(), msg);
						}

						chatAdapter.removeByRecordId(msg.recordId);
						if (msg.type != 1) {
							msg.messageId = null;
							msg.recordId = null;
						}
						addItem(createItem(msg), true);
						KTChat.sendMessage(getContext(), msg);
					}
					if (messageList != null) {
						chatAdapter.refresh();
					}
				}
				@Override
				public void onDismiss(ItemDialog dialog) {
				}
			};
			showMenu(options);
			break;
		// Each tap queues the message; when something was already queued playback stops, and a tap
		// under 400 ms after the last accepted one goes no further than refreshing its row.
		case 15:
			final KTChatMessage tappedMsg = (KTChatMessage) obj;
			pressDuration = System.currentTimeMillis() - lastPressTime;
			playQueue.add(tappedMsg);
			// taps in quick succession only stop the current playback
			if (playQueue.size() > 1) {
				KTChat.stopPlay(getContext());
				if (pressDuration < 400) {
					refreshItemStatus(tappedMsg);
					break;
				}
			}
			lastPressTime = System.currentTimeMillis();
			final KTChatMessage playingMsg = playQueue
					.get(playQueue.size() - 1);
			// Own voice messages are played after playDelay on a new thread without read tracking.
			String senderId = playingMsg.sender.getId();
			String userId = LoginManager.getCurrentUser().userId;
			if (userId.equals(senderId)) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(playDelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						KTChat.playMessage(getContext(), playingMsg);
					}
				});
				thread.start();
			} else {
				// A partner message not yet downloaded goes through playAudio, which downloads it
				// when the file is missing, and unread ones are marked read; a downloaded one is
				// recorded as heard if under seven days old and then played.
				int mediaStatus = playingMsg.media.status;
				if (mediaStatus == playingMsg.media.STATUS_DOWNLOAD_DEFAULT) {
					playAudio(playingMsg, true);
					if (playingMsg.status == 1) {
						KTChat.markMessageAsRead(AppContext.getContext(), playingMsg);
						hasNewMessages = true;
					}
				} else if (mediaStatus == playingMsg.media.STATUS_DOWNLOADED) {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(playDelay);
								JSONObject readedAudioIDs = KTChatHelper
										.getReadedAudioIDs();
								String messageId = playingMsg.messageId;
								if (!readedAudioIDs.has(messageId)) {
									if (System.currentTimeMillis()
											- playingMsg.time < 1000 * 60 * 60 * 24 * 7) {
										readedAudioIDs.put(messageId,
												playingMsg.time);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							KTChat.playMessage(getContext(), playingMsg);
						}
					});
					thread.start();
				}
			}
			break;
		case 16:
			if (lastPressTime > 400) {
				KTChat.stopPlay(getContext());
				playingItem = null;
				playQueue.clear();
			}
			break;
		case 103:
			String id = ((KTChatMessage) obj).sender.getId();
			// Profiles open only outside group chats and only for a non-empty sender id.
			if (chatGroupId == null && !TextUtils.isEmpty(id)) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				UserModel model = new UserModel();
				model.userId = id;
				params.put("model", model);
				ProfilePage controller = new ProfilePage(getContext(),
						null, params);
				pushPage(getContext(), controller);
			}
			break;
		}
	}

	@Override
	public void onBackPressed(Context context) {
		if (!isTalking) {
			if (TextUtils.isEmpty(gameCode)) {
				resetInputLayout();
				super.onBackPressed(context);
			} else {
				// a second back press within three seconds closes the group chat
				if (System.currentTimeMillis() - lastBackTime < 3000) {
					KTChatGroupManager.close();
				} else {
					ToastUtils.show(R.string.kt_press_again_to_exit);
				}
				lastBackTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Prefers the large image path and falls back to the normal path; an existing file is opened,
	 * a missing one is downloaded only when download is true and reopens through the download
	 * notification.
	 */
	private void showImage(KTChatMessage message, boolean download) {
		String path = message.media.largeImagePath;
		if (TextUtils.isEmpty(path)) {
			path = message.media.path;
		}
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			if (f.exists()) {
				ErrorHandler.openImage(null, path, null, this);
			} else if (download) {
				showLoading();
				KTChat.downloadMessage(getContext(), message);
			}
		}
	}

	/**
	 * Unlike showImage, prefers the normal path and falls back to the large image path; an
	 * existing file is recorded as heard and played on a new thread after playDelay.
	 */
	private void playAudio(final KTChatMessage message, boolean download) {
		String path = message.media.path;
		if (TextUtils.isEmpty(path)) {
			path = message.media.largeImagePath;
		}
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			if (f.exists()) {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(playDelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String messageId = message.messageId;
						JSONObject readedAudioIDs = KTChatHelper
								.getReadedAudioIDs();
						if (!readedAudioIDs.has(messageId)) {
							if (System.currentTimeMillis() - message.time < 1000 * 60 * 60 * 24 * 7) {
								try {
									readedAudioIDs.put(messageId, message.time);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						KTChat.playMessage(getContext(), message);
					}
				});
				thread.start();
			} else if (download) {
				showLoading();
				KTChat.downloadMessage(getContext(), message);
			}
		}
	}

	/**
	 * The menu is centred on the row; copy is kept only for text messages (type 3).
	 */
	private void showMessageMenu(Object obj, final ListItem item) {
		final KTChatMessage msg = ((KTChatMessage) obj);
		Activity act = (Activity) AppContext.getContext();
		MenuInflater mi = act.getMenuInflater();
		Menu menu = new ItemMenu(act);
		mi.inflate(R.menu.kt_chat_message_menu, menu);
		if (msg.type != 3) {
			menu.removeItem(R.id.kt_chat_message_menu_item_copy);
		}
		PopupOptions.MenuOptions options = new PopupOptions.MenuOptions();
		options.menu = menu;
		View v = ErrorHandler.getItemView(messageList, item);
		options.anchorView = v;
		options.gravity = Gravity.CENTER_HORIZONTAL;
		options.xOffset = v.getWidth() / 2;
		options.yOffset = -v.getHeight() / 2;
		options.itemClickListener = new ItemDialog.ItemClickListener() {
			@Override
			public void onItemClick(ItemDialog dialog, MenuItem menuItem) {
				if (menuItem.getItemId() == R.id.kt_chat_message_menu_item_copy) {
					copyText(msg.text);
				} else if (menuItem.getItemId() == R.id.kt_chat_message_menu_item_delete) {
					KTChat.stopPlay(ChatController.this.getContext());
					KTChat.deleteMessage(ChatController.this.getContext(), msg);
					if (messageList != null) {
						chatAdapter.removeItem(item);
						chatAdapter.refresh();
					}
					// Deleting a received message also drops its id from the heard-audio record.
					if (!KTChatHelper.isMessageSendFromMe(msg)) {
						JSONObject readedAudioIDs = KTChatHelper
								.getReadedAudioIDs();
						String messageId = msg.messageId;
						if (readedAudioIDs.has(messageId)) {
							readedAudioIDs.remove(messageId);
						}
					}
				}
			}

			@Override
			public void onDismiss(ItemDialog dialog) {
			}
		};
		showMenu(options);
	}

	/**
	 * Copies only non-empty text to the clipboard.
	 */
	protected void copyText(String text) {
		if (text.length() > 0) {
			ClipboardManager cm = (ClipboardManager) AppContext.getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text);
		}
	}

	/**
	 * Restores plain text input: the text field is focusable and shown, talk and panel controls
	 * are hidden, and the send button gives way to the voice button until text is typed.
	 */
	public void resetInputState() {
		inputActive = true;
		inputScrollView.setVisibility(View.VISIBLE);
		inputEditText.setFocusable(true);
		inputEditText.setFocusableInTouchMode(true);
		inputEditText.requestFocus();
		inputImageView.setVisibility(View.GONE);
		toolsToggleIcon.setVisibility(View.GONE);
		hideIcon.setVisibility(View.GONE);
		talkButton.setVisibility(View.GONE);
		talkModeButton.setVisibility(View.VISIBLE);
		keyboardToggle.setVisibility(View.VISIBLE);
		keyboardPanel.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		voiceButton.setVisibility(View.VISIBLE);
		resetInputLayout();
		hideBottomPanel();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Cancels a too-short press: recording stops, the volume view shows mode 2 for 2 seconds,
		// then a what-9 message with no object finishes the talk.
		case 10:
			KTChat.stopTalk(getContext());
			if (volumeView != null) {
				talkCancelled = true;
				volumeView.setMode(2);
				volumeView.setSeconds(2);
				final Message delayMessage = new Message();
				delayMessage.what = 9;
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							getHandler().sendMessage(delayMessage);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			break;
		// Timer tick: shows the seconds recorded so far.
		case 8:
			int time = msg.arg1;
			if (volumeView != null) {
				volumeView.setSeconds(time);
			}
			break;
		// Recording hit its limit: the display stays at 60 seconds.
		case 2:
			if (volumeView != null) {
				volumeView.setSeconds((int) (maxTalkDuration / 1000));
			}
			break;
		// Polling tick: shows the current recording power.
		case 1:
			if (volumeView != null) {
				volumeView.setVolume(KTChat.talkingPower(getContext()));
			}
			break;
		// Finishes a recording: with no network or after a pause the recording is deleted;
		// otherwise a recording in msg.obj is sent unless cancelled, or the stored timeout message
		// is sent, and the talk state is reset in every branch.
		case 9:
			if (!SysUtils.isNetworkAvailable(AppContext.getContext())) {
				ToastUtils.show(R.string.kt_network_fail_2);
				resetTalkState();
				if (msg.obj != null) {
					KTChat.deleteMessage(getContext(),
							(KTChatMessage) msg.obj);
				} else {
					KTChat.deleteMessage(getContext(), timeoutMessage);
				}
			} else if (isPaused) {
				isPaused = false;
				resetTalkState();
				if (msg.obj != null) {
					KTChat.deleteMessage(getContext(),
							(KTChatMessage) msg.obj);
				} else {
					KTChat.deleteMessage(getContext(), timeoutMessage);
				}
			} else {
				if (msg.obj != null) {
					if (!talkCancelled) {
						sendVoiceMessage((KTChatMessage) msg.obj);
					}
				} else if (timeoutMessage != null) {
					sendVoiceMessage(timeoutMessage);
				}
				resetTalkState();
			}
			break;
		// Sends the image path that processImage prepared on its thread.
		case 5:
			sendImageMessage((String) msg.obj);
			break;
		// Starts recording for the target, limited to maxTalkDuration.
		case 15:
			KTChat.startTalk(getContext(), chatTarget, 0, true,
					(int) maxTalkDuration);
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onRefresh() {
		KTLog.v("KTChatController", "TopicList refresh...");
		super.onRefresh();
		UiUtils.hideSoftInput(getRootView());
		KTChat.requestMessages(getContext(), chatTarget, true);
	}

	/**
	 * Pager adapter over a fixed list of views; each position maps to the same view object, so
	 * isViewFromObject compares by identity.
	 */
	class PageViewAdapter extends PagerAdapter {

		private List<View> pageViews;

		public PageViewAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes and re-adds the same view instances as the user swipes, so pages are never
		 * rebuilt.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}

	private void setSending(boolean sending) {
	}

	@Override
	public void onDetachView(Context context) {
		super.onDetachView(context);
	}

	@Override
	protected boolean isSelfProfile() {
		return false;
	}

	@Override
	public void onAttachView(Context context) {
		super.onAttachView(context);
	}

	/**
	 * Without a network the talk state is reset and nothing starts; otherwise playback stops, the
	 * rest of the UI is locked and the animation starts recording.
	 */
	@SuppressLint("NewApi")
	public void startTalk(View v) {
		if (!SysUtils.isNetworkAvailable(AppContext.getContext())) {
			ToastUtils.show(R.string.kt_network_fail_2);
			resetTalkState();
		} else {
			isTalking = true;
			KTChat.stopPlay(getContext());
			setChatUiClickable(false);
			beginTalkAnimation(v);
		}
	}

	/**
	 * Clears every piece of talk state together, including talkOverlay and volumeView, which
	 * setChatUiClickable looks up again on the next recording.
	 */
	private void resetTalkState() {
		setChatUiClickable(true);
		talkButton.setText(getContext().getResources().getString(
				R.string.kt_hold_to_talk));
		cancelTalkTimer();
		isTalking = false;
		talkOverlay = null;
		timeoutMessage = null;
		talkCancelled = false;
		volumeView = null;
	}

	/**
	 * Tints the pressed background, posts what 15 to start recording and starts a thread that
	 * posts what 1 every 60 ms while isTalking is true.
	 */
	public void beginTalkAnimation(View v) {
		setContrast(colorMatrix, 0.3888889f);
		if (pressedBackground != null) {
			pressedBackground.setColorFilter(new ColorMatrixColorFilter(
					colorMatrix));
		}

		v.invalidate();
		getHandler().sendEmptyMessage(15);
		// poll the recording volume while talking
		new Thread() {
			@Override
			public void run() {
				super.run();
				while (isTalking) {
					try {
						getHandler().sendEmptyMessage(1);
						sleep(60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Stops the timer, resets the seconds count to 1 and clears both press times.
	 */
	private void cancelTalkTimer() {
		if (talkTimer != null) {
			talkTimer.cancel();
			talkTimer = null;
		}
		if (talkTimerTask != null) {
			talkTimerTask = null;
		}
		talkSeconds = 1;
		pressStartTime = 0;

		pressEndTime = 0;
	}

	/**
	 * Fills the matrix to scale each colour channel by 1 + contrast around the middle grey value.
	 * Example: contrast 0.3888889 gives scale about 1.389 and offset (-0.5 * 1.389 + 0.5) * 255,
	 * about -49.6.
	 */
	private void setContrast(ColorMatrix cm, float contrast) {
		float scale = contrast + 1.f;
		float translate = (-.5f * scale + .5f) * 255.f;
		cm.set(new float[] { scale, 0, 0, 0, translate, 0, scale, 0, 0,
				translate, 0, 0, scale, 0, translate, 0, 0, 0, 1, 0 });
	}

	private boolean isSdcardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Locks or unlocks the UI around a recording by showing or hiding the top bar and content
	 * overlay; in group chats the views come from the group manager's root, elsewhere from the
	 * settings root, whose tabs are also made unclickable. It also captures talkOverlay and
	 * volumeView for the talk code.
	 */
	public void setChatUiClickable(boolean isClickable) {
		if (!TextUtils.isEmpty(chatGroupId)) {
			View rootView = KTChatGroupManager.rootView;
			if (rootView != null) {
				View contentOverlay = rootView
						.findViewById(R.id.kt_handover_content_overlay);
				talkOverlay = rootView.findViewById(R.id.kt_topbar);
				if (isClickable) {
					talkOverlay.setVisibility(View.GONE);
					contentOverlay.setVisibility(View.GONE);
				} else {
					talkOverlay.setVisibility(View.VISIBLE);
					contentOverlay.setVisibility(View.VISIBLE);
				}
				volumeView = (ChatVolumeView) talkOverlay
						.findViewById(R.id.kt_chat_volume_view);
			}
		} else {
			View rootView = SettingsManager.getRootView();
			if (rootView != null) {
				rootView.findViewById(R.id.kt_tabbar_chats).setClickable(
						isClickable);
				ViewGroup rootTab = (ViewGroup) rootView
						.findViewById(R.id.kt_tabhost);
				int childCount = rootTab.getChildCount();
				for (int i = 0; i < childCount; i++) {
					rootTab.getChildAt(i).setClickable(isClickable);
				}
				View contentOverlay = rootView
						.findViewById(R.id.kt_handover_content_overlay);
				talkOverlay = rootView.findViewById(R.id.kt_topbar);
				if (talkOverlay != null) {
					if (isClickable) {
						talkOverlay.setVisibility(View.GONE);
						contentOverlay.setVisibility(View.GONE);
					} else {
						talkOverlay.setVisibility(View.VISIBLE);
						contentOverlay.setVisibility(View.VISIBLE);
					}
					volumeView = (ChatVolumeView) talkOverlay
							.findViewById(R.id.kt_chat_volume_view);
				}
			}
		}
	}
}
