/*
 * Turns the editor text into one tracked network request and closes the page only after success.
 * The Topic taken from params is the same object the opening page shows. An edit therefore writes
 * the server's content back into it before asking the opener to reload. On failure the page stays
 * open with its text, and the error goes to the error handler.
 */
package com.elmetia.topicdetail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elmetia.community.api.TopicApi;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ProfileOptions;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtils;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import java.util.HashMap;

/**
 * Writes a reply to the topic "model" (then posts kt.createdreply with the Reply), or with "edit" set replaces
 * the topic's content (then reloads the opening "page"); closes once sent.
 */
public class ReplyEditController extends BasePage {
    private final Topic topic;
    private final boolean editing;
    private final BasePage opener;
    private EditText editText;

    public ReplyEditController(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent);
        topic = (Topic) params.get("model");
        // Boolean.TRUE.equals reads a missing or non-Boolean "edit" as false, so such a page
        // writes a reply.
        editing = Boolean.TRUE.equals(params.get("edit"));
        // May be absent. The reload step checks for null and for a detached opener.
        opener = (BasePage) params.get("page");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.elmetia_topic_editor;
    }

    @Override
    protected View createTopView(Context context) {
        ProfileOptions.Builder options = new ProfileOptions.Builder();
        options.title = context.getString(editing ? R.string.elmetia_edit_topic : R.string.elmetia_write_reply);
        options.showBackButton = true;
        return ProfileOptions.create(context, this, options);
    }

    @Override
    protected int[] getClickableViewIds() {
        return new int[]{R.id.elmetia_editor_send};
    }

    @Override
    protected void onContentViewCreated(Context context, View contentView) {
        super.onContentViewCreated(context, contentView);
        editText = (EditText) contentView.findViewById(R.id.elmetia_editor_text);
        // Only an edit starts from the topic's current text; a reply starts empty.
        if (editing) {
            editText.setText(topic.content);
        }
    }

    @Override
    public void onClick(View v) {
        // The trimmed text is both checked and sent. "  hi " goes out as "hi", and text of only
        // spaces counts as empty.
        String content = editText.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtils.show(R.string.elmetia_empty_text);
            return;
        }
        showLoading();
        KTNetRequestListener listener = new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
                hideLoading();
                if (!success) {
                    ErrorHandler.handleError(ReplyEditController.this, error);
                    return;
                }
                if (editing) {
                    // Takes the content from the server's answer, not the typed text, so the
                    // shared Topic matches what was saved before the opener reloads.
                    topic.content = ((Topic) result).content;
                    if (opener != null && !opener.isDetached()) {
                        opener.reload();
                    }
                } else {
                    NotificationCenter.postNotification(new Notification("kt.createdreply", 0, 0, result));
                }
                // Reached only on success; the early return above keeps the page and its text
                // after an error.
                onBackPressed(getContext());
            }
        };
        // One listener serves both calls; editing decides whether editTopic or createReply is
        // sent.
        trackRequest(editing ? TopicApi.editTopic(topic.topicId, content, listener)
                : TopicApi.createReply(topic.topicId, content, listener));
    }
}
