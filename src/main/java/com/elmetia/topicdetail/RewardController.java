/*
 * Shows the items of one RewardModel as a single text and closes when OK is pressed. The model is
 * taken from the params map at construction and read once, when the content view is made.
 */
package com.elmetia.topicdetail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ProfileOptions;
import com.elmetia.model.RewardModel;
import com.elmetia.open.KTRewardItem;
import com.elmetia.res.R;

import java.util.HashMap;

/** Shows the items of the reward "model" a share earned; OK closes it. */
public class RewardController extends BasePage {
    private final RewardModel reward;

    public RewardController(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent);
        reward = (RewardModel) params.get("model");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.elmetia_reward_view;
    }

    @Override
    protected View createTopView(Context context) {
        ProfileOptions.Builder options = new ProfileOptions.Builder();
        options.title = context.getString(R.string.elmetia_reward_title);
        return ProfileOptions.create(context, this, options);
    }

    @Override
    protected int[] getClickableViewIds() {
        return new int[]{R.id.elmetia_reward_ok};
    }

    @Override
    protected void onContentViewCreated(Context context, View contentView) {
        super.onContentViewCreated(context, contentView);
        StringBuilder text = new StringBuilder();
        // Each item becomes a line "name xvalue". Two items named Gold (100) and Gems (5) read
        // "Gold x100", then "Gems x5" on the next line. A newline is added only when text is
        // already non-empty, so there is no leading or trailing one. An empty list leaves the view
        // blank.
        for (KTRewardItem item : reward.items) {
            text.append(text.length() == 0 ? "" : "\n").append(item.getName()).append(" x").append(item.getValue());
        }
        ((TextView) contentView.findViewById(R.id.elmetia_reward_items)).setText(text);
    }

    @Override
    public void onClick(View v) {
        // OK is the only clickable view, so any click closes the page.
        onBackPressed(getContext());
    }
}
