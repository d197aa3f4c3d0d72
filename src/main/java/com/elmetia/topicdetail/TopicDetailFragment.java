/*
 * Shows one topic's detail page: a header built by ReplyController, an optional reward header
 * whose item icons are downloaded first, and a reply list loaded ten per page below it. The
 * constructor reads the topic model and launch flags, then onContentViewCreated attaches the
 * footer, animates the reply hint, runs setupHeader and calls reload. reloadTopics fetches a fresh
 * topic, keeps the old object in previousModel and runs setupHeader again, which leads to
 * loadReplies either directly or once the reward icons arrive. Reply results feed showReplies, and
 * list rows report user actions back through onItemAction. NotificationCenter events keep the
 * counts, the favorite button and the hint in step with changes made elsewhere.
 */
package com.elmetia.topicdetail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.util.ViewUtils;
import com.lanvotec.util.bitmap.BatchDownloadListener;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.community.api.TopicApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.ImageConfig;
import com.elmetia.core.ListItem;
import com.elmetia.core.RegionProvider;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.api.RequestApi;
import com.elmetia.topicdetail.BaseTopicController;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.PopupOptions;
import com.elmetia.core.ui.ProfileOptions;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.login.LoginManager;
import com.elmetia.items.ReplyItem;
import com.elmetia.model.AnalyticsConfig;
import com.elmetia.model.GameModel;
import com.elmetia.model.Reply;
import com.elmetia.model.RewardModel;
import com.elmetia.model.Topic;
import com.elmetia.model.GamePagination;
import com.elmetia.open.KTError;
import com.elmetia.open.KTRewardItem;
import com.elmetia.res.R;
import com.elmetia.share.ShareOptions;
import com.elmetia.share.SnsShareHelper;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.ToastUtils;
import com.elmetia.tools.Tools;
import com.elmetia.dialog.DialogHelper;
import com.elmetia.ui.ReplyController;
import com.elmetia.widget.KTCompoundText;
import com.elmetia.widget.PullRefreshView;
import com.elmetia.widget.TouchFeedbackListener;
import com.elmetia.widget.menu.ItemDialog;
import com.elmetia.widget.menu.ItemMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicDetailFragment extends BaseTopicController implements ViewListener {
    /**
     * Replaced by each successful reloadTopics response and set to null in onRelease; most methods
     * dereference it without a null check.
     */
    private Topic model;
    /**
     * Holds the model that was shown before the last successful topic fetch, such as the one
     * passed in the launch data, so that like, favorite and reply-count changes also reach that
     * object.
     */
    private Topic previousModel;
    private TextView scrollHint;
    private ListView listView;
    private View loadingFooter;
    private TextView footerText;

    private ReplyController replyController;

    /**
     * Running total of replies received since the first page; compared with model.replyCount to
     * decide whether the footer reads "no more".
     */
    private int loadedCount;
    /**
     * Set by onRefresh for a pull-to-refresh so the request callbacks skip showLoading and
     * hideLoading; the first callback that sees it clears it.
     */
    private boolean refreshing;
    private Context appContext;
    private boolean standaloneMode;
    private boolean fromTopicList;
    private boolean isReplyPending;
    private View rewardHeader;
    /**
     * True when at least one SNS plugin supports "postStatus"; it gates both the share toolbar
     * button and the reward header.
     */
    private boolean shareEnabled;

    public TopicDetailFragment(Context context, Intent intent, HashMap<String, Object> data) {
        super(context, intent, data);
        fromTopicList = false;
        isReplyPending = false;

        appContext = context;
        // The launch data must carry a Topic under "model"; onContentViewCreated reads
        // model.hideScrollHint without a null check.
        model = (Topic) data.get("model");
        fromTopicList = intent != null && intent.getBooleanExtra("from_topic_list", false);
        standaloneMode = intent != null && intent.getBooleanExtra("standalone-mode", false);

        // Region 0 selects the "China" plugin scope and any other value selects "International".
        boolean isChinaRegion = RegionProvider.getRegion() == 0;
        // sharing is enabled only if at least one SNS plugin supports posting a status
        ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(context, "postStatus", isChinaRegion ? "China" : "International");

        shareEnabled = plugins != null && !plugins.isEmpty();
    }

    @Override
    protected void onContentViewCreated(Context context, View rootView) {
        super.onContentViewCreated(context, rootView);

        listView = (ListView) rootView.findViewById(R.id.elmetia_list);

        // The footer is added here, before setupHeader sets an adapter, so the ListView wraps
        // every later adapter in a HeaderViewListAdapter, which showReplies casts to.
        loadingFooter = View.inflate(context, R.layout.elmetia_topic_more_item, null);
        footerText = (TextView) loadingFooter.findViewById(R.id.text);
        listView.addFooterView(loadingFooter);

        scrollHint = (TextView) rootView.findViewById(R.id.elmetia_scroll_hint);

        if (!model.hideScrollHint) {
            scrollHint.setVisibility(View.VISIBLE);
            Animation animation = ViewUtils.createAnimation(ViewUtils.SLIDE_IN_FROM_BOTTOM);
            animation.setInterpolator(new OvershootInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scrollHint.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation and laying the hint out again at its current bounds
                    // leaves it settled where the slide-in finished.
                    int left = scrollHint.getLeft();
                    int top = scrollHint.getTop();
                    int width = scrollHint.getWidth();
                    int height = scrollHint.getHeight();
                    scrollHint.clearAnimation();
                    scrollHint.layout(left, top, left + width, top + height);
                }
            });
            scrollHint.startAnimation(animation);
        } else {
            scrollHint.setVisibility(View.GONE);
        }
        // Receives the root view here, but the listView field is passed, so its findViewById in
        // setupHeader searches the list's own views for the same id.
        setupHeader(listView);

        // Starts the first topic fetch once the header and footer are in place.
        reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.elmetia_topic_detail_fragment;
    }

    /**
     * Scroll notifications are observed only while resumed; onPause removes the same two names.
     */
    @Override
    public void onResume(Context context) {
        super.onResume(context);

        NotificationCenter.addObserver(this, "kt.scrollup");
        NotificationCenter.addObserver(this, "kt.scrolldown");
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);

        NotificationCenter.removeObserver(this, "kt.scrollup");
        NotificationCenter.removeObserver(this, "kt.scrolldown");
    }

    /**
     * The fields are cleared before the superclass release, so later callbacks that check
     * isDetached or scrollHint avoid touching a released model.
     */
    @Override
    public void onRelease(Context context) {
        model = null;
        replyController = null;

        super.onRelease(context);
    }

    /**
     * Creates and loads the ReplyController only once; later calls reuse it and only rebuild the
     * headers. With a reward and sharing on, all icon URLs are batch-downloaded and replies are
     * loaded from bindRewardHeader, which runs only when the download completes. Otherwise any
     * reward header is removed and replies are loaded at once. In that path a header count of
     * exactly 1 is taken to mean the reply header is already attached; any other count adds it and
     * installs a fresh empty adapter before the request.
     */
    private void setupHeader(View rootView) {
        Activity activity = (Activity) getContext();
        if (replyController == null) {
            replyController = new ReplyController(model, this);
            replyController.load();
        }
        // model.reward.items must be non-null here; an empty list yields an empty URL array for
        // the batch download.
        if (model.reward != null && shareEnabled) {
            final int length = model.reward.items.size();
            final String[] imageUrls = new String[length];

            for (int i = 0; i < length; i++) {
                KTRewardItem item = model.reward.items.get(i);
                // Each icon URL is built at the square ImageConfig.iconSize so that every reward
                // item is requested at the same size.
                imageUrls[i] = ImageUrlUtils.buildUrl(item.getIcon(), ImageConfig.iconSize, ImageConfig.iconSize);
            }
            BitmapUtil.batchDownload(imageUrls, ImageLoaderHolder.getBitmapLoader(), new BatchDownloadListener() {
                @Override
                public void onDownloadFailed(String[] paths) {

                }

                @Override
                public void onDownloadCompleted(String[] urls, Bitmap[] bitmaps) {
                    // The download finishes asynchronously, so the header is bound only while the
                    // fragment is still attached.
                    if (!TopicDetailFragment.this.isDetached()) {
                        TopicDetailFragment.this.bindRewardHeader(urls, bitmaps);
                    }
                }
            });
        } else {
            ListView listView = (ListView) rootView.findViewById(R.id.elmetia_list);
            if (rewardHeader != null) {
                listView.removeHeaderView(rewardHeader);
            }
            if (listView.getHeaderViewsCount() == 1) {
                loadReplies();
            } else {
                // The reply header is added as a non-selectable header, and setAdapter is called
                // after it so the new header is included in the wrapping adapter.
                listView.addHeaderView(replyController.getHeaderView(), null, false);

                TopicListAdapter mAdapter = new TopicListAdapter(activity, listView, null);
                listView.setAdapter(mAdapter);

                loadReplies();
            }
        }

    }

    /**
     * Drops the reward header from the list and clears the field, so a later bindRewardHeader
     * inflates and attaches a new one.
     */
    private void removeRewardHeader() {
        if (rewardHeader != null) {
            ListView listView = (ListView) getRootView().findViewById(R.id.elmetia_list);
            listView.removeHeaderView(rewardHeader);

            rewardHeader = null;
        }
    }

    /**
     * Inflates the reward header on first use and only rebinds its views on later calls, as
     * tracked by updating. bitmaps is indexed the same way as model.reward.items and must be at
     * least as long. The first non-null bitmap becomes the header image. Whether the header was
     * new or reused, it ends by loading replies.
     */
    private void bindRewardHeader(String[] urls, Bitmap[] bitmaps) {
        Activity activity = (Activity) getContext();
        boolean updating = true;
        if (rewardHeader == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rewardHeader = inflater.inflate(R.layout.elmetia_reward_content_view, null);
            updating = false;
        }

        int length = model.reward.items.size();

        Bitmap bitmap = null;
        for (int i = 0; i < length; i++) {
            bitmap = bitmaps[i];
            if (bitmap != null) {
                break;
            }
        }
        if (bitmap != null) {
            ImageView image = (ImageView) rewardHeader.findViewById(R.id.elmetia_topic_image);
            image.setImageBitmap(bitmap);
        }

        // The text is a fixed prefix followed by one "[key]NamexValue" part per item, joined with
        // ", ". For example, items Gold 5 and Gem 2 with both icons present give prefix + key0 +
        // "Goldx5, " + key1 + "Gemx2", and each key maps to its bitmap in images for
        // KTCompoundText.
        StringBuilder text = new StringBuilder();
        text.append(activity.getString(R.string.elmetia_slash_then_space));
        HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
        for (int i = 0; i < length; i++) {
            if (bitmaps[i] != null) {
                // The key is the numeric sum of the index and the clock, not a concatenation:
                // index 2 with a clock of 1000 gives "1002".
                String name = String.valueOf(i + System.currentTimeMillis());
                text.append(name);
                images.put(name, bitmaps[i]);
            }
            KTRewardItem item = model.reward.items.get(i);
            text.append(item.getName());
            text.append('x');
            text.append(item.getValue());
            if (i < length - 1) {
                text.append(", ");
            }
        }
        KTCompoundText textView = (KTCompoundText) rewardHeader.findViewById(R.id.content);
        textView.setImages(images);
        textView.setText(text.toString());

        TextView timeText = (TextView) rewardHeader.findViewById(R.id.time);
        String leading = getContext().getResources().getString(R.string.elmetia_remaining_time) + " ";
        long time = model.reward.time;
        String formattedTime = Tools.formatTime(time);
        // A negative time or a null from Tools.formatTime leaves the row INVISIBLE, so it keeps
        // its space in the layout.
        if (time < 0 || formattedTime == null) {
            timeText.setVisibility(View.INVISIBLE);
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(leading + formattedTime);
        }
        // Listeners and the list position are set only when the header was just inflated; a rebind
        // reuses the existing attachment.
        if (!updating) {
            rewardHeader.setOnTouchListener(new TouchFeedbackListener());
            rewardHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareMenu();
                }
            });
            View rootView = TopicDetailFragment.this.getRootView();
            ListView listView = (ListView) rootView.findViewById(R.id.elmetia_list);
            // Removing and re-adding the reply header puts the reward header above it, and the
            // fresh adapter makes the new header order take effect.
            listView.removeHeaderView(replyController.getHeaderView());
            listView.addHeaderView(rewardHeader);
            listView.addHeaderView(replyController.getHeaderView(), null, false);
            TopicListAdapter mAdapter = new TopicListAdapter(activity, listView, null);
            listView.setAdapter(mAdapter);
        }
        loadReplies();
    }

    @Override
    protected void reloadTopics() {
        if (!refreshing) {
            showLoading();
        }
        int requestId = TopicApi.getTopic(model.topicId, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest originalRequest, boolean success, Object result, Object error) {
                if (!isDetached()) {
                    if (success) {
                        // The old model is kept so notification handlers can also adjust the
                        // object that opened this page.
                        previousModel = model;
                        model = (Topic) result;

                        // Rebuilds the headers for the new model; this also triggers loadReplies,
                        // directly or after the reward icons download.
                        setupHeader(getRootView());

                        updateFavoriteState(false);
                        // Favorite state is read from the new model, and replyController.setModel
                        // runs after setupHeader so the controller ends on the same object.
                        replyController.setModel(model);
                    } else {
                        PullRefreshView refreshView = (PullRefreshView) getRootView().findViewById(R.id.elmetia_pull_refresh_view);
                        refreshView.finishRefresh();

                        // Only one loading indicator is active: a refresh clears its flag, and
                        // otherwise the loader from showLoading is hidden.
                        if (refreshing) {
                            refreshing = false;
                        } else {
                            hideLoading();
                        }
                        onLoadFailed();
                        ErrorHandler.handleError(error);
                    }
                }
            }
        });
        trackRequest(requestId);
    }

    /**
     * Requests one page of 10 replies for the current page index and sort order. pageIndex is
     * captured before the request, so the result is applied to the page it was asked for even if
     * the current page changes meanwhile.
     */
    private void loadReplies() {
        final int pageIndex = getCurrentPage();
        int requestId = TopicApi.getReplies(model.topicId, pageIndex, 10, 0, 0, getOrder(), new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest originalRequest, boolean success, Object result, Object error) {
                // The refresh view and loading state are reset on both success and failure, before
                // the result is examined.
                if (refreshing) {
                    refreshing = false;
                } else {
                    hideLoading();
                }
                PullRefreshView refreshView = (PullRefreshView) getRootView().findViewById(R.id.elmetia_pull_refresh_view);
                refreshView.finishRefresh();

                GamePagination pagination = null;
                if (success) {
                    pagination = (GamePagination) result;
                    ArrayList<GameModel> items = pagination.getModels();
                    setCurrentPage(pageIndex);
                    // The first page restarts the count, so a reload does not add to the previous
                    // total.
                    if (isFirstPage(pageIndex)) {
                        loadedCount = 0;
                    }
                    loadedCount += items.size();


                    View progressBar = getFooter().findViewById(R.id.loading_progress);

                    // The footer has three states: no replies, everything loaded, or a spinner for
                    // more. With replyCount 23, pages of 10, 10 and 3 bring loadedCount to 23 on
                    // the third page and show "no more"; after the first two pages it is 10 or 20
                    // and the spinner stays.
                    if (model == null || model.replyCount == 0) {
                        loadingFooter.setVisibility(View.VISIBLE);
                        footerText.setText(appContext.getString(R.string.elmetia_topic_no_reply));
                        footerText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else if (items.size() <= 10 && loadedCount == model.replyCount) {
                        footerText.setText(appContext.getString(R.string.elmetia_gam_topic_no_more));
                        loadingFooter.setVisibility(View.VISIBLE);
                        footerText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        loadingFooter.setVisibility(View.VISIBLE);
                        footerText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    showReplies(items, pageIndex);
                    if (model.hideScrollHint) {
                        scrollHint.setVisibility(View.GONE);
                    }
                    // Observers for topic events are registered after each successful page.
                    registerEvents();
                } else {
                    KTError ktError = (KTError) error;
                    ToastUtils.show(ktError.description);
                    onLoadFailed();
                }

                // On failure the pagination is passed as null with the failure flag set; 10 is the
                // page size used in the request.
                updatePagination(pagination, !success, 10);
            }
        });
        trackRequest(requestId);
    }

    /**
     * Wraps every reply in a ReplyItem that reports actions back to this fragment. The first page
     * replaces the adapter; later pages are appended to the adapter wrapped inside the ListView's
     * header adapter. A null items list produces an empty page.
     */
    private void showReplies(ArrayList<GameModel> items, int pageIndex) {
        Activity mActivity = (Activity) getContext();
        int length = items == null ? 0 : items.size();
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        for (int i = 0; i < length; i++) {
            ReplyItem listItem = new ReplyItem(this, (Reply) items.get(i));
            listItems.add(listItem);
        }

        ListView listView = (ListView) getRootView().findViewById(R.id.elmetia_list);
        if (!isFirstPage(pageIndex)) {
            // Relies on the ListView having header or footer views, so getAdapter returns a
            // HeaderViewListAdapter; the footer added in onContentViewCreated makes that hold.
            TopicListAdapter adapter = (TopicListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            adapter.addItems(listItems);
            adapter.refresh();
        } else {
            TopicListAdapter adapter = new TopicListAdapter(mActivity, listView, listItems);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Decrements the reply count on both the current and the previous model, then removes the row
     * from the current adapter.
     */
    public void removeReply(ListItem item) {
        // Registered here, before deleteReply posts "kt.deletedreply", so this fragment receives
        // its own deletion notice and onNotification reloads the page.
        NotificationCenter.addObserver(this, "kt.deletedreply");

        model.replyCount--;
        if (previousModel != null) {
            previousModel.replyCount--;
        }
        ListView listView = (ListView) this.getRootView().findViewById(R.id.elmetia_list);
        TopicListAdapter mAdapter = TopicListAdapter.fromListView(listView);
        mAdapter.removeItem(item);
        mAdapter.refresh();
    }

    @Override
    protected View createTopView(Context context) {
        Activity activity = (Activity) context;
        ProfileOptions.Builder builder = new ProfileOptions.Builder();
        builder.title = context.getString(R.string.elmetia_cheats_social_details);
        builder.showCloseButton = true;
        builder.standalone = standaloneMode;
        builder.showBackButton = true;
        // The favorite button toggles using the current model.favorited; its selected state is set
        // from that value when the toolbar is built and is updated later by updateFavoriteState.
        builder.addButton(R.drawable.elmetia_action_favorite_selector, R.string.elmetia_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.favorited) {
                    TopicActions.unfavorite(getContext(), model, TopicDetailFragment.this);
                } else {
                    TopicActions.favorite(getContext(), model, TopicDetailFragment.this);
                }
            }
        }, 1, model.favorited);

        if (shareEnabled) {
            builder.addButton(R.drawable.elmetia_actionbar_share_selector, R.string.elmetia_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share does nothing when nobody is logged in; no login prompt is shown from
                    // this button.
                    if (LoginManager.isLoggedIn()) {
                        showShareMenu();
                    }
                }
            });
        }

        return ProfileOptions.create(context, this, builder);
    }

    /**
     * Builds the share content from a localized template filled with the app name, plus the
     * topic's share URL, id and first image if any. A topic without a reward is marked featured.
     * The popup is anchored to the toolbar and takes its width.
     */
    private void showShareMenu() {
        ShareOptions shareOptions = new ShareOptions();
        String content = getContext().getString(R.string.elmetia_recommend_game);
        content = String.format(ToastUtils.convertFormat(content), AnalyticsConfig.appName);
        shareOptions.content = content;
        shareOptions.url = model.shareUrl;
        shareOptions.clickEvent = "elmetia_sns_share_click";
        shareOptions.successEvent = "elmetia_sns_share_success";
        shareOptions.featured = model.reward == null;
        shareOptions.requireLogin = false;
        shareOptions.id = String.valueOf(model.topicId);

        ArrayList<String> imageUrls = model.imageUrls;
        if (imageUrls != null && !imageUrls.isEmpty()) {
            shareOptions.imageUrl = imageUrls.get(0);
        }

        PopupOptions.MenuOptions builder = new PopupOptions.MenuOptions();
        builder.anchorView = getToolbar();
        builder.width = builder.anchorView.getWidth();
        builder.gravity = Gravity.TOP | Gravity.RIGHT;
        builder.menuType = 1;

        if (model.reward != null) {
            // With a reward, a successful share starts a reward request; a claimable result
            // removes the reward header, opens a RewardController with the reward and sends a
            // confirmation, and a non-claimable result shows a toast and removes the header as
            // well.
            shareOptions.callback = new KTPluginExecutor.Callback() {
                @Override
                public void onExecutionFailure(KTPluginError error) {

                }

                @Override
                public void onExecutionSuccess(Object result) {
                    int requestId = RequestApi.requestReward(String.valueOf(model.topicId), new KTNetRequestListener() {
                        @Override
                        public void onNetRequestComplete(KTNetRequest originalRequest, boolean success, Object result, Object error) {
                            if (success) {
                                RewardModel rewardModel = (RewardModel) result;
                                if (rewardModel.claimable) {
                                    removeRewardHeader();
                                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                                    parameters.put("model", rewardModel);
                                    RewardController controller = new RewardController(getContext(), null, parameters);
                                    pushPage(getContext(), controller);

                                    RequestApi.confirmReward(rewardModel.rewardId, null);
                                } else {
                                    ToastUtils.show(R.string.elmetia_invalid_request);
                                    removeRewardHeader();
                                }
                            } else {
                                ErrorHandler.handleError(error);
                            }
                        }
                    });
                    trackRequest(requestId);
                }
            };
        }
        prepareMenu(builder);
        // The menu is shown on the activity from AppContext, not on this fragment's own context.
        SnsShareHelper.showShareMenu((Activity) AppContext.getContext(), shareOptions, builder);
    }

    @Override
    protected boolean showFooter() {
        ListView listView = (ListView) getRootView().findViewById(R.id.elmetia_list);
        View footer = getFooter();
        listView.addFooterView(footer);
        View progressBar = footer.findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected boolean hideFooter() {
        ListView listView = (ListView) getRootView().findViewById(R.id.elmetia_list);
        View footer = getFooter();
        View progressBar = footer.findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.GONE);
        listView.removeFooterView(footer);
        return true;
    }

    @Override
    public int[] getClickableViewIds() {
        return new int[]{R.id.elmetia_scroll_hint};
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.elmetia_scroll_hint) {
            // Opening the reply editor requires a login; observing "kt.createdreply" first makes
            // the page reload when the new reply is posted.
            if (ErrorHandler.checkLogin(this)) {
                NotificationCenter.addObserver(this, "kt.createdreply");
                Context context = getContext();
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("model", model);
                ReplyEditController controller = new ReplyEditController(context, null, parameters);
                pushPage(context, controller);
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshing = true;
        loadedCount = 0;
        reload();
    }

    /**
     * After a login check, opens a ReportController with the reply id under "reportId" and the
     * fixed type "reportTopicReply".
     */
    private void reportReply(final Reply model) {
        if (ErrorHandler.checkLogin(this)) {
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("reportId", model.replyId);
            parameters.put("type", "reportTopicReply");
            ReportController reportController = new ReportController(getContext(), null, parameters);
            pushPage(getContext(), reportController);
        }
    }

    /**
     * The local counts change only after the server confirms, and the row is redrawn with update
     * code 2; a failure shows the error description.
     */
    private void likeReply(final ListItem item, final Reply model) {
        if (ErrorHandler.checkLogin(this)) {
            int requestId = TopicApi.likeReply(model.replyId, model.topicId, new KTNetRequestListener() {
                @Override
                public void onNetRequestComplete(KTNetRequest originalRequest, boolean success, Object result, Object error) {
                    if (success) {
                        model.likeCount++;
                        model.liked = 1;
                        item.update(2, 0, null);
                    } else {
                        KTError ktError = (KTError) error;
                        ToastUtils.show(ktError.description);
                    }
                }
            });
            trackRequest(requestId);
        }
    }

    /**
     * Mirrors likeReply: on success the count drops, liked becomes 0 and the row is redrawn with
     * update code 3.
     */
    private void unlikeReply(final ListItem item, final Reply model) {
        if (ErrorHandler.checkLogin(this)) {
            int requestId = TopicApi.unlikeReply(model.replyId, model.topicId, new KTNetRequestListener() {
                @Override
                public void onNetRequestComplete(KTNetRequest originalRequest, boolean success, Object result, Object error) {
                    hideLoading();
                    if (success) {
                        model.likeCount--;
                        model.liked = 0;
                        item.update(3, 0, null);
                    } else {
                        KTError ktError = (KTError) error;
                        ToastUtils.show(ktError.description);
                    }
                }
            });
            trackRequest(requestId);
        }
    }

    /**
     * Looks up the toolbar view with id 1, the same value passed when the favorite button is added
     * in createTopView. The selected state and the optional animation change only when they differ
     * from the model, so repeated notifications do not animate again.
     */
    private void updateFavoriteState(boolean animate) {
        View actionFavorite = getToolbar().findViewById(1);
        if (actionFavorite.isSelected() != model.favorited) {
            actionFavorite.setSelected(model.favorited);
            if (animate) {
                actionFavorite.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.elmetia_favorite_animation));
            }
        }
    }

    /**
     * Asks for confirmation first; only a confirmed dialog shows the loader and sends the delete.
     * On success the row is removed locally before "kt.deletedreply" is posted with the reply as
     * its object.
     */
    private void deleteReply(final ListItem item, final Reply model) {
        if (ErrorHandler.checkLogin(this)) {
            Context context = getContext();
            String message = context.getString(R.string.elmetia_delete_confirm);
            DialogHelper.showConfirmDialog(context, null, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    showLoading();
                    int requestId = TopicApi.deleteReply(model.topicId, model.replyId, new KTNetRequestListener() {
                        @Override
                        public void onNetRequestComplete(KTNetRequest originalRequest, boolean success, Object result, Object error) {
                            hideLoading();
                            if (success) {
                                removeReply(item);
                                Notification n = new Notification("kt.deletedreply");
                                n.object = model;
                                NotificationCenter.postNotification(n);
                            } else {
                                KTError ktError = (KTError) error;
                                ToastUtils.show(ktError.description);
                            }
                        }
                    });
                    trackRequest(requestId);
                }
            }, true);
        }
    }

    @Override
    public void onItemAction(final ListItem item, int action, final Object arg) {
        switch (action) {
            case 0:
                reportReply((Reply) arg);
                break;
            case 1:
                deleteReply(item, (Reply) arg);
                break;
            case ReplyItem.ACTION_LIKE:
                likeReply(item, (Reply) arg);
                break;
            case 3:
            // Code 3 and ReplyController.ACTION_ERROR share the error handler.
            case ReplyController.ACTION_ERROR:
                ErrorHandler.handleError(this, arg);
                break;
            case 4:
                ErrorHandler.openLink(null, null, (String) arg, this);
                break;
            case ReplyItem.ACTION_UNLIKE:
                unlikeReply(item, (Reply) arg);
                break;
            case ReplyItem.ACTION_MENU: {
                ListView listView = (ListView) this.getRootView().findViewById(R.id.elmetia_list);
                // The popup is anchored to the operator view inside the row that belongs to this
                // item.
                View itemView = ErrorHandler.getItemView(listView, item);
                View operatorView = itemView.findViewById(R.id.elmetia_reward_operator);

                PopupOptions.MenuOptions builder = new PopupOptions.MenuOptions();
                builder.anchorView = operatorView;
                builder.gravity = Gravity.TOP | Gravity.RIGHT;
                builder.menu = new ItemMenu(getContext());

                ((Activity) getContext()).getMenuInflater().inflate(R.menu.elmetia_reply_operation, builder.menu);
                final Reply model = (Reply) arg;
                // The delete entry is removed when the reply's author cannot be managed, so that
                // reply's menu keeps only the edit entry.
                if (!model.author.canManage()) {
                    builder.menu.removeItem(R.id.elmetia_topic_delete);
                }

                builder.itemClickListener = new ItemDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(ItemDialog dialog, MenuItem menuItem) {
                        int menuId = menuItem.getItemId();
                        if (menuId == R.id.elmetia_topic_edit) {
                            // The edit entry of a reply menu leads to reportReply.
                            reportReply((Reply) arg);
                        } else if (menuId == R.id.elmetia_topic_delete) {
                            deleteReply(item, (Reply) arg);
                        }
                    }

                    @Override
                    public void onDismiss(ItemDialog dialog) {

                    }
                };
                showMenu(builder);
                break;
            }
            case 1001:
                TopicActions.delete(getContext(), (Topic) arg, this);
                break;
            case 1002:
                TopicActions.edit(getContext(), (Topic) arg, this);
                break;
            case ReplyController.ACTION_REPORT:
                TopicActions.report(getContext(), (Topic) arg, this);
                break;
            case ReplyController.ACTION_HIDE:
                TopicActions.hide(getContext(), (Topic) arg, this);
                break;
            case ReplyController.ACTION_MENU: {
                // For the topic menu the operator view is searched from the page root, so the
                // first matching view is the anchor.
                View operatorView = getRootView().findViewById(R.id.elmetia_reward_operator);

                PopupOptions.MenuOptions builder = new PopupOptions.MenuOptions();
                builder.anchorView = operatorView;
                builder.gravity = Gravity.TOP | Gravity.RIGHT;
                builder.menu = new ItemMenu(getContext());

                ((Activity) getContext()).getMenuInflater().inflate(R.menu.elmetia_reply_operation, builder.menu);
                final Topic model = (Topic) arg;
                // The same menu resource is used, with delete removed when the topic's user cannot
                // be managed; here edit and delete go to TopicActions.
                if (!model.user.canManage()) {
                    builder.menu.removeItem(R.id.elmetia_topic_delete);
                }

                builder.itemClickListener = new ItemDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(ItemDialog dialog, MenuItem item) {
                        int menuId = item.getItemId();
                        if (menuId == R.id.elmetia_topic_edit) {
                            TopicActions.edit(getContext(), (Topic) arg, TopicDetailFragment.this);
                        } else if (menuId == R.id.elmetia_topic_delete) {
                            TopicActions.delete(getContext(), (Topic) arg, TopicDetailFragment.this);
                        }
                    }

                    @Override
                    public void onDismiss(ItemDialog dialog) {

                    }
                };
                showMenu(builder);
                break;
            }
            case 1009:
                ErrorHandler.openLink(null, null, (String) arg, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNotification(Notification n) {
        super.onNotification(n);
        if (n.isName("kt.createdreply") || n.isName("kt.deletedreply")) {
            reload();
        } else if (n.isName("kt.deletedtopic")) {
            handleDeletedTopic(getContext());
        } else if (n.isName("kt.scrollup")) {
            // Skipped when the model hides the hint or the view is gone; onRelease clears model,
            // so this handler depends on observers being removed before release.
            if (!model.hideScrollHint && scrollHint != null) {
                Animation animation = ViewUtils.createAnimation(ViewUtils.SLIDE_OUT_TO_BOTTOM);
                // fillAfter keeps the hint at its slid-out position until the end handler moves it
                // for real.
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
                        if (scrollHint != null) {
                            int left = TopicDetailFragment.this.scrollHint.getLeft();
                            // After clearAnimation drops the filled transform, the hint is laid
                            // out SLIDE_DISTANCE below its current top and made INVISIBLE.
                            int top = TopicDetailFragment.this.scrollHint.getTop() + ViewUtils.SLIDE_DISTANCE;
                            int width = TopicDetailFragment.this.scrollHint.getWidth();
                            int height = TopicDetailFragment.this.scrollHint.getHeight();
                            scrollHint.clearAnimation();
                            scrollHint.layout(left, top, left + width, top + height);
                            scrollHint.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                scrollHint.startAnimation(animation);
            }
        } else if (n.isName("kt.scrolldown")) {
            if (!model.hideScrollHint && scrollHint != null) {
                Animation animation = ViewUtils.createAnimation(ViewUtils.SLIDE_IN_FROM_BOTTOM);
                animation.setInterpolator(new OvershootInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The hint becomes visible when the slide-in starts, so it does not appear
                        // at its final spot before the motion.
                        if (scrollHint != null) {
                            scrollHint.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (scrollHint != null) {
                            int left = TopicDetailFragment.this.scrollHint.getLeft();
                            int top = TopicDetailFragment.this.scrollHint.getTop();
                            int width = TopicDetailFragment.this.scrollHint.getWidth();
                            int height = TopicDetailFragment.this.scrollHint.getHeight();
                            scrollHint.clearAnimation();
                            scrollHint.layout(left, top, left + width, top + height);
                        }
                    }
                });
                scrollHint.startAnimation(animation);
            }
        } else if (n.isName("kt.likedtopic")) {
            if (previousModel != null) {
                // Only previousModel is adjusted here; replyController is then asked to redraw
                // through action code 1.
                previousModel.likeCount++;
                previousModel.liked = true;
            }
            if (!isDetached() && replyController != null) {
                replyController.onAction(1, 0, null);
            }
        } else if (n.isName("kt.unlikedtopic")) {
            if (previousModel != null) {
                previousModel.likeCount--;
                previousModel.liked = false;
            }
            if (!isDetached() && replyController != null) {
                replyController.onAction(1, 0, null);
            }
        } else if (n.isName("kt.favoritedtopic")) {
            if (previousModel != null) {
                previousModel.favoriteCount++;
                previousModel.favorited = true;
            }
            // Passing true animates the button, but only if its selected state actually changes.
            updateFavoriteState(true);
        } else if (n.isName("kt.unfavoritedtopic")) {
            if (previousModel != null) {
                previousModel.favoriteCount--;
                previousModel.favorited = false;
            }
            updateFavoriteState(true);
        } else if (n.isName("kt.login")) {
            reload();
        }
    }

    @Override
    public int[] getDataIds() {
        return new int[]{
                R.id.elmetia_list
        };
    }

    @Override
    public void registerEvents() {
        super.registerEvents();

        NotificationCenter.addObserver(this, "kt.deletedtopic");
        NotificationCenter.addObserver(this, "kt.scrollup");
        NotificationCenter.addObserver(this, "kt.scrolldown");

        NotificationCenter.addObserver(this, "kt.likedtopic");
        NotificationCenter.addObserver(this, "kt.unlikedtopic");
        NotificationCenter.addObserver(this, "kt.favoritedtopic");
        NotificationCenter.addObserver(this, "kt.unfavoritedtopic");
        NotificationCenter.addObserver(this, "kt.login");
    }
}
