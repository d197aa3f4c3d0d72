/*
 * Builds the user profile page, which shows either the signed-in user's own profile or another
 * user's profile, chosen by the "is_myprofile" intent extra. When the content view is created, the
 * page binds its views and then requests the profile from AccountApi. That response fills the
 * nickname, avatar, counters and signature, then starts the games request and, on other users'
 * profiles, the friend-status request. currentUser() is the shared source of data: it reads
 * LoginManager for the own profile and the loaded user field otherwise. Notifications observed
 * through NotificationCenter keep counts, badges, avatar and friend button current, and clicks on
 * the registered view ids open sub-pages or send friend requests.
 */
package com.elmetia.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.elmetia.account.api.AccountApi;
import com.elmetia.analytics.EventTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreFlags;
import com.elmetia.core.ImageConfig;
import com.elmetia.core.ListItem;
import com.elmetia.core.NewMessageStatus;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ProfileOptions;
import com.elmetia.dialog.DialogHelper;
import com.elmetia.friends.api.FriendApi;
import com.elmetia.friends.ui.FriendListPage;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.listitems.GameListItem;
import com.elmetia.login.LoginManager;
import com.elmetia.core.FeatureFlags;
import com.elmetia.model.FriendStatusModel;
import com.elmetia.model.GameInfoModel;
import com.elmetia.model.GameModel;
import com.elmetia.model.GamePagination;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.ToastUtils;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

/**
 * 个人资料
 */
public class ProfilePage extends BasePage implements Observer {
    /**
     * Shared across all instances; the only write in this class clears it when the own profile
     * opens the new-friends page.
     */
    public static boolean needRefresh = false;
    /**
     * Model for another user's page. On the own profile it still receives each fresh profile
     * response and supplies the topic and favorite counts, while most other fields come from
     * LoginManager through currentUser().
     */
    private UserModel user;
    private boolean isMyProfile = false;
    /**
     * Created once by setupGameClickListener and reused across game list reloads; cleared in
     * onRelease.
     */
    private AdapterView.OnItemClickListener gameClickListener;
    /**
     * Last friend state drawn on the button; onClick dispatches on it, so it must match what
     * updateFriendButton last showed.
     */
    private int friendState;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView gameHintView;
    private HorizontalListView gameListView;
    private TextView topicCountView;
    private TextView likeCountView;
    private TextView messageTextView;
    private ImageView genderIcon;
    private TextView friendButton;
    private View topicEntry;
    private View likeEntry;
    private View messageEntry;
    private View signatureRow;
    private TextView signatureView;

