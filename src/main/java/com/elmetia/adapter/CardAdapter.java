/*
 * Renders one topic card as a list row. The constructor stores the topic and listener, builds the
 * base class image helper with an avatar placeholder default, and reads the count format string.
 * getView inflates or reuses a row and binds the user's avatar, nickname, content and reply count,
 * then attaches an avatar click handler. getView depends on the two-argument constructor having
 * set card and imageUtils. release drops the card and format.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ImageConfig;
import com.elmetia.core.ListItem;
import com.elmetia.core.ListItemModel;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.ToastUtils;

public class CardAdapter extends ListItem {
    private View.OnClickListener clickListener;
    private Topic card;
    private String countFormat;

    /**
     * Holds the row's child views in the root view's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView titleText;
        public TextView descText;
        public TextView countText;

    }

    /**
     * Leaves card, imageUtils and countFormat unset; getView reads card.user, so it needs the
     * two-argument constructor.
     */
    public CardAdapter() {

    }

    public CardAdapter(Topic card, ViewListener listener) {
        super();
        this.card = card;
        setListener(listener);
        Context context = AppContext.getContext();
        ImageLoaderHolder.init();
        super.imageUtils = new ImageUrlUtils(this,
                ImageLoaderHolder.getBitmapLoader());
        super.imageUtils.setDefaultImage(R.drawable.avatarPlaceholder);
        countFormat = context.getString(R.string.countFormat);
    }

    @Override
    public View getView(View convertView, boolean needBeautifyImage) {
        ViewHolder holder = null;
        Context context = AppContext.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.card_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.itemAvatar);
            holder.titleText = (TextView) convertView.findViewById(R.id.itemTitle);
            holder.descText = (TextView) convertView.findViewById(R.id.itemContent);
            holder.countText = (TextView) convertView.findViewById(R.id.itemCount);
            convertView.setTag(holder);
        } else {
            // The tag is cast straight to this ViewHolder, so a recycled row must have been built
            // by this adapter.
            holder = (ViewHolder) convertView.getTag();
        }
        // With no user nothing is bound, and a recycled row keeps what it showed before.
        if (card.user != null) {
            if (!TextUtils.isEmpty(card.user.avatarUrl)) {
                // The URL asks for a square thumbnailSize by thumbnailSize image; the last
                // argument is the inverse of needBeautifyImage.
                super.imageUtils.loadImage(
                        ImageUrlUtils.buildUrl(card.user.avatarUrl,
                                ImageConfig.thumbnailSize, ImageConfig.thumbnailSize),
                        holder.icon, !needBeautifyImage);
            } else {
                holder.icon.setImageResource(R.drawable.avatarPlaceholder);
            }
            holder.titleText.setText(card.user.nickname);
            holder.descText.setText(card.content);
            // Portrait rows allow 3 description lines, other orientations 2.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                holder.descText.setMaxLines(3);
            } else {
                holder.descText.setMaxLines(2);
            }
            // Runs after setText(card.content), so null or empty content is overwritten with the
            // emptyContent string wrapped in square brackets.
            if (TextUtils.isEmpty(card.content)) {
                holder.descText.setText("["
                        + AppContext.getContext().getString(
                                R.string.emptyContent) + "]");
            }

            // countFormat is null after release, and then countText keeps its old text; otherwise
            // the converted format is filled with card.replyCount.
            if (countFormat != null) {
                holder.countText.setText(String.format(
                        ToastUtils
                                .convertFormat(countFormat),
                        card.replyCount));
            }

            holder.icon.setOnClickListener(getClickListener());
        }
        return convertView;
    }

    /**
     * Builds the listener once and reuses it on every bind. It reads card only when clicked, so it
     * sends event 2001 with the user of whatever card the adapter holds at that moment.
     */
    private View.OnClickListener getClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendEvent(2001, card.user);
                }
            };
        }
        return clickListener;
    }

    @Override
    public ListItemModel getModel() {
        return card;
    }

    @Override
    public void release() {
        card = null;
        countFormat = null;
        super.release();
    }

}
