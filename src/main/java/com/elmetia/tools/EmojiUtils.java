/*
 * A fixed table pairs each key with its emoji text; the static block copies the keys, in table
 * order, into emojiNames for the panel and the pairs into a lookup map. A key's bitmap is drawn on
 * first request and cached. getEmojiText wraps the text in an ImageSpan of that bitmap, so
 * inserted text keeps the real characters but shows the drawing.
 */
package com.elmetia.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The emoji of the chat's emoji panel: each key names one Unicode emoji, drawn as a bitmap. */
public class EmojiUtils {
	/**
	 * Each row is a key and its emoji text; the row order is the order of emojiNames.
	 */
	private static final String[][] EMOJI = {
			{"smile", "\ud83d\ude04"}, {"grin", "\ud83d\ude01"}, {"joy", "\ud83d\ude02"}, {"wink", "\ud83d\ude09"},
			{"blush", "\ud83d\ude0a"}, {"heart_eyes", "\ud83d\ude0d"}, {"kiss", "\ud83d\ude18"}, {"tongue", "\ud83d\ude1b"},
			{"cool", "\ud83d\ude0e"}, {"smirk", "\ud83d\ude0f"}, {"sad", "\ud83d\ude1e"}, {"cry", "\ud83d\ude22"},
			{"sob", "\ud83d\ude2d"}, {"angry", "\ud83d\ude20"}, {"scream", "\ud83d\ude31"}, {"sleepy", "\ud83d\ude2a"},
			{"relaxed", "\u263a"}, {"heart", "\u2764"}, {"sun", "\u2600"}, {"cloud", "\u2601"},
			{"v", "\u270c"}, {"star", "\u2b50"}, {"thumbsup", "\ud83d\udc4d"}, {"clap", "\ud83d\udc4f"},
			{"rose", "\ud83c\udf39"}, {"gift", "\ud83c\udf81"}, {"cake", "\ud83c\udf70"}, {"beer", "\ud83c\udf7a"}};

	/**
	 * Fixed-size, since it comes from Arrays.asList: adding or removing throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> emojiNames;
	private static final HashMap<String, String> texts = new HashMap<String, String>();
	/**
	 * Never cleared, so the first call's display density sets each key's size for all later calls.
	 */
	private static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	static {
		String[] names = new String[EMOJI.length];
		for (int i = 0; i < EMOJI.length; i++) {
			names[i] = EMOJI[i][0];
			texts.put(EMOJI[i][0], EMOJI[i][1]);
		}
		emojiNames = Arrays.asList(names);
	}

	/** The emoji drawn 24dp square. */
	public static synchronized Bitmap getEmojiBitmap(Context context, String key) {
		Bitmap bitmap = bitmaps.get(key);
		String text = texts.get(key);
		// An unknown key has no text and returns null.
		if (bitmap == null && text != null) {
			// 24dp in pixels, rounded: at density 2.0, 24 × 2 + 0.5 = 48.5 gives 48.
			int size = (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(size * 0.8f);
			paint.setTextAlign(Paint.Align.CENTER);
			// Centred across, with the baseline at 80% of the height: on a 48 px square, text size
			// 38.4 drawn at x 24, y 38.4.
			new Canvas(bitmap).drawText(text, size / 2f, size * 0.8f, paint);
			bitmaps.put(key, bitmap);
		}
		return bitmap;
	}

	/** The emoji as text to insert: its character(s), shown as its bitmap. */
	public static CharSequence getEmojiText(Context context, String key) {
		String text = texts.get(key);
		if (text == null) {
			// An unknown key inserts nothing.
			return "";
		}
		SpannableString s = new SpannableString(text);
		// The span covers the whole text, both chars of a surrogate pair included, so the bitmap
		// shows in place of every char of the emoji.
		s.setSpan(new ImageSpan(context, getEmojiBitmap(context, key)), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
}
