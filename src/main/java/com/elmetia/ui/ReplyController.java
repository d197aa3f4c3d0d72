/*
 * Builds the header row above a topic's replies and wires its buttons. load passes the kept header
 * view to getView: the first call inflates the layout, and later calls rebind that same view to
 * the current model. setModel and onAction both end in load. Report, hide and menu clicks reach
 * the page through sendEvent with the topic. The like button sends its own request and changes the
 * shared Topic only on success. Avatars go through an ImageUrlUtils tied to this item and the
 * avatar loader, showing a placeholder until the bitmap arrives.
 */
package com.elmetia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.community.api.TopicApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.ListItemModel;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.ToastUtils;
import com.elmetia.tools.Tools;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

/**
 * The topic above its replies: author, title, content and its buttons. Liking is done here (then
 * kt.likedtopic or kt.unlikedtopic is posted with the topic); the page is told ACTION_REPORT, ACTION_HIDE
 * (the author's) and ACTION_MENU with the topic, and ACTION_ERROR with a failed request's error.
 */
public class ReplyController extends ListItem {
    /**
     * Codes passed to sendEvent; the page's listener must switch on the same numbers.
     */
    public static final int ACTION_REPORT = 1003;
    public static final int ACTION_HIDE = 1004;
    public static final int ACTION_ERROR = 1005;
    public static final int ACTION_MENU = 1008;

    private Topic model;
    private View headerView;

    public ReplyController(Topic model, ViewListener listener) {
        this.model = model;
        setListener(listener);
        imageUtils = new ImageUrlUtils(this, ImageLoaderHolder.getAvatarLoader());
        imageUtils.setDefaultImage(R.drawable.avatarPlaceholder);
    }

    /** Makes the header view and shows the topic in it. */
    public void load() {
        // Passing the kept view back makes getView reuse it instead of inflating again.
        headerView = getView(headerView, true);
    }

    public View getHeaderView() {
        return headerView;
    }

    /** Shows another copy of the topic (as the server answered it again). */
    public void setModel(Topic model) {
        this.model = model;
        load();
    }

    /** The page tells of a change to the topic (its like state): show it anew. */
    public void onAction(int action, int code, Object arg) {
        // The arguments are not read. Any action redraws from the current model, which already
        // holds changes made to the shared Topic.
        load();
    }

    @Override
    public View getView(View convertView, boolean needBeautifyImage) {
        Context context = AppContext.getContext();
        if (convertView == null) {
            // Inflated without a parent, and only when no view was given.
            convertView = LayoutInflater.from(context).inflate(R.layout.elmetia_topic_header, null);
        }
        // A null user shows an empty name. model.time is in seconds, and times 1000 gives the
        // milliseconds formatTime expects (1,000 s become 1,000,000 ms). A time of 0 shows
        // nothing.
        showAvatar(model.user, (ImageView) convertView.findViewById(R.id.itemAvatar), !needBeautifyImage);
        ((TextView) convertView.findViewById(R.id.itemTitle)).setText(model.user == null ? "" : model.user.nickname);
        ((TextView) convertView.findViewById(R.id.itemTime)).setText(model.time == 0 ? "" : Tools.formatTime(context, model.time * 1000));
        ((TextView) convertView.findViewById(R.id.elmetia_topic_title)).setText(model.title);
        ((TextView) convertView.findViewById(R.id.itemContent)).setText(model.content);
        TextView like = (TextView) convertView.findViewById(R.id.elmetia_like_button);
        // The resource writes "%@". convertFormat turns it into "%s", so a template such as "Like
        // (%@)" with likeCount 12 shows "Like (12)".
        like.setText(String.format(ToastUtils.convertFormat(context.getString(R.string.elmetia_like)), model.likeCount));
        like.setSelected(model.liked);
        // A fresh listener is set on every bind, replacing the old one, so a reused view acts on
        // the current model.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        bindAction(convertView, R.id.elmetia_topic_report, ACTION_REPORT);
        bindAction(convertView, R.id.elmetia_topic_hide, ACTION_HIDE);
        bindAction(convertView, R.id.elmetia_reward_operator, ACTION_MENU);
        // Visible only when the topic has a user and canManage() is true for that user. With no
        // user the button is gone.
        convertView.findViewById(R.id.elmetia_topic_hide).setVisibility(
                model.user != null && model.user.canManage() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private void bindAction(View root, int viewId, final int action) {
        root.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(action, model);
            }
        });
    }

    private void toggleLike() {
        // The topic and the target state are captured at click time. A setModel before the answer
        // arrives does not change which object the answer updates.
        final Topic topic = model;
        final boolean like = !topic.liked;
        TopicApi.topicAction(like ? "like" : "unlike", topic.topicId, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
                if (!success) {
                    // On failure the page gets ACTION_ERROR with the error, and the topic keeps
                    // its like state and count.
                    sendEvent(ACTION_ERROR, error);
                    return;
                }
                // Liking a topic with 4 likes makes it 5. The header is not redrawn here; the
                // change shows when load runs again.
                topic.liked = like;
                topic.likeCount += like ? 1 : -1;
                NotificationCenter.postNotification(new Notification(like ? "kt.likedtopic" : "kt.unlikedtopic", 0, 0, topic));
            }
        });
    }

    @Override
    public ListItemModel getModel() {
        // Returns the current Topic as this row's list model.
        return model;
    }
}
