/*
 * Runs topic actions for a page. Each public method does nothing unless
 * ErrorHandler.checkLogin(page) returns true. Favorite, unfavorite, delete and hide send
 * TopicApi.topicAction with an action name and a Done listener. Done's optional onDone hook
 * changes local state before the notification goes out. Edit and report instead push an editor
 * page, built from a params map with the keys that page reads.
 */
package com.elmetia.topicdetail;

import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.community.api.TopicApi;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.dialog.DialogHelper;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtils;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import java.util.HashMap;

/**
 * What the player does to a topic from a page; each asks for a login first. Done, each posts its
 * notification with the topic: kt.favoritedtopic, kt.unfavoritedtopic, kt.deletedtopic (also after hide).
 */
public class TopicActions {

    public static void favorite(Context context, Topic topic, BasePage page) {
        favor(topic, page, true);
    }

    public static void unfavorite(Context context, Topic topic, BasePage page) {
        favor(topic, page, false);
    }

    private static void favor(final Topic topic, final BasePage page, final boolean on) {
        // When checkLogin answers false, no request is sent and the topic is left untouched.
        if (ErrorHandler.checkLogin(page)) {
            TopicApi.topicAction(on ? "favorite" : "unfavorite", topic.topicId, new Done(page, topic,
                    on ? "kt.favoritedtopic" : "kt.unfavoritedtopic") {
                @Override
                void onDone() {
                    // The shared Topic changes only after the server agrees. Favoriting a topic
                    // with 3 favorites leaves favorited true and favoriteCount 4; unfavoriting it
                    // then brings the count back to 3.
                    topic.favorited = on;
                    topic.favoriteCount += on ? 1 : -1;
                }
            });
        }
    }

    /** After the player confirms. */
    public static void delete(final Context context, final Topic topic, final BasePage page) {
        if (ErrorHandler.checkLogin(page)) {
            // The request is sent only from the confirm listener, so cancelling the dialog sends
            // nothing.
            DialogHelper.showConfirmDialog(context, null, context.getString(R.string.elmetia_delete_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Plain Done with no onDone: the topic is not changed locally, and
                            // kt.deletedtopic is posted on success.
                            TopicApi.topicAction("delete", topic.topicId, new Done(page, topic, "kt.deletedtopic"));
                        }
                    }, true);
        }
    }

    /** Hides the topic from the community (its author). */
    public static void hide(Context context, Topic topic, BasePage page) {
        if (ErrorHandler.checkLogin(page)) {
            // Same notification as delete; onDone adds a toast before it is posted.
            TopicApi.topicAction("hide", topic.topicId, new Done(page, topic, "kt.deletedtopic") {
                @Override
                void onDone() {
                    ToastUtils.show(R.string.elmetia_topic_hidden);
                }
            });
        }
    }

    /** Opens the editor on the topic's content; the page reloads once it is saved. */
    public static void edit(Context context, Topic topic, BasePage page) {
        if (ErrorHandler.checkLogin(page)) {
            // The keys match what ReplyEditController reads: "model" is the topic, "edit" true
            // means replacing content rather than replying, and "page" is the page to reload after
            // saving.
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("model", topic);
            parameters.put("edit", true);
            parameters.put("page", page);
            page.pushPage(context, new ReplyEditController(context, null, parameters));
        }
    }

    public static void report(Context context, Topic topic, BasePage page) {
        if (ErrorHandler.checkLogin(page)) {
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            // topicId is boxed to a Long, which ReportController reads back through Number.
            // "reportTopic" goes to the report request as its type.
            parameters.put("reportId", topic.topicId);
            parameters.put("type", "reportTopic");
            page.pushPage(context, new ReportController(context, null, parameters));
        }
    }

    /** Posts the notification once the request succeeded, else tells the page the error. */
    private static class Done implements KTNetRequestListener {
        /**
         * The page receives the error through ErrorHandler when the request fails.
         */
        private final BasePage page;
        private final Topic topic;
        private final String notification;

        Done(BasePage page, Topic topic, String notification) {
            this.page = page;
            this.topic = topic;
            this.notification = notification;
        }

        /**
         * Hook for the anonymous subclasses. It runs before the notification is posted, so
         * listeners already see the updated topic.
         */
        void onDone() {
        }

        @Override
        public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
            // Success runs onDone, then posts the notification with the topic. Failure posts
            // nothing and leaves the topic as it was.
            if (success) {
                onDone();
                NotificationCenter.postNotification(new Notification(notification, 0, 0, topic));
            } else {
                ErrorHandler.handleError(page, error);
            }
        }
    }
}
