/*
 * Drives a community topic list screen: it builds a title bar and a floating category button, then
 * fills a ListView with a pinned-topics header, a paged topic list and a status footer. Each page
 * of topics comes from the server and is enriched by a second summaries request keyed by
 * comma-joined topic ids; only then does it become list items through toItems and setItems. The
 * items field holds the growing data set, and loadedCount tracks how many topics have arrived so
 * the footer can tell when the total is reached. pendingRequests lets the pinned and list requests
 * end the loading state once both have finished. Category changes, pull-to-refresh and
 * notifications for login, read pinned topics and scrolling reset or update this state.
 */
package com.elmetia.topicdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtils;
import com.lanvotec.util.UiUtils;
import com.lanvotec.util.ViewUtils;
import com.elmetia.adapter.AnnouncementItem;
import com.elmetia.adapter.TopicItem;
import com.elmetia.analytics.EventTracker;
import com.elmetia.community.api.TopicRequests;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.PopupOptions;
import com.elmetia.core.ui.ProfileOptions;
import com.elmetia.core.ui.SettingsManager;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.list.helper.TopicListHelper;
import com.elmetia.model.AnalyticsConfig;
import com.elmetia.model.AnnouncementModel;
import com.elmetia.model.GameModel;
import com.elmetia.model.GamePagination;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicModel;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtils;
import com.elmetia.widget.menu.ItemDialog;
import com.elmetia.widget.menu.ItemMenu;
import com.elmetia.widget.menu.MenuItemImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 帖子列表
 */
public class TopicListController extends BaseTopicController implements ViewListener {

    /**
     * Zero is the id the category picker gives its leading all-categories entry, so a fresh
     * controller starts on the unfiltered list; selectCategory replaces it only when a different
     * id is picked.
     */
    private int categoryId = 0;// 版块ID
    private ArrayList<ListItem> items;
    private TextView categoryButton;

    private View footerView;
    private TextView footerText;
    private View stickTopicView;
    private TopicListHelper topicListHelper;
    /**
     * Null except after selectCategory. The pinned and list callbacks each put their own key, so
     * the map reaches size 2 only after both have completed, and repeated puts of the same key do
     * not raise the size. At size 2 loading is hidden and the map is dropped again.
     */
    private Hashtable<String, String> pendingRequests;
    /**
     * Sum of the list sizes of every page received since the last reset, compared with the server
     * total to decide whether the footer says everything is loaded. selectCategory and onRefresh
     * set it back to 0; any new restart path must do the same, or the equality can never hold
     * again.
     */
    private int loadedCount;

    /**
     * Last pagination returned by a successful list request, replaced on every successful
     * response, even by null.
     */
    private GamePagination pagination;

