package com.elmetia.topicdetail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elmetia.adapter.AnnouncementItem;
import com.elmetia.adapter.TopicItem;
import com.elmetia.community.api.TopicRequests;
import com.elmetia.core.ListItem;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.PopupOptions;
import com.elmetia.core.ui.SettingsManager;
import com.elmetia.list.helper.TopicListHelper;
import com.elmetia.model.AnalyticsConfig;
import com.elmetia.model.GamePagination;
import com.elmetia.res.R;

import java.util.HashMap;

/**
 * A community page over a list (the view getDataIds names) loaded page by page: when the user scrolls to its
 * end and hasMore() holds, showFooter() and reloadTopics() load the next page (getCurrentPage()); the page
 * ends the load with updatePagination. Dragging the list posts kt.scrollup / kt.scrolldown (ErrorHandler.attach).
 * A tapped topic row opens the topic, an announcement row its link.
 */
public abstract class BaseTopicController extends BasePage {
    protected ListView listView;
    private View footer;
    private boolean more = true;
    private boolean loadingMore;

    public BaseTopicController(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent);
    }

    @Override
    protected View createContentView(Context context) {
        View root = super.createContentView(context);
        // The list is the first id of getDataIds; an override must keep it first.
        listView = (ListView) root.findViewById(getDataIds()[0]);
        ErrorHandler.attach(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Tracks the scroll state so that only a scroll in progress loads more. The onScroll
            // calls a list makes on layout or when rows are added do not.
            private int state = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                state = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // At the end when first + visible reaches total: for example, 10 + 5 >= 15. total
                // > 0 keeps an empty list from loading.
                if (state != SCROLL_STATE_IDLE && total > 0 && first + visible >= total) {
                    loadMore();
                }
            }
        });
        return root;
    }

    /** The next page, unless one is loading or there is no more. */
    protected void loadMore() {
        // loadingMore stops the stream of onScroll calls from starting several loads.
        // updatePagination, onLoadComplete and onLoadFailed clear it.
        if (!loadingMore && !isDetached() && hasMore()) {
            loadingMore = true;
            showFooter();
            reloadTopics();
        }
    }

    /** The list's view id first. */
    public int[] getDataIds() {
        return new int[]{R.id.elmetia_list};
    }

    public void registerEvents() {
    }

    /** Loads page getCurrentPage() of the list. */
    protected void reloadTopics() {
    }

    @Override
    public void reload() {
        resetPaging();
        reloadTopics();
    }

    /** Empties the list, then loads it anew. */
    protected void clearItems() {
        // The list may have no adapter yet; paging resets and loading happens either way.
        TopicListAdapter adapter = TopicListAdapter.fromListView(listView);
        if (adapter != null) {
            adapter.clearItems();
            adapter.refresh();
        }
        resetPaging();
        reloadTopics();
    }

    /** The view a list shows under its rows while its next page loads (its progress is R.id.loading_progress). */
    protected View getFooter() {
        if (footer == null) {
            // Inflated once. listView is passed as parent only for layout params, not attached.
            footer = LayoutInflater.from(getContext()).inflate(R.layout.list_footer, listView, false);
        }
        return footer;
    }

    /**
     * Here both footer methods do nothing and return false.
     */
    protected boolean showFooter() {
        return false;
    }

    protected boolean hideFooter() {
        return false;
    }

    /** Whether the last page loaded was full, so another may follow. */
    protected boolean hasMore() {
        return more;
    }

    /** A page load ended: unless it failed, the next load asks for the next page. */
    protected void updatePagination(GamePagination pagination, boolean failed, int pageSize) {
        if (!failed) {
            // The page number advances only on success, so a failed page is asked for again.
            setCurrentPage(getCurrentPage() + 1);
            // A short page ends the list. With pageSize 20, a page of 20 rows means more may
            // follow; 12 rows or a null pagination means no more.
            more = pagination != null && pagination.getListSize() >= pageSize;
        }
        // Cleared on failure too, so scrolling to the end tries again.
        loadingMore = false;
        hideFooter();
    }

    @Override
    protected void onLoadComplete() {
        loadingMore = false;
        super.onLoadComplete();
    }

    @Override
    protected void onLoadFailed() {
        loadingMore = false;
        super.onLoadFailed();
    }

    protected TopicListHelper createListHelper() {
        return new TopicListHelper(this, listView);
    }

    /** More query parameters for a topic list request. */
    protected HashMap<String, String> getRequestParams() {
        return null;
    }

    /** The order replies are listed in: 0 the oldest first. */
    protected int getOrder() {
        return 0;
    }

    /** The topic shown is gone: the page closes. */
    protected void handleDeletedTopic(Context context) {
        onBackPressed(context);
    }

    /** A menu without an anchor hangs from the top bar. */
    protected void prepareMenu(PopupOptions.MenuOptions options) {
        if (options.anchorView == null) {
            options.anchorView = getToolbar();
        }
    }

    /** The community's categories come from the server unless known already. */
    protected void applySettings(SettingsManager settings) {
        // Categories are asked for only while none are known.
        if (AnalyticsConfig.categories.isEmpty()) {
            TopicRequests.requestCategories(null);
        }
    }

    @Override
    public void onItemAction(ListItem item, int action, Object arg) {
        if (item instanceof TopicItem && action == TopicItem.ACTION_OPEN) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("model", arg);
            Intent intent = new Intent();
            intent.putExtra("from_topic_list", true);
            pushPage(getContext(), new TopicDetailFragment(getContext(), intent, data));
        } else if (item instanceof AnnouncementItem && action == AnnouncementItem.ACTION_OPEN) {
            ErrorHandler.openLink(null, null, (String) arg, this);
        }
    }
}
