/*
 * Draws one topic row: getView reuses convertView or inflates elmetia_topic_item, loads the
 * author's avatar through the ImageUrlUtils the constructor set up with the avatar loader and
 * placeholder, and fills title, content and the reply and like counts. Empty fields fall back: no
 * title shows the author's nickname, or empty text without a user; no content shows the
 * emptyContent string in brackets. A tap sends ACTION_OPEN with the Topic to the listener.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.ListItemModel;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.ToastUtils;

/** A topic in a topic list: its author, title, content and counts; a tap opens it (ACTION_OPEN, the Topic). */
public class TopicItem extends ListItem {
    public static final int ACTION_OPEN = 1;

    private Topic topic;

    public TopicItem(ViewListener listener, Topic topic) {
        this.topic = topic;
        setListener(listener);
        imageUtils = new ImageUrlUtils(this, ImageLoaderHolder.getAvatarLoader());
        imageUtils.setDefaultImage(R.drawable.avatarPlaceholder);
    }

    @Override
    public View getView(View convertView, boolean needBeautifyImage) {
        Context context = AppContext.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.elmetia_topic_item, null);
        }
        showAvatar(topic.user, (ImageView) convertView.findViewById(R.id.itemAvatar), !needBeautifyImage);
        ((TextView) convertView.findViewById(R.id.itemTitle)).setText(TextUtils.isEmpty(topic.title)
                ? (topic.user == null ? "" : topic.user.nickname) : topic.title);
        ((TextView) convertView.findViewById(R.id.itemContent)).setText(TextUtils.isEmpty(topic.content)
                ? "[" + context.getString(R.string.emptyContent) + "]" : topic.content);
        ((TextView) convertView.findViewById(R.id.itemCount)).setText(String.format(
                ToastUtils.convertFormat(context.getString(R.string.elmetia_topic_counts)), topic.replyCount, topic.likeCount));
        // Replaced on each bind so a recycled row opens this topic rather than the one it showed
        // before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(ACTION_OPEN, topic);
            }
        });
        return convertView;
    }

    @Override
    public ListItemModel getModel() {
        return topic;
    }
}
