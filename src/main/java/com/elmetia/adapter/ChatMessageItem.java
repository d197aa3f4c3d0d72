/*
 * Binds one chat message into a recycled or newly inflated row, and subclasses add their own
 * widgets after super.bindView. The tap and long-press handlers capture the message at bind time
 * and report through sendEvent. Updates from the page arrive through onEvent, which only changes
 * the model or the playing flag. Only action 202 redraws a view; the others show on the next
 * getView.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.chat.KTChatMessage;
import com.elmetia.core.AppContext;
import com.elmetia.core.ImageConfig;
import com.elmetia.core.ListItem;
import com.elmetia.core.ListItemModel;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.MessageData;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * A chat message row (SentMessageItem, ReceivedMessageItem): the time above it when asked, the
 * sender's avatar, and the text, image or voice (seconds, playing) in a bubble. Tapping the bubble
 * sends the row's image action for an image, 15 (play) or 16 (stop) for a voice; a long press sends
 * the row's menu action. The page's updates: 0 sent, 1 failed, 102 read (the message's new state),
 * 4 show the time, 8 the message to show, 201 playback ended, 202 redraw into the view given.
 */
abstract class ChatMessageItem extends ListItem {
	protected final MessageData data;
	/**
	 * The playing flag belongs to the item, not the view. Taps flip it and action 201 clears it,
	 * and it only tints the voice icon.
	 */
	protected boolean playing;

	ChatMessageItem(ViewListener listener, KTChatMessage message, boolean needDisplayTime) {
		setListener(listener);
		data = new MessageData(message, needDisplayTime);
		imageUtils = new ImageUrlUtils(this, ImageLoaderHolder.getAvatarLoader());
		imageUtils.setDefaultImage(R.drawable.avatarPlaceholder);
	}

	abstract int getLayoutId();

	/** What tapping an image and long-pressing the bubble send. */
	abstract int getImageAction();

	abstract int getMenuAction();

	@Override
	public ListItemModel getModel() {
		return data;
	}

	@Override
	public View getView(View convertView, boolean needBeautifyImage) {
		if (convertView == null) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(getLayoutId(), null);
		}
		prepareView();
		// When needBeautifyImage is false, avatar loading is limited to the cache.
		bindView(convertView, !needBeautifyImage);
		return convertView;
	}

	protected void bindView(View view, boolean cacheOnly) {
		final KTChatMessage message = data.getMessage();
		Context context = view.getContext();
		TextView time = (TextView) view.findViewById(R.id.kt_chatitem_time);
		time.setVisibility(data.showTime ? View.VISIBLE : View.GONE);
		// A time of zero or less shows the current time instead.
		time.setText(DateUtils.formatDateTime(context, message.time > 0 ? message.time : System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		String avatar = message.sender == null ? null : message.sender.avatar();
		if (TextUtils.isEmpty(avatar)) {
			// When the sender has no avatar, the head url from the message's extra JSON is used.
			avatar = getExtra("sender_headurl");
		}
		ImageView avatarView = (ImageView) view.findViewById(R.id.kt_chatitem_avatar);
		if (TextUtils.isEmpty(avatar)) {
			avatarView.setImageResource(R.drawable.avatarPlaceholder);
		} else {
			imageUtils.loadImage(ImageUrlUtils.buildUrl(avatar, ImageConfig.avatarSize, ImageConfig.avatarSize),
					avatarView, cacheOnly);
		}

		TextView text = (TextView) view.findViewById(R.id.kt_chatitem_text);
		ImageView image = (ImageView) view.findViewById(R.id.kt_chatitem_image);
		View voice = view.findViewById(R.id.kt_chatitem_voice);
		text.setVisibility(message.type == 3 ? View.VISIBLE : View.GONE);
		image.setVisibility(message.type == 2 ? View.VISIBLE : View.GONE);
		voice.setVisibility(message.type == 1 ? View.VISIBLE : View.GONE);
		View bubble = text;
		if (message.type == 3) {
			text.setText(message.text);
		} else if (message.type == 2) {
			bubble = image;
			Bitmap bitmap = thumbnail(message);
			if (bitmap == null) {
				image.setImageResource(R.drawable.imagePlaceholder);
			} else {
				image.setImageBitmap(bitmap);
			}
		} else {
			bubble = voice;
			long duration = message.media == null ? 0 : message.media.duration;
			((TextView) view.findViewById(R.id.kt_chatitem_voice_length)).setText((duration + 500) / 1000 + "\"");
			ImageView icon = (ImageView) view.findViewById(R.id.kt_chatitem_voice_icon);
			if (playing) {
				icon.setColorFilter(context.getResources().getColor(R.color.kt_chat_playing));
			} else {
				icon.clearColorFilter();
			}
		}
		bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.type == 2) {
					sendEvent(getImageAction(), message);
				} else if (message.type == 1) {
					// The flag is flipped and the row redrawn from cache at once, so the tint
					// changes before the page acts on 15 or 16. getRowView climbs from the bubble
					// to the row root.
					boolean stop = playing;
					playing = !stop;
					bindView(getRowView(v), true);
					sendEvent(stop ? 16 : 15, message);
				}
			}
		});
		bubble.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendEvent(getMenuAction(), message);
				return true;
			}
		});
	}

	/** The row's view that holds v. */
	private static View getRowView(View v) {
		// findViewById searches a view and its descendants, so the first ancestor that holds the
		// time view is the row's root.
		while (v.findViewById(R.id.kt_chatitem_time) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** A small bitmap of the message's image file, if it is on this device. */
	private static Bitmap thumbnail(KTChatMessage message) {
		String path = message.media == null ? null : message.media.path;
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// The sample size doubles in powers of two until the longer side is at most twice
		// thumbnailSize. An undecodable file leaves outWidth at -1, so the loop never runs, the
		// last decode gives null, and the placeholder shows.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > ImageConfig.thumbnailSize * 2) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/** A value the sender put in the message's extra (its nickname and head url). */
	protected String getExtra(String key) {
		byte[] extra = data.getMessage().getExtra();
		try {
			// Because optString defaults to null, a missing key gives null rather than an empty
			// string. Bad JSON or bad bytes also give null.
			return extra == null ? null : new JSONObject(new String(extra, "UTF-8")).optString(key, null);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onEvent(int action, int code, Object obj) {
		KTChatMessage message = data.getMessage();
		switch (action) {
		case 0:
		case 1:
		case 102:
			// Only the status is always copied; a zero time or a null messageId in the update
			// keeps the row's own value.
			KTChatMessage update = (KTChatMessage) obj;
			message.status = update.status;
			if (update.time > 0) {
				message.time = update.time;
			}
			if (update.messageId != null) {
				message.messageId = update.messageId;
			}
			break;
		case 4:
			// No action clears showTime again.
			data.showTime = true;
			break;
		case 8:
			data.setMessage((KTChatMessage) obj);
			break;
		case 201:
			playing = false;
			break;
		case 202:
			if (obj instanceof View) {
				// Only a View object is bound, and from cache only.
				bindView((View) obj, true);
			}
			break;
		}
	}
}
