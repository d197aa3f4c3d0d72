/*
 * Lists one category's topics page by page. Once the content view exists, the list helper is made
 * and reload starts. reloadTopics asks requestPage for the current page. On success the helper
 * shows the page's models, told whether this was the first page, then onTopicsShown runs and the
 * load is marked complete. A failure goes to the error handler instead. On both paths
 * updatePagination then gets the answer. Subclasses swap the title, the request and the after-show
 * step.
 */
package com.elmetia.topicdetail;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.community.api.TopicRequests;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ProfileOptions;
import com.elmetia.list.helper.TopicListHelper;
import com.elmetia.model.AnalyticsConfig;
import com.elmetia.model.GameModel;
import com.elmetia.model.GamePagination;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

/** The topics of one category (the intent's "category-id"), page by page. */
public class CategoryTopicController extends BaseTopicController {
    /**
     * Topics asked for per page. updatePagination is given the same number, so the request and the
     * paging stay in step.
     */
    static final int PAGE_SIZE = 15;
    protected final int categoryId;
    private TopicListHelper listHelper;

    public CategoryTopicController(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // No intent, or no extra, gives 0. getTitle then shows the all-categories string unless
        // some category really has id 0.
        categoryId = intent == null ? 0 : intent.getIntExtra("category-id", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_list;
    }

    @Override
    protected View createTopView(Context context) {
        ProfileOptions.Builder options = new ProfileOptions.Builder();
        options.title = getTitle(context);
        options.showBackButton = true;
        return ProfileOptions.create(context, this, options);
    }

    /**
     * Looks up categoryId in AnalyticsConfig.categories and takes the first match's name. The
     * fallback string is used only when no entry matches.
     */
    protected String getTitle(Context context) {
        for (AnalyticsConfig.CategoryInfo category : AnalyticsConfig.categories) {
            if (category.id == categoryId) {
                return category.name;
            }
        }
        return context.getString(R.string.all_categories);
    }

    @Override
    protected void onContentViewCreated(Context context, View contentView) {
        super.onContentViewCreated(context, contentView);
        // The helper must exist before reload, because the request's listener shows the topics
        // through it.
        listHelper = createListHelper();
        reload();
    }

    /** Asks for page of the list. */
    protected int requestPage(int page, KTNetRequestListener listener) {
        // Sends categoryId, page, PAGE_SIZE and getRequestParams(). The returned int goes to
        // trackRequest.
        return TopicRequests.requestTopicList(categoryId, page, PAGE_SIZE, getRequestParams(), listener);
    }

    /** A page's topics are shown. */
    protected void onTopicsShown(ArrayList<GameModel> models) {
    }

    @Override
    protected void reloadTopics() {
        // The page is captured now, so isFirstPage judges the page that was asked for, not
        // whatever page is current when the answer arrives.
        final int page = getCurrentPage();
        trackRequest(requestPage(page, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
                // The models come out of the GamePagination. updatePagination below gets it on
                // both paths, with !success marking the page as failed.
                GamePagination pagination = (GamePagination) result;
                if (success) {
                    listHelper.showTopics(pagination.getModels(), isFirstPage(page));
                    onTopicsShown(pagination.getModels());
                    onLoadComplete();
                } else {
                    ErrorHandler.handleError(CategoryTopicController.this, error);
                    onLoadFailed();
                }
                updatePagination(pagination, !success, PAGE_SIZE);
            }
        }));
    }

    @Override
    public void onRefresh() {
        // After the base refresh step, the current page is asked for again.
        super.onRefresh();
        reloadTopics();
    }

    @Override
    protected boolean showFooter() {
        // Adds the shared footer to the list and makes its loading spinner visible while the next
        // page loads.
        listView.addFooterView(getFooter());
        getFooter().findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected boolean hideFooter() {
        // Removes the same footer view that showFooter added.
        listView.removeFooterView(getFooter());
        return true;
    }
}
