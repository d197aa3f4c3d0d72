/*
 * Reuses the category list with a fixed title and a stick-topic request, and records what it
 * shows. Each page shown adds its topic ids to a comma-separated list stored under READ_IDS_KEY.
 * It then posts kt.toppedtopics.read.
 */
package com.elmetia.topicdetail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elmetia.community.api.TopicRequests;
import com.elmetia.model.GameModel;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The stick topics of a category (the intent's "category-id", else every category). Shown, they count as read:
 * their ids join those kept in the preferences, and kt.toppedtopics.read is posted.
 */
public class StickTopicController extends CategoryTopicController {
    static final String READ_IDS_KEY = "kt_readed_topic_topped_ids";

    public StickTopicController(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.elmetia_stick_topics);
    }

    @Override
    protected int requestPage(int page, KTNetRequestListener listener) {
        // Unlike the base request, getRequestParams() is not sent here.
        return TopicRequests.requestStickTopics(categoryId, page, PAGE_SIZE, listener);
    }

    @Override
    protected void onTopicsShown(ArrayList<GameModel> models) {
        // A missing key reads as "", which splits into no ids.
        String read = PreferenceUtils.getString(getContext(), null, READ_IDS_KEY, "");
        // The LinkedHashSet keeps the stored order and drops repeats. For example, stored "4,7"
        // plus shown topics 7 and 9 saves "4,7,9".
        LinkedHashSet<String> ids = new LinkedHashSet<String>(Arrays.asList(TextUtils.split(read, ",")));
        for (GameModel model : models) {
            // Every model on this list is cast to Topic.
            ids.add(String.valueOf(((Topic) model).topicId));
        }
        PreferenceUtils.putString(getContext(), READ_IDS_KEY, TextUtils.join(",", ids));
        // Posted after every page shown, even when no id was new.
        NotificationCenter.postNotification("kt.toppedtopics.read");
    }
}
