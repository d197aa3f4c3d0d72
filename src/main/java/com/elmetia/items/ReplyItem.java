/*
 * Shows one Reply as a list row, turns taps on it into events for the owning page, and redraws
 * once the page answers. getView fills in the avatar, nickname, content, time and like count, and
 * wires the like and operation buttons to sendEvent with the reply. onEvent refreshes the whole
 * adapter, not just this row.
 */
package com.elmetia.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.ListItemModel;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.Reply;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.ToastUtils;
import com.elmetia.tools.Tools;

/**
 * A reply under a topic. Tells its page: ACTION_LIKE or ACTION_UNLIKE from its like button, ACTION_MENU from its
 * operation button (each with the Reply); the page tells it once done (2 liked, 3 unliked).
 */
public class ReplyItem extends ListItem {
    public static final int ACTION_LIKE = 2;
    public static final int ACTION_UNLIKE = 5;
    public static final int ACTION_MENU = 6;

    private final Reply reply;

    public ReplyItem(ViewListener listener, Reply reply) {
        this.reply = reply;
        setListener(listener);
        // Avatars use the avatar loader's cache, not the picture loader's.
        imageUtils = new ImageUrlUtils(this, ImageLoaderHolder.getAvatarLoader());
        imageUtils.setDefaultImage(R.drawable.avatarPlaceholder);
    }

    @Override
    public View getView(View convertView, boolean needBeautifyImage) {
        Context context = AppContext.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.elmetia_reply_item, null);
        }
        // A null author leaves the title empty. The image flag passed on is needBeautifyImage
        // negated.
        showAvatar(reply.author, (ImageView) convertView.findViewById(R.id.itemAvatar), !needBeautifyImage);
        ((TextView) convertView.findViewById(R.id.itemTitle)).setText(reply.author == null ? "" : reply.author.nickname);
        ((TextView) convertView.findViewById(R.id.itemContent)).setText(reply.content);
        ((TextView) convertView.findViewById(R.id.itemTime)).setText(Tools.formatTime(context, reply.time * 1000));
        TextView like = (TextView) convertView.findViewById(R.id.elmetia_like_button);
        // The elmetia_like string goes through ToastUtils.convertFormat before likeCount is
        // formatted into it.
        like.setText(String.format(ToastUtils.convertFormat(context.getString(R.string.elmetia_like)), reply.likeCount));
        like.setSelected(reply.liked == 1);
        // Listeners are set again on every call because a recycled convertView still holds the
        // previous row's listeners, which would send that row's reply.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the like state at tap time: liked 1 sends
                // ACTION_UNLIKE, and any other value sends ACTION_LIKE.
                sendEvent(reply.liked == 1 ? ACTION_UNLIKE : ACTION_LIKE, reply);
            }
        });
        convertView.findViewById(R.id.elmetia_reward_operator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(ACTION_MENU, reply);
            }
        });
        return convertView;
    }

    /** The page changed the reply (liked, unliked): show it anew. */
    @Override
    public void onEvent(int action, int type, Object args) {
        // The adapter is null until the item is in one. Action, type and args are not read.
        if (getAdapter() != null) {
            getAdapter().refresh();
        }
    }

    @Override
    public ListItemModel getModel() {
        return reply;
    }
}