    /**
     * Bound to the main looper so the menu is built on the UI thread. The detached check stops the
     * one delayed message, posted 300 ms after the content view is created, from opening a popup
     * after the page has gone.
     */
    private Handler menuHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isDetached()) {
                showMenuIfNeeded();
            }
        }
    };

    /**
     * Starts an overshooting slide-in on the category button as soon as the view is built. When it
     * ends, the button's current bounds are read, the animation is cleared and the same bounds are
     * applied again with layout, so the button is left at those laid-out bounds once the animation
     * is removed.
     */
    @Override
    protected View createContentView(Context context) {
        View v = super.createContentView(context);
        categoryButton = (TextView) v.findViewById(R.id.category_button);
        categoryButton.setVisibility(View.VISIBLE);
        Animation animation = ViewUtils.createAnimation(ViewUtils.SLIDE_IN_FROM_BOTTOM);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int left = categoryButton.getLeft();
                int top = categoryButton.getTop();
                int width = categoryButton.getWidth();
                int height = categoryButton.getHeight();
                categoryButton.clearAnimation();
                categoryButton.layout(left, top, left + width, top + height);
            }
        });
        categoryButton.startAnimation(animation);
        ErrorHandler.attach(listView);
        return v;
    }

    /**
     * Both ids are handed out as clickable, but onClick below reacts only to category_button; a
     * click on category_entry reaches it and does nothing.
     */
    @Override
    public int[] getClickableViewIds() {
        return new int[]{R.id.category_button, R.id.category_entry};
    }

    /**
     * The title bar's title is the all-categories string and opens showCategoryPicker when tapped;
     * its one extra button pushes a LoginController page. The button handler casts the context to
     * Activity, so this page must be built from an Activity context.
     */
    @Override
    protected View createTopView(final Context context) {
        ProfileOptions.Builder options = new ProfileOptions.Builder();
        options.showCloseButton = false;
        options.title = context.getString(R.string.all_categories);
        options.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryPicker();
            }
        };
        options.addButton(R.drawable.title_bar_button, R.string.kt_login_title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) context;
                LoginController controller = new LoginController(activity, null);
                pushPage(activity, controller);
            }
        });
        return ProfileOptions.create(context, this, options);
    }

    /**
     * Subscribes to the four notification names handled in onNotification before any view exists,
     * then applies the shared settings. The two scroll names are removed again in onStop and added
     * back in onResume.
     */
    public TopicListController(Context context, Intent intent, HashMap<String, Object> extra) {
        super(context, intent, extra);
        NotificationCenter.addObserver(this, "kt.loginregister.finish");
        NotificationCenter.addObserver(this, "kt.toppedtopics.read");
        NotificationCenter.addObserver(this, "kt.scrollup");
        NotificationCenter.addObserver(this, "kt.scrolldown");
        applySettings(SettingsManager.getInstance());
    }

    /**
     * Order matters here: the footer and the pinned-topics header are added before any adapter is
     * set, since ListView on older platform versions accepts header views only before setAdapter.
     * The header is added as non-selectable, and paging is reset before the pinned and list
     * requests are fired together. pendingRequests is still null on this first load, so only each
     * callback's own hideLoading call ends the loading state.
     */
    @Override
    protected void onContentViewCreated(Context context, View rootView) {
        super.onContentViewCreated(context, rootView);
        menuHandler.sendEmptyMessageDelayed(0, 300);
        Activity activity = (Activity) getContext();
        footerView = activity.getLayoutInflater().inflate(R.layout.list_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        listView.addFooterView(footerView);
        stickTopicView = activity.getLayoutInflater().inflate(R.layout.stick_topic_header, null);
        stickTopicView.findViewById(R.id.stick_topic_layout).setVisibility(View.GONE);//默认隐藏
        listView.addHeaderView(stickTopicView, null, false);
        // Each call builds a TopicListAdapter with no data for listView and sets it, so the list
        // shows an empty adapter until setItems replaces it with the first page.
        setupAdapter(rootView);
        setupAdapter(listView);
        topicListHelper = createListHelper();
        resetPaging();
        loadStickTopics(categoryId);
        loadTopicList(categoryId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_list;
    }

    /**
     * Drops the item list and helper before the superclass releases the rest; refreshItems and
     * setItems append later pages to this.items, which is null from here on.
     */
    @Override
    public void onRelease(Context context) {
        items = null;
        topicListHelper = null;
        super.onRelease(context);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        NotificationCenter.addObserver(this, "kt.scrollup");
        NotificationCenter.addObserver(this, "kt.scrolldown");
    }

    @Override
    public void onStop(Context context) {
        UiUtils.hideSoftInput(getRootView());
        super.onStop(context);
        NotificationCenter.removeObserver(this, "kt.scrollup");
        NotificationCenter.removeObserver(this, "kt.scrolldown");
    }

    /**
     * 版块picker
     */
    private void showCategoryMenu() {
        // Nothing happens when ErrorHandler reports this page unavailable. Each menu item's id is
        // its position in AnalyticsConfig.categories, not the category id, and onItemClick relies
        // on that: with three categories the ids are 0, 1 and 2, and picking the second gives id
        // 1, so categories.get(1) supplies the category-id extra. The list is held in a final
        // local, so clicks map against the same list the menu was built from.
        if (ErrorHandler.isAvailable(this) == false) {
            return;
        }
        UiUtils.hideSoftInput(getRootView());
        final ArrayList<AnalyticsConfig.CategoryInfo> items = AnalyticsConfig.categories;
        Context context = getContext();
        ItemMenu menu = new ItemMenu(context);
        int index = 0;
        for (AnalyticsConfig.CategoryInfo c : items) {
            MenuItemImpl item = new MenuItemImpl(context);
            item.setTitle(c.name);
            item.setItemId(index);
            menu.addItem(item);
            index++;
        }
        PopupOptions.MenuOptions options = new PopupOptions.MenuOptions();
        options.menu = menu;
        // The first entry is shown as selected whatever category this page is on.
        options.selectedIndex = 0;
        options.anchorView = getRootView().findViewById(R.id.category_button);
        options.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        options.itemClickListener = new ItemDialog.ItemClickListener() {
            @Override
            public void onItemClick(ItemDialog itemDialog, MenuItem item) {
                // Opens a separate CategoryTopicController page for the chosen category instead of
                // filtering this list in place.
                AnalyticsConfig.CategoryInfo info = items.get(item.getItemId());
                Intent intent = new Intent();
                intent.putExtra("category-id", info.id);
                CategoryTopicController controller = new CategoryTopicController(getContext(), intent, null);
                pushPage(getContext(), controller);
            }

            @Override
            public void onDismiss(ItemDialog itemDialog) {
                TopicMenuHelper.dismiss();
            }
        };
        showMenu(options);
    }


    /**
     * The menu is shown only for a user TopicMenuHelper reports as logged in or guest; otherwise
     * the delayed message does nothing.
     */
    private void showMenuIfNeeded() {
        if (isDetached()) {
            return;
        }

        if (TopicMenuHelper.isLoggedIn() || TopicMenuHelper.isGuest()) {
            showCategoryMenu();//显示版块MENU
        }

    }

    private void setupAdapter(View root) {
        Activity activity = (Activity) getContext();
        final TopicListAdapter mAdapter = new TopicListAdapter(activity, listView, null);
        listView.setAdapter(mAdapter);
    }

    /**
     * Reloads the list for the current category at whatever page getCurrentPage returns; the
     * pinned header is not requested here.
     */
    @Override
    protected void reloadTopics() {
        loadTopicList(categoryId);
    }

    /**
     * 请求版块置顶帖子
     * @param categoryId
     */
    private void loadStickTopics(final int categoryId) {
        // On success only the models of the returned page reach updateStickView, which shows the
        // first one and counts unread ones. The failure branch casts failure to KTError and reads
        // its code and description, so the request layer must pass a KTError whenever succeeded is
        // false.
        int tag = TopicRequests.requestStickTopics(categoryId, 0, 15, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest req, boolean succeeded, Object responseObject, Object failure) {
                // The refresh indicator is finished and the key recorded before the outcome is
                // checked, so a failed request still counts towards the pair.
                getRefreshLayout().finishRefresh();
                if (pendingRequests != null) {
                    pendingRequests.put("topicListTopped", "topicListTopped");
                    if (pendingRequests.size() == 2) {
                        hideLoading();
                        pendingRequests.clear();
                        pendingRequests = null;
                    }
                }
                // Called unconditionally as well, so loading is hidden when this single request
                // finishes, even while pendingRequests still waits for the other key.
                hideLoading();
                if (succeeded == true) {
                    GamePagination pagination = (GamePagination) responseObject;
                    if (pagination != null) {
                        ArrayList<GameModel> models = pagination.getModels();
                        updateStickView(models);
                    }
                } else {
                    KTError error = (KTError) failure;
                    KTLog.d("KTTopicListController", "getTopicTopped failed, errorCode = " + error.code);
                    ToastUtils.show(error.description);
                }
            }
        });
        trackRequest(tag);
    }

    /**
     * 请求版块帖子列表
     * @param categoryId
     */
    private void loadTopicList(final int categoryId) {
        final Context context = getContext();
        // The page is read once and captured, so the callback hands handleTopicPage the page this
        // request was made for even if paging moves on meanwhile. The "more" event is logged only
        // when the page number is above 0 and items already holds something.
        final int curPage = getCurrentPage();
        if (curPage > 0) {
            if (items != null && items.isEmpty() == false) {
                EventTracker.logEvent(getContext(), "elmetia_community_topic_more", null);
            }
        }
        // The page size of 15 sent here is the same limit the footer test and updatePagination
        // use.
        int tag = TopicRequests.requestTopicList(categoryId, curPage, 15, getRequestParams(), new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest req, boolean succeeded, Object responseObject, Object failure) {
                getRefreshLayout().finishRefresh();
                // Same bookkeeping as the pinned request under the key topicList; once both keys
                // are in, the map is set to null and later callbacks skip this block.
                if (pendingRequests != null) {
                    pendingRequests.put("topicList", "topicList");
                    if (pendingRequests.size() == 2) {
                        hideLoading();
                        pendingRequests.clear();
                        pendingRequests = null;
                    }
                }
                hideLoading();
                if (succeeded == true) {
                    GamePagination pagination = (GamePagination) responseObject;
                    TopicListController.this.pagination = pagination;
                    if (pagination != null) {
                        ArrayList<GameModel> models = pagination.getModels();
                        final int listSize = pagination.getListSize();
                        int listCount = pagination.getTotalCount();
                        loadedCount += listSize;
                        View progress = getFooter().findViewById(R.id.loading_progress);
                        // An empty page shows the no-more text whatever the counts say, and hides
                        // the spinner.
                        if (models == null || models.size() == 0) {
                            /** 无更多帖子 */
                            footerView.setVisibility(View.VISIBLE);
                            footerText.setText(context.getString(R.string.no_more_topics));
                            footerText.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                        } else {
                            // Worked case: with a total of 32 and pages of 15, 15 and 2,
                            // loadedCount becomes 15, 30 and 32. The first two responses fail the
                            // equality and show the spinner; the third satisfies listSize <= 15
                            // with 32 == 32 and shows the all-loaded text.
                            if (listSize <= 15 && loadedCount == listCount) {
                                /** 加载完所有帖子 */
                                footerText.setText(context.getString(R.string.all_topics_loaded));
                                footerView.setVisibility(View.VISIBLE);
                                footerText.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                            } else {
                                /** 显示加载中 */
                                footerView.setVisibility(View.VISIBLE);
                                footerText.setVisibility(View.GONE);
                                progress.setVisibility(View.VISIBLE);
                            }
                        }
                        // Items are shown only after the summaries request inside handleTopicPage
                        // completes. A failed list request reaches neither handleTopicPage nor
                        // updatePagination.
                        handleTopicPage(pagination, models, curPage);
                    }
                } else {
                    KTError error = (KTError) failure;
                    KTLog.d("KTTopicListController", "postRequestTopicData failed, errorCode = " + error.code);
                    ToastUtils.show(error.description);
                }
            }
        });
        trackRequest(tag);
    }

    /**
     * 刷新帖子摘要
     * @param items
     */
    private void appendItems(final ArrayList<ListItem> items) {
        // Joins the ids of every TopicItem into one comma-separated string and drops the trailing
        // comma: topics 12 and 40 give "12,40," and then "12,40". Items of other types, such as
        // announcements, are skipped. items may be null when called from the login notification
        // before any page arrived; len is then 0, no id is joined, and the request is still sent.
        final int len = items == null ? 0 : items.size();
        String topicIds = "";
        for (int i = 0; i < len; i++) {
            ListItem item = items.get(i);
            if (item instanceof TopicItem) {
                Topic model = (Topic) items.get(i).getData();
                topicIds += model.topicId + ",";
            }
        }
        if (topicIds.length() > 0) {
            topicIds = topicIds.substring(0, topicIds.length() - 1);
        }
        // For each topic the summaries are scanned for one with the same topicId, and the first
        // match is merged with the topic, so the work grows with topics times summaries; topics
        // with no match are left as they are. The list is redisplayed through refreshItems with
        // page 0. Unlike handleTopicPage, a failure here neither calls onLoadFailed nor updates
        // pagination.
        int tag = TopicRequests.requestTopicSummaries(topicIds, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest req, boolean succeeded, Object responseObject, Object failure) {
                hideLoading();
                if (succeeded == true) {
                    GamePagination pagination = (GamePagination) responseObject;
                    if (pagination != null) {
                        ArrayList<GameModel> models = pagination.getModels();
                        for (int i = 0; i < len; i++) {
                            ListItem item = items.get(i);
                            if (item instanceof TopicItem) {
                                Topic model = (Topic) items.get(i).getData();
                                int len2 = models == null ? 0 : models.size();
                                for (int j = 0; j < len2; j++) {
                                    Topic.TopicSummary sm = (Topic.TopicSummary) models.get(j);
                                    if (model.topicId == sm.topicId) {
                                        sm.merge(model);
                                        break;
                                    }
                                }
                            }
                        }
                        refreshItems(items, 0);
                    }
                    onLoadComplete();
                } else {
                    KTError error = (KTError) failure;
                    KTLog.d("KTTopicListController", "topicSummaries failed, errorCode = " + error.code);
                    ToastUtils.show(error.description);
                }
            }
        });
        trackRequest(tag);
    }

    /**
     * 处理帖子分页
     * @param topicPagination
     * @param topicModels
     * @param page
     */
    private void handleTopicPage(final GamePagination topicPagination, final ArrayList<GameModel> topicModels, final int page) {
        // An empty page skips the summaries request: an empty item list goes to setItems and
        // loading completes at once, without updatePagination. Otherwise the ids of the Topic
        // entries are joined as in appendItems, announcements left out, and the summaries are
        // merged into the topic models before toItems converts them.
        final int len = topicModels == null ? 0 : topicModels.size();
        if (len == 0) {
            setItems(toItems(topicModels), page);
            onLoadComplete();
        } else {
            String topicIds = "";
            for (int i = 0; i < len; i++) {
                TopicModel tm = (TopicModel) topicModels.get(i);
                if (tm.data instanceof Topic) {
                    Topic model = (Topic) tm.data;
                    topicIds += model.topicId + ",";
                }
            }
            if (topicIds.length() > 0) {
                topicIds = topicIds.substring(0, topicIds.length() - 1);
            }
            int tag = TopicRequests.requestTopicSummaries(topicIds, new KTNetRequestListener() {
                @Override
                public void onNetRequestComplete(KTNetRequest req, boolean succeeded, Object responseObject, Object failure) {
                    hideLoading();
                    if (succeeded == true) {
                        GamePagination pagination = (GamePagination) responseObject;
                        if (pagination != null) {
                            ArrayList<GameModel> models = pagination.getModels();
                            for (int i = 0; i < len; i++) {
                                TopicModel tm = (TopicModel) topicModels.get(i);
                                if (tm.data instanceof Topic) {
                                    Topic model = (Topic) tm.data;
                                    int len2 = models == null ? 0 : models.size();
                                    for (int j = 0; j < len2; j++) {
                                        Topic.TopicSummary sm = (Topic.TopicSummary) models.get(j);
                                        if (model.topicId == sm.topicId) {
                                            sm.merge(model);
                                            break;
                                        }
                                    }
                                }
                            }
                            // setItems runs only when the response carried a pagination; a success
                            // with a null pagination still completes loading but leaves the list
                            // unchanged.
                            setItems(TopicListController.this.toItems(topicModels), page);
                        }
                        onLoadComplete();
                    } else {
                        KTError error = (KTError) failure;
                        KTLog.d("KTTopicListController", "topicSummaries failed, errorCode = " + error.code);
                        ToastUtils.show(error.description);
                        onLoadFailed();
                    }
                    // Runs on success and failure alike. The second argument is true exactly when
                    // the summaries request failed, and 15 is the page size used for the list
                    // request.
                    TopicListController.this.updatePagination(topicPagination, !succeeded, 15);
                }
            });
            trackRequest(tag);
        }
    }

    /**
     * topicModels to items
     * @param models
     * @return
     */
    private ArrayList<ListItem> toItems(final ArrayList<GameModel> models) {
        // Every element must be a TopicModel, or the cast fails. Topic data becomes a TopicItem
        // and AnnouncementModel data an AnnouncementItem, and any other data type is dropped. The
        // announcement's position argument is its index in models, not in the returned list, so
        // the two differ once an earlier entry was dropped. Null models give an empty list.
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        final int len = models == null ? 0 : models.size();
        for (int i = 0; i < len; i++) {
            TopicModel tm = (TopicModel) models.get(i);
            if (tm.data instanceof Topic) {
                TopicItem item = new TopicItem(this, (Topic) tm.data);
                items.add(item);
            } else if (tm.data instanceof AnnouncementModel) {
                AnnouncementItem item = new AnnouncementItem((AnnouncementModel) tm.data, this, i);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 更新顶部帖子
     * @param models
     */
    private void updateStickView(final ArrayList<GameModel> models) {
        // A null or empty result hides the pinned layout and returns without touching the rest of
        // the header.
        if (models == null || models.size() == 0) {
            stickTopicView.findViewById(R.id.stick_topic_layout).setVisibility(View.GONE);
            return;
        }
        stickTopicView.findViewById(R.id.stick_topic_layout).setVisibility(View.VISIBLE);
        // Only the first pinned topic's content is shown, with a bracketed default string when it
        // is empty. Models are cast to Topic here, so the pinned response must hold Topic models.
        Topic tm = (Topic) models.get(0);
        TextView stickContentView = (TextView) stickTopicView.findViewById(R.id.stick_topic_content);
        if (TextUtils.isEmpty(tm.content)) {
            stickContentView.setText("[" + AppContext.getContext().getString(R.string.stick_topic_default) + "]");
        } else {
            stickContentView.setText(tm.content);
        }
        // The pushed page gets the application context from AppContext rather than the Activity.
        stickTopicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickTopicController controller = new StickTopicController(AppContext.getContext(), null, null);
                pushPage(AppContext.getContext(), controller);
            }
        });
        // 处理已读,未读
        String readedTopicIdsStr = readToppedIds();
        // With nothing stored, every pinned topic counts as unread. Otherwise each pinned id is
        // searched for among the stored comma-separated ids, and only those with no match are
        // counted: pinned 5, 8 and 9 against a stored "5,9" leave j at the array length only for
        // 8, giving a badge of 1. A count of 0 hides the badge.
        if (TextUtils.isEmpty(readedTopicIdsStr)) {
            ((TextView) stickTopicView.findViewById(R.id.stick_topic_unread_count)).setText(models.size() + "");
            stickTopicView.findViewById(R.id.stick_topic_unread_count).setVisibility(View.VISIBLE);
        } else {
            String[] readedTopicIds = readedTopicIdsStr.split(",");
            int unreadTopicStickNum = 0;
            for (int i = 0; i < models.size(); i++) {
                String newTopicId = String.valueOf(((Topic) models.get(i)).topicId);
                int j = 0;
                for (; j < readedTopicIds.length; j++) {
                    String readedTopicId = readedTopicIds[j];
                    if (newTopicId.equals(readedTopicId)) {
                        break;
                    }
                }
                if (j == readedTopicIds.length) {
                    unreadTopicStickNum++;
                }
            }
            if (unreadTopicStickNum > 0) {
                ((TextView) stickTopicView.findViewById(R.id.stick_topic_unread_count)).setText(unreadTopicStickNum + "");
                stickTopicView.findViewById(R.id.stick_topic_unread_count).setVisibility(View.VISIBLE);
            } else {
                stickTopicView.findViewById(R.id.stick_topic_unread_count).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取已阅的topic
     * @return
     */
    private static synchronized String readToppedIds() {
        // Returns the stored read pinned ids, or null when none are stored; the method is
        // synchronized on the class.
        return PreferenceUtils.getString(AppContext.getContext(), null, "kt_readed_topic_topped_ids", null);
    }

    /**
     * 刷新帖子列表数据集
     * @param items
     * @param page
     */
    private void refreshItems(final ArrayList<ListItem> items, final int page) {
        // Returns without change when the list view is gone. A first page replaces this.items with
        // the given list and builds an attached adapter around it. A later page binds each new
        // item to the adapter already on the list and appends it to this.items, which must
        // therefore be non-null; this branch does not call adapter.refresh.
        if (listView == null) {
            return;
        }
        if (isFirstPage(page)) {
            this.items = items;
            final TopicListAdapter adapter = new TopicListAdapter(getContext(), listView, this.items);
            adapter.attach();
        } else {
            final TopicListAdapter adapter = TopicListAdapter.fromListView(listView);
            final int len = items == null ? 0 : items.size();
            for (int i = 0; i < len; i++) {
                ListItem item = items.get(i);
                item.bind(adapter);
                this.items.add(item);
            }
        }
    }

    /**
     * 设置帖子列表数据集
     * @param items
     * @param page
     */
    private void setItems(final ArrayList<ListItem> items, final int page) {
        // Returns without change when the list view is gone. A first page becomes the new
        // this.items and a fresh adapter is set on the list; the list is taken as given, so later
        // appends go into that same object. A later page's items are bound to the existing
        // adapter, appended to this.items and shown through adapter.refresh.
        if (listView == null) {
            return;
        }
        if (isFirstPage(page)) {
            this.items = items;
            final TopicListAdapter adapter = new TopicListAdapter(getContext(), listView, this.items);
            listView.setAdapter(adapter);
        } else {
            final TopicListAdapter adapter = TopicListAdapter.fromListView(listView);
            final int len = items == null ? 0 : items.size();
            for (int i = 0; i < len; i++) {
                ListItem item = items.get(i);
                item.bind(adapter);
                this.items.add(item);
            }
            adapter.refresh();
        }
    }

    /**
     * Adds the footer view returned by getFooter and shows its spinner; hideFooter reverses both
     * steps, and both methods report true.
     */
    @Override
    protected boolean showFooter() {
        View footer = getFooter();
        listView.addFooterView(footer);
        footer.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected boolean hideFooter() {
        View footer = getFooter();
        footer.findViewById(R.id.loading_progress).setVisibility(View.GONE);
        listView.removeFooterView(footer);
        return true;
    }

    /**
     * True regardless of loadedCount or the last pagination.
     */
    @Override
    protected boolean hasMore() {
        return true;
    }

    /**
     * Unlike showCategoryMenu, item ids here are category ids, with 0 for a leading all-categories
     * entry. selectedIndex is a position counted from 1 because that entry takes position 0: for
     * categories with ids 7 and 9 and categoryId 9, the positions are 0, 1 and 2, so 2 is
     * preselected. If no category matches, the all-categories entry stays selected. The menu is
     * anchored to the toolbar.
     */
    void showCategoryPicker() {
        final Context context = getContext();
        ItemMenu menu = new ItemMenu(context);
        final ArrayList<AnalyticsConfig.CategoryInfo> categoryModeArrayList = AnalyticsConfig.categories;
        MenuItemImpl firstItem = new MenuItemImpl(context);
        firstItem.setItemId(0);
        firstItem.setTitle(R.string.all_categories);
        menu.addItem(firstItem);
        int selectedIndex = 0;
        int index = 1;
        for (AnalyticsConfig.CategoryInfo category : categoryModeArrayList) {
            MenuItemImpl item = new MenuItemImpl(context);
            item.setItemId(category.id);
            item.setTitle(category.name);
            menu.addItem(item);
            if (category.id == categoryId) {
                selectedIndex = index;
            }
            index++;
        }
        PopupOptions.MenuOptions options = new PopupOptions.MenuOptions();
        options.menu = menu;
        options.anchorView = getToolbar();
        options.selectedIndex = selectedIndex;
        options.itemClickListener = new ItemDialog.ItemClickListener() {
            @Override
            public void onItemClick(ItemDialog itemDialog, MenuItem menuItem) {
                // The chosen id and title go to selectCategory, and the toolbar title is set to
                // the item's title whether or not the category changed.
                int category = menuItem.getItemId();
                selectCategory(category, (String) menuItem.getTitle());
                TextView tv = (TextView) getToolbar().findViewById(R.id.kt_topbar_title);
                tv.setText(menuItem.getTitle());
            }

            @Override
            public void onDismiss(ItemDialog itemDialog) {

            }
        };
        showMenu(options);
    }

    /**
     * 版块选择
     * @param categoryId
     * @param categoryName
     */
    void selectCategory(final int categoryId, String categoryName) {
        // Picking the current category again only logs the event. A different id resets paging and
        // creates or empties pendingRequests so the two completion keys start fresh. It also
        // zeroes loadedCount, clears the items and requests the pinned topics for the new id.
        if (isDetached()) {
            return;
        }
        EventTracker.logEvent(getContext(), "elmetia_community_topic_category_click", null);
        if (this.categoryId != categoryId) {
            this.categoryId = categoryId;
            resetPaging();
            if (pendingRequests != null) {
                pendingRequests.clear();
            } else {
                pendingRequests = new Hashtable<String, String>();
            }
            loadedCount = 0;
            clearItems();
            loadStickTopics(this.categoryId);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.category_button) {
            showCategoryMenu();
        }
    }

    /**
     * After the superclass handles its part, restarts the running count, requests the pinned
     * header for the current category and clears the items; pendingRequests is left as it is.
     */
    @Override
    public void onRefresh() {
        KTLog.v("KTTopicListController", "TopicList refresh...");
        super.onRefresh();
        loadedCount = 0;
        loadStickTopics(categoryId);
        clearItems();
        UiUtils.hideSoftInput(getRootView());
    }

    @Override
    public void onNotification(Notification notification) {
        super.onNotification(notification);
        if ("kt.loginregister.finish".equals(notification.name)) {
            appendItems(items);
        } else if (notification.isName("kt.toppedtopics.read")) {
            stickTopicView.findViewById(R.id.stick_topic_unread_count).setVisibility(View.GONE);
        } else if (notification.isName("kt.scrollup")) {
            // setFillAfter keeps the slide-out at its end state. When it ends, the button is
            // re-laid out SLIDE_DISTANCE below its current top and made invisible.
            Animation animation = ViewUtils.createAnimation(ViewUtils.SLIDE_OUT_TO_BOTTOM);
            animation.setFillAfter(true);
            animation.setInterpolator(new OvershootInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    int left = categoryButton.getLeft();
                    int top = categoryButton.getTop() + ViewUtils.SLIDE_DISTANCE;
                    int width = categoryButton.getWidth();
                    int height = categoryButton.getHeight();
                    categoryButton.clearAnimation();
                    categoryButton.layout(left, top, left + width, top + height);
                    categoryButton.setVisibility(View.INVISIBLE);
                }
            });
            categoryButton.startAnimation(animation);
        } else if (notification.isName("kt.scrolldown")) {
            // Visibility is restored at the start of the slide-in so the button is seen while it
            // animates. When it ends, its current bounds are applied again, as in
            // createContentView.
            Animation animation = ViewUtils.createAnimation(ViewUtils.SLIDE_IN_FROM_BOTTOM);
            animation.setInterpolator(new OvershootInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    categoryButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    int left = categoryButton.getLeft();
                    int top = categoryButton.getTop();
                    int width = categoryButton.getWidth();
                    int height = categoryButton.getHeight();
                    categoryButton.clearAnimation();
                    categoryButton.layout(left, top, left + width, top + height);
                }
            });
            categoryButton.startAnimation(animation);
        }
    }

    /**
     * Passes every item action straight to the superclass.
     */
    @Override
    public void onItemAction(ListItem item, int action, Object target) {
        super.onItemAction(item, action, target);
    }
}
