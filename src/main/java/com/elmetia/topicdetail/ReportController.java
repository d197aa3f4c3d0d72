/*
 * Sends one report with a written reason and closes on success. It reuses the reply editor's
 * layout and changes only the hint, so the same send button and text field serve. The params map
 * supplies the id and a type string, which is passed unchanged to TopicApi.report. The request is
 * tracked, and the loading indicator covers it until the answer arrives.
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
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtils;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

import java.util.HashMap;

/** Reports "reportId" (a topic's or reply's id, as "type" says) with the reason the player writes; closes once sent. */
public class ReportController extends BasePage {
    private final long reportId;
    private final String type;
    private EditText reasonText;

    public ReportController(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent);
        // Read through Number, so a boxed Long (as TopicActions.report puts a topicId) or an
        // Integer both give the long id.
        reportId = ((Number) params.get("reportId")).longValue();
        type = (String) params.get("type");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.elmetia_topic_editor;
    }

    @Override
    protected View createTopView(Context context) {
        ProfileOptions.Builder options = new ProfileOptions.Builder();
        options.title = context.getString(R.string.elmetia_topic_report);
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
        reasonText = (EditText) contentView.findViewById(R.id.elmetia_editor_text);
        // The hint is the only thing that tells the player this field is a reason, not a reply.
        reasonText.setHint(R.string.elmetia_report_reason);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a reason of only spaces is refused with the empty-text toast and nothing is
        // sent.
        String reason = reasonText.getText().toString().trim();
        if (reason.length() == 0) {
            ToastUtils.show(R.string.elmetia_empty_text);
            return;
        }
        showLoading();
        trackRequest(TopicApi.report(type, reportId, reason, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
                hideLoading();
                // Success shows the reported toast and closes. Failure leaves the page and its
                // text in place and hands the error to the error handler.
                if (success) {
                    ToastUtils.show(R.string.elmetia_reported);
                    onBackPressed(getContext());
                } else {
                    ErrorHandler.handleError(ReportController.this, error);
                }
            }
        }));
    }
}
