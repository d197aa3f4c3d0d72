/*
 * Renders one topic as a cover tile with an avatar and title. The constructor stores the topic,
 * listener and parent view and builds two image helpers: one over the bitmap loader with a
 * placeholder default, one over the avatar loader. On first use getView wraps the inflated tile in
 * a LinearLayout and sizes the cover container from dimension and ratio resources. bindView then
 * fills the cover, avatar and title, and bindListeners attaches the avatar click. release clears
 * both helpers before dropping them.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ImageConfig;
import com.elmetia.core.ListItem;
import com.elmetia.core.ListItemModel;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.widget.HorizontalListView;

public class ImageRowAdapter extends ListItem {
    private Topic card;
    private ViewGroup parentView;
    private ImageUrlUtils imageLoader;
    private ImageUrlUtils avatarLoader;
    private int itemWidth;

    public ImageRowAdapter(Topic card, ViewListener delegate, ViewGroup parent) {
        super();
        setListener(delegate);
        this.card = card;
        this.parentView = parent;
        // Taken from the parent's width at construction time in integer arithmetic; a parent not
        // yet laid out has width 0, giving (0 - 16) / 3 = -5.
        this.itemWidth = (this.parentView.getWidth() - 16) / 3;

        ImageLoaderHolder.init();
        // imageLoader has the placeholder default and is used below for the user avatar.
        imageLoader = new ImageUrlUtils(this, ImageLoaderHolder.getBitmapLoader());
        imageLoader.setDefaultImage(R.drawable.avatarPlaceholder);

        ImageLoaderHolder.init();
        // avatarLoader has no default image set here and is used below for the cover.
        avatarLoader = new ImageUrlUtils(this, ImageLoaderHolder.getAvatarLoader());
    }

    static class ViewHolder {
        public View container;
        public ImageView coverImage;
        public ImageView actionImage;
        public TextView titleText;
    }

    @Override
    public View getView(View convertView, boolean needBeautifyImage) {
        ViewHolder holder = null;
        if (convertView == null) {
            Context context = AppContext.getContext();

            // The returned row is this fresh LinearLayout wrapping the inflated tile. It carries
            // the holder tag, and the findViewById lookups below search through it.
            convertView = new LinearLayout(AppContext.getContext());

            View view = LayoutInflater.from(context).inflate(
                    R.layout.image_row_item, null, false);
            ((ViewGroup) convertView).addView(view);

            holder = new ViewHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
            holder.container = convertView.findViewById(R.id.coverContainer);

            // size the container from the configured cover and container ratios
            ViewGroup.LayoutParams holderlp = holder.container
                    .getLayoutParams();
            Resources res = context.getResources();
            // Passes the base cover size and a width/height ratio; the float cast keeps the ratio
            // fractional, e.g. 16/9 gives about 1.78 instead of 1. Only index 1 of the result is
            // used as the height.
            int[] defaultCoverImageSize = ErrorHandler.getScaledSize(
                    context,
                    res.getDimensionPixelSize(R.dimen.coverImageSize),
                    ((float) res.getInteger(R.integer.coverRatioWidth)) / res.getInteger(R.integer.coverRatioHeight));
            int containerHeight = defaultCoverImageSize[1]
                    - res.getDimensionPixelSize(R.dimen.coverHeightOffset);
            // Landscape keeps this height; portrait subtracts a further offset below.
            holderlp.height = containerHeight;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                holderlp.height = containerHeight
                        - res.getDimensionPixelSize(R.dimen.portraitHeightOffset);
                // Multiplies before dividing in integers: height 240 with containerRatioHeight 4
                // and containerRatioWidth 3 gives 240 * 4 / 3 = 320. The landscape branch uses the
                // inverse ratio, so the same 240 gives 180.
                holderlp.width = holderlp.height * res
                        .getInteger(R.integer.containerRatioHeight) / res
                        .getInteger(R.integer.containerRatioWidth);
            } else {
                holderlp.width = holderlp.height * res
                        .getInteger(R.integer.containerRatioWidth) / res
                        .getInteger(R.integer.containerRatioHeight);
            }
            // Sizing runs only when the row is created, so a recycled row keeps the size for the
            // orientation in effect when it was built.
            holder.container.setLayoutParams(holderlp);

            holder.actionImage = (ImageView) convertView.findViewById(R.id.itemAvatar);
            holder.titleText = (TextView) convertView.findViewById(R.id.coverTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, needBeautifyImage);
        bindListeners(holder);
        return convertView;
    }

    private void bindView(final ViewHolder holder, boolean needBeautifyImage) {
        if (card != null) {
            // With a null or empty cover URL the cover view is not touched, so a recycled row
            // keeps the previous topic's cover.
            if (card.coverUrl != null && !"".equals(card.coverUrl)) {
                avatarLoader.loadImage(
                        ImageUrlUtils.buildUrl(card.coverUrl,
                                ImageConfig.coverSize,
                                ImageConfig.coverSize), holder.coverImage,
                        !needBeautifyImage);
            }
            // A null or empty avatar URL sets the placeholder explicitly, so a recycled row does
            // not keep an earlier avatar.
            if (!TextUtils.isEmpty(card.user.avatarUrl)) {
                imageLoader.loadImage(
                        ImageUrlUtils.buildUrl(card.user.avatarUrl,
                                ImageConfig.thumbnailSize, ImageConfig.thumbnailSize),
                        holder.actionImage, !needBeautifyImage);
            } else {
                holder.actionImage.setImageResource(R.drawable.avatarPlaceholder);
            }
            holder.titleText.setText(card.content);
        }
    }

    private void bindListeners(ViewHolder holder) {
        // A new listener is made on every bind. A click turns HorizontalListView touch handling
        // off before sending event 1001 with the user; nothing in this class turns it back on.
        holder.actionImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HorizontalListView.setTouchEnabled(false);
                sendEvent(1001, card.user);
            }
        });
    }

    @Override
    public void release() {
        card = null;
        // Each helper is cleared before its reference is dropped, and the null checks let release
        // run more than once.
        if (imageLoader != null) {
            imageLoader.clear();
            imageLoader = null;
        }
        if (avatarLoader != null) {
            avatarLoader.clear();
            avatarLoader = null;
        }
        parentView = null;
        super.release();
    }

    @Override
    public ListItemModel getModel() {
        return card;
    }

}
