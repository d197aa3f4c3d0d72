package com.elmetia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** A text with pictures in it: each name given with setImages is shown as its bitmap, as tall as a line. */
public class KTCompoundText extends TextView {
    private HashMap<String, Bitmap> images;

    public KTCompoundText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pictures by the names the text holds them under; set before the text. */
    public void setImages(HashMap<String, Bitmap> images) {
        this.images = images;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (images == null || images.isEmpty() || text == null) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int size = getLineHeight();
        String plain = text.toString();
        for (Map.Entry<String, Bitmap> image : images.entrySet()) {
            for (int start = plain.indexOf(image.getKey()); start >= 0; start = plain.indexOf(image.getKey(), start + 1)) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), image.getValue());
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), start, start + image.getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