    /**
     * Reads the user model from params under "model" and the mode from the intent; a null intent
     * means another user's profile. Email and phone bind observers are added only while that field
     * is still empty, because a bind triggers reload(). Topic and favorite observers depend on
     * CoreFlags.topicsEnabled as it stands at construction.
     */
    public ProfilePage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent);
        user = (UserModel) params.get("model");
        isMyProfile = intent != null && intent.getBooleanExtra("is_myprofile", false);
        NotificationCenter.addObserver(this, "kt.loginstatus.changed");
        if (isMyProfile) {
            if (TextUtils.isEmpty(currentUser().email)) {
                NotificationCenter.addObserver(this, "kt.email.bind");
            }
            if (TextUtils.isEmpty(currentUser().phone)) {
                NotificationCenter.addObserver(this, "kt.phone.bind");
            }
            NotificationCenter.addObserver(this, "kt.newmsgstatus.changed");
            NotificationCenter.addObserver(this, "kt.nickname.changed");
            NotificationCenter.addObserver(this, "kt.gender.changed");
            NotificationCenter.addObserver(this, "kt.avatar.changed");
            if (CoreFlags.topicsEnabled) {
                NotificationCenter.addObserver(this, "kt.deletedtopic");
                NotificationCenter.addObserver(this, "kt.deletedreply");
                NotificationCenter.addObserver(this, "kt.favoritedtopic");
                NotificationCenter.addObserver(this, "kt.unfavoritedtopic");
            }
        } else {
            // Each construction of another user's profile logs one view event with from=others.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("from", "others");
            EventTracker.logEvent(getContext(), "elmetia_community_view_userprofile", map);
        }

    }

    @Override
    protected void onContentViewCreated(final Context context, View contentView) {
        super.onContentViewCreated(context, contentView);
        // A null content view skips loading entirely; otherwise the spinner is shown before
        // refreshAll so the loadUserInfo callback can hide it.
        if (contentView != null) {
            showLoading();
            refreshAll();
        }
    }

    @Override
    protected int getLayoutId() {
        // Own and other profiles use different layouts, which is why findViews checks isMyProfile
        // before looking up mode-specific ids.
        return isMyProfile ? R.layout.lanvotec_uilayout_profile : R.layout.lanvotec_uilayout_otherprofile;
    }

    @Override
    protected View createTopView(final Context context) {
        ProfileOptions.Builder options = new ProfileOptions.Builder();
        // The own profile gets a settings button that pushes SettingsPage; another user's profile
        // gets a back button instead.
        if (isMyProfile) {
            options.addButton(R.drawable.lanvotec_navigation_icon_setting, R.string.kt_page_settings, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.logEvent(getContext(), "elmetia_community_profile_click_setting", null);
                    SettingsPage settingPage = new SettingsPage(context, null);
                    pushPage(context, settingPage);
                }
            });
            options.title = context.getString(R.string.lanvotec_str_profile);
        } else {
            options.showBackButton = true;
            options.title = context.getString(R.string.lanvotec_str_other_profile);
        }

        return ProfileOptions.create(getContext(), this, options);
    }

    /**
     * Sets the entry labels and the games hint, then starts the profile request; the labels show
     * plain text until refreshUserInfo appends counts. The hint format string is filled with a
     * different profile word for own and other pages.
     */
    private void refreshInfoViews() {
        Activity activity = (Activity) getContext();
        if (isMyProfile) {
            if (CoreFlags.topicsEnabled) {
                likeEntry.setVisibility(View.VISIBLE);
                topicCountView.setText(activity.getString(R.string.lanvotec_str_topics));
                likeCountView.setText(activity.getString(R.string.lanvotec_str_favor));
                messageTextView.setText(activity.getString(R.string.lanvotec_str_like));
            }

            String hint = activity.getString(R.string.lanvotec_game_user_play);
            // convertFormat prepares the resource string for String.format, which inserts the
            // profile word into it.
            gameHintView.setText(String.format(ToastUtils.convertFormat(hint), activity.getString(R.string.lanvotec_str_profile)));
            loadUserInfo(false);
        } else {
            if (CoreFlags.topicsEnabled) {
                likeEntry.setVisibility(View.VISIBLE);
                topicCountView.setText(activity.getString(R.string.lanvotec_str_topics));
                likeCountView.setText(activity.getString(R.string.lanvotec_str_favor));
                messageTextView.setText(activity.getString(R.string.lanvotec_str_like));
            }
            String hint = activity.getString(R.string.lanvotec_game_user_play);
            gameHintView.setText(String.format(ToastUtils.convertFormat(hint), activity.getString(R.string.lanvotec_str_profile_other)));
            loadUserInfo(false);
        }

        // Gender 1 selects the male drawable and 2 the female one; any other value leaves the
        // background as the layout set it.
        if (currentUser().gender == 1) {
            genderIcon.setBackgroundResource(R.drawable.lanvotec_gender_male);
        } else if (currentUser().gender == 2) {
            genderIcon.setBackgroundResource(R.drawable.lanvotec_gender_female);
        }

    }

    /**
     * Order matters: views must be bound before refreshInfoViews and refreshMessageBadges write to
     * them.
     */
    private void refreshAll() {
        findViews();
        refreshInfoViews();
        refreshMessageBadges();
    }

    @Override
    public void onAttachView(Context context) {
        super.onAttachView(context);
    }

    /**
     * Lookups depend on mode and flags. The friend button is bound only on other profiles with
     * friends enabled, and the topic, like and message entries only with topics enabled. Otherwise
     * those views are hidden and their fields stay null, which the later null checks rely on.
     */
    private void findViews() {
        View rootView = getContentView();
        avatarView = (ImageView) rootView.findViewById(R.id.lanvotec_profile_icon_avatar);
        nicknameView = (TextView) rootView.findViewById(R.id.lanvotec_profile_user_nickname);

        if (!isMyProfile) {
            if (CoreFlags.friendsEnabled) {
                friendButton = (TextView) rootView.findViewById(R.id.lanvotec_profile_friendbutton);
            } else {
                rootView.findViewById(R.id.lanvotec_profile_friendbutton).setVisibility(View.GONE);
            }
        }

        if (CoreFlags.topicsEnabled) {
            // This id is the topics entry; onClick opens UserTopicsPage for it.
            topicEntry = rootView.findViewById(R.id.lanvotec_profile_button_sendmessage);
            likeEntry = rootView.findViewById(R.id.lanvotec_profile_my_like);
            messageEntry = rootView.findViewById(R.id.lanvotec_profile_my_messages);
            topicCountView = (TextView) rootView.findViewById(R.id.lanvotec_profile_topics_text);
            likeCountView = (TextView) rootView.findViewById(R.id.lanvotec_profile_like_text);
            messageTextView = (TextView) rootView.findViewById(R.id.lanvotec_profile_messages_text);
        } else {
            rootView.findViewById(R.id.lanvotec_profile_button_sendmessage).setVisibility(View.GONE);
            rootView.findViewById(R.id.lanvotec_profile_my_like).setVisibility(View.GONE);
            rootView.findViewById(R.id.lanvotec_profile_my_messages).setVisibility(View.GONE);
            if (isMyProfile) {
                rootView.findViewById(R.id.lanvotec_profile_button_favorites).setVisibility(View.GONE);
            }
        }

        // The messages entry opens the friend list in onClick, so it is hidden without friends
        // even when topics are on.
        if(!CoreFlags.friendsEnabled){
            rootView.findViewById(R.id.lanvotec_profile_my_messages).setVisibility(View.GONE);
        }
        gameListView = (HorizontalListView) rootView.findViewById(R.id.lanvotec_profile_games_userplay);
        gameHintView = (TextView) rootView.findViewById(R.id.lanvotec_profile_games_hint);
        genderIcon = (ImageView) rootView.findViewById(R.id.lanvotec_profile_icon_gender);
        signatureRow = rootView.findViewById(R.id.lanvotec_profile_signature_row);
        signatureView = (TextView) rootView.findViewById(R.id.lanvotec_yourmind_textview);
    }

    /**
     * Fills the nickname, avatar and counters from the current models. isUpdate true is used after
     * local favorite changes to redraw text without reloading games; false also starts
     * loadGameList.
     */
    private void refreshUserInfo(boolean isUpdate) {
        Context context = getContext();
        refreshAvatar();
        nicknameView.setText(currentUser().nickname);
        if (CoreFlags.topicsEnabled) {
            TextView myTopics = (TextView) getContentView().findViewById(R.id.lanvotec_profile_topics_text);

            // The topic count reads the loaded user model and the like count reads currentUser();
            // on other profiles these are the same object. For example, a topicCount of 7 appends
            // "(7)" to the topics label.
            myTopics.setText(context.getString(R.string.lanvotec_str_topics) + "(" + user.topicCount + ")");
            TextView myLike = (TextView) getContentView().findViewById(R.id.lanvotec_profile_like_text);
            myLike.setText(context.getString(R.string.lanvotec_str_favor) + "(" + currentUser().likeCount + ")");
            if (isMyProfile) {
                TextView favorites = (TextView) getContentView().findViewById(R.id.lanvotec_profile_favorites_text);
                favorites.setText(context.getString(R.string.lanvotec_str_favorites) + "("
                        + user.favoriteCount + ")");
            }
        }

        if (CoreFlags.friendsEnabled) {
            if (!isMyProfile) {
                TextView friendCount = (TextView) getContentView().findViewById(R.id.lanvotec_profile_friends_text);
                friendCount.setText(context.getText(R.string.lanvotec_str_friend) + "("
                        + currentUser().friendCount + ")");
            }
        }
        // Logged-out viewers see the add button. A model that already carries a friend state
        // passes 3, which falls to the default branch and hides the button; otherwise the state is
        // fetched.
        if (CoreFlags.friendsEnabled) {
            if (!isMyProfile) {
                if (!LoginManager.isLoggedIn()) {
                    updateFriendButton(0);
                } else {
                    if (currentUser().hasFriendState()) {
                        updateFriendButton(3);
                    } else {
                        loadFriendState();
                    }
                }
            }
        }

        if (!isUpdate)
            loadGameList();
    }

    /**
     * Asks FriendApi for the relation between the signed-in user and the profile owner. A non-null
     * result stores the state, shows the new-friend panel only for state 1 and redraws the button;
     * when success is false nothing changes.
     */
    private void loadFriendState() {
        int requestId = FriendApi.getFriendStatus(LoginManager.getCurrentUser().userId, currentUser().userId, new KTNetRequestListener() {

            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object resultObj, Object missInfo) {
                if (success) {
                    FriendStatusModel status = (FriendStatusModel) resultObj;
                    if (status != null) {
                        friendState = status.state;
                        getContentView().findViewById(R.id.lanvotec_profile_newfriend_msg_panel).setVisibility(friendState == 1 ? View.VISIBLE : View.GONE);
                        updateFriendButton(friendState);
                    } else {
                        ErrorHandler.handleError(missInfo);
                    }

                }

            }
        });
        trackRequest(requestId);
    }

    // 0: add friend, 1: delete friend, 2: request sent, otherwise hidden
    private void updateFriendButton(int friendState) {
        // Stores the state before drawing so the click handler follows the visible button. The
        // whole method does nothing when friends are disabled, since friendButton is then unbound.
        if (CoreFlags.friendsEnabled) {
            this.friendState = friendState;
            friendButton.setVisibility(View.VISIBLE);
            switch (this.friendState) {
                case 0:
                    friendButton.setBackgroundResource(R.drawable.lanvotec_add_to_friend);
                    friendButton.setText(R.string.lanvotec_str_addmefriend);
                    break;
                case 1:
                    friendButton.setBackgroundResource(R.drawable.lanvotec_delete_from_friend);
                    friendButton.setText(R.string.lanvotec_str_delfriend);
                    // Only the delete state installs touch feedback on the button.
                    friendButton.setOnTouchListener(new TouchFeedbackListener());
                    break;
                case 2:
                    friendButton.setBackgroundResource(R.drawable.lanvotec_wait_for_addfriend);
                    friendButton.setText(R.string.lanvotec_str_requested);
                    break;
                default:
                    friendButton.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Wraps each game as a GameListItem and shows the hint only when there is at least one game; a
     * null list counts as empty. For the first page a new TopicListAdapter is installed. For later
     * pages the existing adapter is cleared and refilled, so only the newest page is shown.
     */
    private void showGames(ArrayList<GameModel> games, int page) {
        int size = 0;
        Context context = getContext();
        Activity activity = (Activity) context;
        ArrayList<ListItem> temp = new ArrayList<ListItem>();
        gameListView = (HorizontalListView) getContentView().findViewById(R.id.lanvotec_profile_games_userplay);
        temp.clear();
        size = games == null ? 0 : games.size();
        if (size > 0) {
            gameHintView.setVisibility(View.VISIBLE);
        } else {
            gameHintView.setVisibility(View.GONE);
        }
        GameListItem tempItem;
        for (int i = 0; i < size; i++) {
            // Each element is cast to GameInfoModel, so the list must hold only that subtype.
            tempItem = new GameListItem((GameInfoModel) games.get(i));

            temp.add(tempItem);
        }

        if (!isFirstPage(page)) {
            TopicListAdapter adapter = (TopicListAdapter) gameListView.getItemsAdapter();
            adapter.clearItems();
            adapter.addItems(temp);
        } else {
            TopicListAdapter adapter = new TopicListAdapter(activity, gameListView, temp);
            gameListView.setItemsAdapter(adapter);
        }
        // Called on every load, but the listener is attached only the first time.
        setupGameClickListener();
    }

    private void setupGameClickListener() {
        if (gameClickListener == null) {
            gameClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GameListItem adapterItem = (GameListItem) gameListView.getItemsAdapter().getItem(
                            position);
                    if (adapterItem != null) {
                        GameInfoModel gameModel = (GameInfoModel) adapterItem.getModel();
                        if (gameModel != null) {
                            String url = gameModel.url;
                            if (url != null) {
                                HashMap<String, String> map=new HashMap<String, String>();
                                if(isMyProfile){
                                    map.put("from", "self");
                                }else{
                                    map.put("from", "others");
                                }
                                EventTracker.logEvent(AppContext.getContext(), "elmetia_cross_promotion_profile",map);
                                ToastUtils.openUrl(url);
                            }
                        }
                    }
                }
            };
            gameListView.setOnItemClickListener(gameClickListener);
        }

    }

    @Override
    protected void loadGameList() {

        // The whole request is skipped unless feature flag 2 is enabled.
        if (FeatureFlags.isEnabled(2)) {
            // The page is captured when the request starts, so showGames chooses between a new
            // adapter and a refill based on that page, not on the page current when the reply
            // arrives.
            final int curPage = getCurrentPage();
            int requestId = FriendApi.getUserGames(
                    currentUser().userId, new KTNetRequestListener() {

                        @Override
                        public void onNetRequestComplete(KTNetRequest request, boolean success, Object resultObj, Object missInfo) {
                            // Replies that arrive after the page detaches are dropped, so no views
                            // are touched.
                            if (!isDetached()) {
                                if (success) {
                                    GamePagination pg = (GamePagination) resultObj;
                                    if (pg != null)
                                        showGames(pg.getModels(), curPage);
                                    else
                                        ErrorHandler.handleError(missInfo);
                                }
                            }
                        }
                    });
            trackRequest(requestId);
        }
    }

    /**
     * Fetches the profile for currentUser() and, on success, hides loading, swaps in the new model
     * and refreshes the views. The refresh flag is passed on to refreshUserInfo, so false also
     * reloads games. A success with a null model still counts as loaded; a failure reports
     * missInfo and calls onLoadFailed.
     */
    protected void loadUserInfo(final boolean refresh) {
        if (currentUser() != null) {
            int requestId = AccountApi.getUserProfile(currentUser().userId, new KTNetRequestListener() {

                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object resultObj, Object missInfo) {
                    if (!isDetached()) {
                        hideLoading();
                        if (success) {
                            UserModel newUser = (UserModel) resultObj;
                            if (newUser != null) {
                                // The relation is copied from the model being replaced so it
                                // survives the swap.
                                newUser.relation = currentUser().relation;
                                user = newUser;

                                if (isMyProfile) {
                                    // On the own profile the login manager's copy is refreshed
                                    // too, since currentUser() reads from it.
                                    LoginManager.refreshCurrentUser(getContext());
                                }
                                refreshUserInfo(refresh);
                                refreshGenderIcon();
                                // The signature row appears only on the own profile and only when
                                // the text is non-empty.
                                if (isMyProfile && !TextUtils.isEmpty(currentUser().signature)) {
                                    signatureRow.setVisibility(View.VISIBLE);
                                    signatureView.setText(currentUser().signature);
                                }
                            }
                            onLoadComplete();
                        } else {
                            ErrorHandler.handleError(missInfo);
                            onLoadFailed();
                        }
                    }
                }
            });
            trackRequest(requestId);
        }
    }

    @Override
    protected boolean isTitleBarShown() {
        return false;
    }

    @Override
    protected boolean isBottomBarShown() {
        return false;
    }

    @Override
    public void onRelease(Context context) {

        gameListView = null;
        user = null;
        avatarView = null;
        nicknameView = null;
        gameHintView = null;
        topicEntry = null;
        messageEntry = null;
        likeEntry = null;
        topicCountView = null;
        likeCountView = null;
        messageTextView = null;

        gameClickListener = null;
        super.onRelease(context);
    }

    @Override
    protected List<Integer> getVisibleViewIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(R.id.lanvotec_profile_button_sendmessage);
        ids.add(R.id.lanvotec_profile_my_like);
        ids.add(R.id.lanvotec_profile_button_favorites);
        ids.add(R.id.lanvotec_profile_newfriend_msg_panel);
        ids.add(R.id.lanvotec_profile_my_messages);
        return ids;
    }

    @Override
    public int[] getClickableViewIds() {
        int[] ids = new int[6];
        ids[0] = R.id.lanvotec_profile_button_sendmessage;
        ids[1] = R.id.lanvotec_profile_my_like;
        ids[2] = R.id.lanvotec_profile_button_favorites;
        ids[3] = R.id.lanvotec_profile_newfriend_msg_panel;
        ids[4] = R.id.lanvotec_profile_friendbutton;
        ids[5] = R.id.lanvotec_profile_my_messages;
        return ids;
    }

    /**
     * Requires login, then sends an invitation. On success it posts kt.friend.invi.sent carrying
     * the profile owner and switches the button to the requested state 2.
     */
    private void onAddFriendClick() {
        EventTracker.logEvent(getContext(), "elmetia_community_profile_click_add_friend", null);
        if (ErrorHandler.checkLogin(this)) {
            showLoading();
            int rid = FriendApi.sendFriendInvitation(currentUser().userId, new KTNetRequestListener() {

                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object responseObj, Object missInfo) {
                    hideLoading();
                    if (success) {
                        Notification kn = new Notification("kt.friend.invi.sent");
                        kn.object = currentUser();
                        NotificationCenter.postNotification(kn);
                        updateFriendButton(2);
                    } else {
                        ErrorHandler.handleError(missInfo);
                    }
                }
            });

            trackRequest(rid);
        }

    }

    /**
     * Asks for confirmation with the owner's nickname in the message, and checks login only after
     * the user confirms. On success the button returns to state 0 before kt.friend.delete is
     * posted with the owner.
     */
    private void onDeleteFriendClick() {
        if (CoreFlags.friendsEnabled) {
            Activity activity = (Activity) getContext();
            String strDescription = String.format(ToastUtils.convertFormat(activity.getString(R.string.lanvotec_profile_delfriend)),
                    currentUser().nickname);
            DialogHelper.showConfirmDialog(activity, null, strDescription, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ErrorHandler.checkLogin(ProfilePage.this)) {
                        showLoading();
                        int rid = FriendApi.deleteFriend(
                                currentUser().userId, new KTNetRequestListener() {
                                    @Override
                                    public void onNetRequestComplete(KTNetRequest request, boolean success,
                                                                     Object responseObj, Object missInfo) {
                                        hideLoading();
                                        if (success) {
                                            updateFriendButton(0);
                                            Notification kn = new Notification(
                                                    "kt.friend.delete");
                                            kn.object = currentUser();
                                            NotificationCenter.postNotification(kn);
                                        } else {
                                            ErrorHandler.handleError(missInfo);
                                        }
                                    }
                                });
                        trackRequest(rid);
                    }
                }
            }, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lanvotec_profile_button_sendmessage) {
            String eventId="elmetia_community_profile_click_topic";
            HashMap<String,String> map=new HashMap<String, String>();
            if(isMyProfile){
                map.put("from", "myself");
            }else{
                map.put("from", "others");
            }
            EventTracker.logEvent(getContext(),eventId,map);
            Intent intent = new Intent();
            intent.putExtra("is_myprofile", isMyProfile);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("model", currentUser());
            UserTopicsPage topicPage = new UserTopicsPage(AppContext.getContext(), intent, params);
            pushPage(AppContext.getContext(), topicPage);
        } else if (id == R.id.lanvotec_profile_newfriend_msg_panel) {
            Intent intent = new Intent();
            intent.putExtra("is_myprofile", isMyProfile);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("model", currentUser());
            NewFriendsPage newFriendPage = new NewFriendsPage(AppContext.getContext(), intent, params);
            pushPage(AppContext.getContext(), newFriendPage);
            // Opening new friends from the own profile clears the shared needRefresh flag.
            if(isMyProfile)
                needRefresh=false;
        } else if (id == R.id.lanvotec_profile_my_like) {
            String eventId="elmetia_community_profile_click_like";
            HashMap<String,String> map=new HashMap<String, String>();
            if(isMyProfile){
                map.put("from", "myself");
            }else{
                map.put("from", "others");
            }
           EventTracker.logEvent(getContext(),eventId,map);
            Intent intent = new Intent();
            HashMap<String, Object> params = new HashMap<String, Object>();
            intent.putExtra("is_myprofile", isMyProfile);
            params.put("model", currentUser());
            UserLikesPage likePage = new UserLikesPage(AppContext.getContext(), intent, params);
            pushPage(AppContext.getContext(), likePage);
        } else if (id == R.id.lanvotec_profile_button_favorites) {
            UserFavoritesPage favoritePage = new UserFavoritesPage(AppContext.getContext(), null, currentUser().userId);
            pushPage(AppContext.getContext(), favoritePage);
        } else if (id == R.id.lanvotec_profile_friendbutton) {
            // State 0 adds a friend, 1 deletes after confirmation, and 2 (request pending) does
            // nothing.
            if (friendState == 0) {
                onAddFriendClick();
            } else if (friendState == 1) {
                onDeleteFriendClick();
            } else if (friendState == 2) {

            }

        } else if (id == R.id.lanvotec_profile_my_messages) {
            FriendListPage fPage = new FriendListPage(AppContext.getContext(), null, null);
            pushPage(AppContext.getContext(), fPage);
        }
    }

    /**
     * Uses the same gender mapping as refreshInfoViews, guarded for an unbound icon.
     */
    private void refreshGenderIcon() {
        if (genderIcon != null) {
            if (currentUser().gender == 1) {
                genderIcon.setBackgroundResource(R.drawable.lanvotec_gender_male);
            } else if (currentUser().gender == 2) {
                genderIcon.setBackgroundResource(R.drawable.lanvotec_gender_female);
            }
        }

    }

    /**
     * The own profile reads the signed-in user on every call, so changes made elsewhere show
     * without reloading; other profiles use the last loaded model.
     */
    private UserModel currentUser() {
        return isMyProfile ? LoginManager.getCurrentUser() : user;
    }

    /**
     * A non-empty avatar url makes the avatar tappable to open the full image. The own profile
     * uses the signed-in user's bitmap directly. Other profiles load a square image of
     * ImageConfig.avatarSize on each side and apply it only if the page is still attached. Without
     * a url, the default avatar is shown and the tap handler is removed.
     */
    private void refreshAvatar() {
        if (!TextUtils.isEmpty(currentUser().avatarUrl)) {
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ErrorHandler.openImage(null, null, currentUser().avatarUrl, ProfilePage.this);
                }
            });
            if (isMyProfile) {
                UserModel myself = LoginManager.getCurrentUser();
                avatarView.setImageBitmap(myself.avatarBitmap());
            } else {
                ImageLoaderHolder.getAvatarLoader().load(
                        ImageUrlUtils.buildUrl(currentUser().avatarUrl,
                                ImageConfig.avatarSize, ImageConfig.avatarSize),
                        new BitmapLoadListener() {
                            // A failed load leaves the current image in place.
                            @Override
                            public void onLoadFailed() {

                            }

                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                if (bitmap != null && !isDetached()) {
                                    avatarView.setImageBitmap(bitmap);
                                }
                            }
                        });
            }
        } else {
            avatarView.setImageResource(R.drawable.lanvotec_default_avatar);
            avatarView.setOnClickListener(null);
        }

    }

    @Override
    public void onNotification(Notification notification) {
        super.onNotification(notification);
        if ("kt.loginstatus.changed".equals(notification.name)) {
            // A refresh of the own profile goes through the handler as message 1, handled in
            // handleMessage; another user's profile only re-evaluates the friend button.
            if (isMyProfile) {
                getHandler().sendEmptyMessage(1);
            } else {
                if (LoginManager.isLoggedIn()) {

                    if (user.hasFriendState()) {
                        updateFriendButton(3);
                    } else {
                        loadFriendState();
                    }
                } else {
                    updateFriendButton(0);
                }
            }

        } else if ("kt.email.bind".equals(notification.name) || "kt.phone.bind".equals(notification.name)) {
            // A newly bound email or phone reloads the page.
            reload();
        } else if (notification.isName("kt.newmsgstatus.changed")) {
            refreshMessageBadges();
        } else if(notification.isName("kt.nickname.changed")){
            if(isMyProfile){
                nicknameView.setText(LoginManager.getCurrentUser().nickname);
            }
        }else if(notification.isName("kt.gender.changed")){
            if(isMyProfile){
                refreshGenderIcon();
            }
        }else if(notification.isName("kt.avatar.changed")){
            if(isMyProfile){
                refreshAvatar();
            }
        }else if (notification.isName("kt.deletedtopic")
                || notification.isName("kt.deletedreply")) {
            // Deleting a topic or reply changes server-side counts, so the profile is fetched
            // again, which also reloads games.
            loadUserInfo(false);
        } else if (notification.isName("kt.favoritedtopic")) {
            // Favorites are adjusted locally without a request, for example 4 becomes 5. The
            // labels are then redrawn with isUpdate true, so games are not reloaded.
            user.favoriteCount += 1;
            refreshUserInfo(true);

        } else if (notification.isName("kt.unfavoritedtopic")) {
            user.favoriteCount -= 1;
            refreshUserInfo(true);
        }
    }

    /**
     * Only own profiles with topics show badges: new-message flag 8 drives the topic entry dot and
     * flag 16 the like entry dot.
     */
    private void refreshMessageBadges() {
        if (isMyProfile && CoreFlags.topicsEnabled) {
            if (topicEntry != null) {
                topicEntry.findViewById(R.id.lanvotec_info_red_dot).setVisibility(
                        NewMessageStatus.hasNewMessage(8) ? View.VISIBLE : View.GONE);
            }

            if (likeEntry != null) {
                likeEntry.findViewById(R.id.lanvotec_info_red_dot).setVisibility(
                        NewMessageStatus.hasNewMessage(16) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (isMyProfile) {
                    if (LoginManager.isLoggedIn()) {
                        refreshView();
                    } else {
                        // Entries stay null when topics are disabled and are cleared on release,
                        // so each is checked before its dot is hidden.
                        if (topicEntry != null && topicEntry
                                .findViewById(R.id.lanvotec_info_red_dot) != null) {
                            topicEntry.findViewById(R.id.lanvotec_info_red_dot)
                                    .setVisibility(View.GONE);
                        }

                        if (likeEntry != null && likeEntry
                                .findViewById(R.id.lanvotec_info_red_dot) != null) {
                            likeEntry.findViewById(R.id.lanvotec_info_red_dot).setVisibility(
                                    View.GONE);
                        }

                        if (messageEntry != null && messageEntry
                                .findViewById(R.id.lanvotec_info_red_dot) != null) {
                            messageEntry.findViewById(R.id.lanvotec_info_red_dot)
                                    .setVisibility(
                                            View.GONE);
                        }
                    }
                    onContentViewCreated(AppContext.getContext(), getContentView());
                }
                break;

            default:
                break;
        }
        // The message is still passed to the base handler after local handling.
        return super.handleMessage(msg);
    }

    @Override
    protected boolean isSelfProfile() {
        // Tells the base page whether this is the signed-in user's own profile.
        return isMyProfile;
    }

}
