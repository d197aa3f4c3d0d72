/*
 * Plays the sample game end to end as a Robolectric test: it starts the SDK's loopback server,
 * registers the player, builds the game Activity, sends the init event, walks the ad calls, then
 * logs in, chats and browses topics. The steps share static SDK state (LoginManager's current
 * user, PageWindow's current window, the server's store), so their order matters: login needs the
 * dialog the Activity's start opened, and chat and topics read the logged-in user. waitFor polls a
 * Condition while idling the main looper because server replies arrive from another thread;
 * printScreen and collect print a page's visible texts.
 */
package com.elmetia.sample;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.account.api.AccountApi;
import com.elmetia.chat.KTChat;
import com.elmetia.chat.KTChatGroup;
import com.elmetia.chat.KTChatGroupManager;
import com.elmetia.chat.KTChatMessage;
import com.elmetia.chat.KTChatTarget;
import com.elmetia.chat.KTChatUser;
import com.elmetia.chat.controller.ChatController;
import com.elmetia.core.ApiUrls;
import com.elmetia.core.AppContext;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.PageWindow;
import com.elmetia.login.LoginManager;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTCommunity;
import com.elmetia.res.R;
import com.elmetia.server.SdkServer;
import com.elmetia.topicdetail.TopicDetailFragment;
import com.elmetia.topicdetail.TopicListController;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.plugin.chat.taldelor.TaldelorDataConverter;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.ts.game.gdtsdk.GDTApis;
import com.ts.game.utils.UaaBase;
import com.ts.game.utils.UaaBaseFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the sample game under Robolectric and prints what reached Unity and the stand-ins:
 * mvn -B -q test -Dtest=SampleMain -Dsurefire.failIfNoSpecifiedTests=false
 * Each step is what the game's scripts call through Unity's bridge, or what the player does in the
 * SDK's window; "Screen:" lines are the texts the SDK window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleMain {

    /**
     * Tags of the log entries run() prints at the end; entries with any other tag are dropped.
     */
    private static final List<String> SHOWN = Arrays.asList("Unity", "GDT", "BaiduPush");

    /**
     * The same nickname and password register the account in startCommunityServer and are typed
     * into the login form in logInAndShowProfile, so the form logs in the account registered here.
     */
    private static final String PLAYER = "sample-player";
    private static final String PASSWORD = "sample-password";

    @Test
    public void run() throws Exception {
        // The server comes first because startCommunityServer sets ApiUrls' base URL, and setup()
        // runs the Activity's onCreate, which starts the SDK.
        SdkServer server = startCommunityServer();
        ActivityController<SampleGameActivity> game = Robolectric.buildActivity(SampleGameActivity.class).setup();
        // Built through UaaBaseFactory and paired with UaaBaseFactory.unbuild(sdk) after the
        // Activity is torn down; the init event with the success code is sent as the game's
        // scripts would.
        UaaBase sdk = UaaBaseFactory.build(new UaaBase());
        sdk.sendMsgToUnity(UaaBase._EventTypeInit, UaaBase._SUCCESSFUL);

        GDTApis ads = GDTApis.GetInstance();
        ads.ShowSplashAD();
        // Advances five seconds of main-looper time, so delayed work the splash ad posted runs
        // before the banner is set up.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ads.InitBannerView();
        ads.RequsetInterstitialAD();
        // Runs what RequsetInterstitialAD posted before ShowInterstitial is called.
        ShadowLooper.idleMainLooper();
        ads.ShowInterstitial();
        ads.ShowWall();
        ads.ShowGridWall();
        ShadowLooper.idleMainLooper();
        ads.DestroyAd();
        ShadowLooper.idleMainLooper();
        // These three must stay in this order: chatting and browsing both read
        // LoginManager.getCurrentUser(), which is set only by the login here.
        logInAndShowProfile();
        chatWithAFriendAndTheGameGroup(server);
        browseTopics(server, game.get());

        // Pausing and destroying the Activity runs its onPause and onDestroy, which call
        // UaaBaseFactory.doPause and doDestroy; this happens before unbuild so those calls still
        // find the instance.
        game.pause().stop().destroy();
        UaaBaseFactory.unbuild(sdk);
        // ShadowLog keeps every entry logged during the run, so reading it after teardown also
        // prints what pause and destroy logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (SHOWN.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        // Stopped last, once no step sends requests any more.
        server.stop();
    }

    /** The SDK's server (its stand-in, on loopback) knows the player and the two games they play. */
    private static SdkServer startCommunityServer() throws Exception {
        final SdkServer server = SdkServer.start();
        // Every URL ApiUrls builds from here on points at the loopback server.
        ApiUrls.setBaseUrl(server.getBaseUrl());
        // A one-element array because the anonymous listener cannot assign a local variable of the
        // enclosing method, but it can fill an array slot.
        final UserModel[] player = new UserModel[1];
        AccountApi.registerByNickname(PLAYER, PASSWORD, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object failure) {
                player[0] = (UserModel) result;
            }
        });
        // Blocks until the registration reply has arrived; if it never arrives within waitFor's
        // ten seconds, player[0] stays null and the next line throws NullPointerException.
        waitFor(new Condition() {
            public boolean met() {
                return player[0] != null;
            }
        });
        // Two game rows tied to the player's userId, each with a picture URL on the same server;
        // collect prints each shown picture as "[game picture]".
        for (String game : new String[] {"dragon-run", "star-puzzle"}) {
            server.store.insert("user_games", new JSONObject().put("user_id", player[0].userId)
                    .put("image_url", server.getBaseUrl() + "games/" + game + ".png").put("url", "https://example.com/" + game));
        }
        return server;
    }

    /** The SDK started with the login window: the player logs in, and the window opens on their profile. */
    private static void logInAndShowProfile() {
        // Finds the root of the login dialog through its button so both text fields can be
        // reached; LoginManager.currentDialog must be non-null here, or this throws
        // NullPointerException.
        View login = LoginManager.currentDialog.findViewById(R.id.kt_login_button).getRootView();
        ((EditText) login.findViewById(R.id.kt_login_nickname)).setText(PLAYER);
        ((EditText) login.findViewById(R.id.kt_login_password)).setText(PASSWORD);
        login.findViewById(R.id.kt_login_button).performClick();
        // Done once a PageWindow exists and its top page has stopped loading, so the profile
        // printed next has its data.
        waitFor(new Condition() {
            public boolean met() {
                PageWindow window = PageWindow.getCurrent();
                return window != null && !window.getTopPage().isLoading();
            }
        });
        printScreen(PageWindow.getCurrent().getTopPage());
    }

    /**
     * A friend (on their own device: the chat stand-in's one client logs in as them for a moment) writes
     * to the player and to the game's group chat, which the game's server registered for "dragon-run".
     * The player reads and answers the friend on the chat page, then opens the group chat from the game.
     */
    private static void chatWithAFriendAndTheGameGroup(SdkServer server) throws Exception {
        // The cast holds only while AppContext's context is the game Activity.
        Activity game = (Activity) AppContext.getContext();
        UserModel player = LoginManager.getCurrentUser();
        final UserModel[] friend = new UserModel[1];
        AccountApi.registerByNickname("sample-friend", PASSWORD, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object failure) {
                friend[0] = (UserModel) result;
            }
        });
        waitFor(new Condition() {
            public boolean met() {
                return friend[0] != null;
            }
        });
        KTChatUser friendUser = new KTChatUser();
        friendUser.userId = friend[0].userId;
        friendUser.name = "sample-friend";
        KTChatUser playerUser = new KTChatUser();
        playerUser.userId = player.userId;
        // The chat plug-in holds one login at a time, so identities alternate: the friend creates
        // the group, the player joins it, the friend sends, and the player logs back in to
        // receive.
        KTChat.login(game, friend[0].userId, friend[0].token);
        TaldelorGroup players = new TaldelorGroup(0);
        players.name = "Dragon Run players";
        TaldelorAPI.getInstance().createGroup(players, null);
        // Lets the create call finish so the new group appears in the local search list read next.
        ShadowLooper.idleMainLooper();
        KTChatGroup group = new KTChatGroup();
        // The first entry of the local group search list is taken as the new group; its numeric id
        // becomes a string and is encrypted, the form KTChatGroup.id holds.
        group.id = TaldelorDataConverter.encrypt(String.valueOf(TaldelorAPI.getInstance().getLocalGroupSearchList().get(0).groupID));
        KTChat.login(game, player.userId, player.token);
        TaldelorAPI.getInstance().joinGroup(TaldelorDataConverter.toTaldelorGroup(group));
        ShadowLooper.idleMainLooper();
        KTChat.login(game, friend[0].userId, friend[0].token);
        // One message to the player and one to the group; the text is picked by comparing the
        // target with group. The extra JSON carries sender_nickname, which ReceivedMessageItem
        // shows above messages received in a group.
        for (KTChatTarget to : new KTChatTarget[] {playerUser, group}) {
            KTChatMessage message = new KTChatMessage();
            message.receiver = to;
            message.text = to == group ? "Welcome to the Dragon Run players!" : "Hi! Up for a race?";
            message.setExtra("{\"sender_nickname\":\"sample-friend\"}".getBytes());
            KTChat.sendMessage(game, message);
        }
        // Idling after logging back in as the player lets the two messages arrive before the chat
        // page opens.
        KTChat.login(game, player.userId, player.token);
        ShadowLooper.idleMainLooper();
        // Stores the group's encrypted id under game code "dragon-run", the code
        // KTChatGroupManager.open is given below.
        server.store.insert("chat_groups", new JSONObject().put("game_code", "dragon-run").put("group_key", group.id));

        // Parameters ChatController reads: the chat type and the friend as the conversation's
        // target.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("chatType", 1);
        params.put("target", friendUser);
        BasePage chat = new ChatController(game, null, params);
        PageWindow.open(game, chat);
        ShadowLooper.idleMainLooper();
        ((EditText) chat.getRootView().findViewById(R.id.kt_chat_bottombar_input_text)).setText("Sure, see you on the track");
        chat.getRootView().findViewById(R.id.kt_chat_bottombar_send_text).performClick();
        ShadowLooper.idleMainLooper();
        printScreen(chat);
        // The chat page is closed before the group chat opens.
        chat.onBackPressed(game);

        KTChatGroupManager.open(game, "dragon-run");
        // The group chat counts as shown once its kt_chat_root view is visible.
        waitFor(new Condition() {
            public boolean met() {
                return KTChatGroupManager.rootView.findViewById(R.id.kt_chat_root).getVisibility() == View.VISIBLE;
            }
        });
        // The group chat is reached through KTChatGroupManager.rootView rather than a BasePage, so
        // its texts are collected directly instead of through printScreen.
        StringBuilder texts = new StringBuilder();
        collect(KTChatGroupManager.rootView, texts);
        System.out.println("Screen: group chat:" + texts);
        KTChatGroupManager.close();
    }

    /** The player opens the community from the SDK: the topic list, then a topic with its replies. */
    private static void browseTopics(SdkServer server, Activity activity) throws Exception {
        String author = LoginManager.getCurrentUser().userId;
        // Topic 1 is marked stick and topic 2 carries reply 3; the reply's time is in seconds
        // since 1970, as TopicApi uses.
        server.store.insert("categories", new JSONObject().put("category_id", 1).put("name", "Tips"));
        server.store.insert("topics", new JSONObject().put("topic_id", 1).put("category_id", 1).put("user_id", author)
                .put("title", "Welcome").put("content", "Say hello here").put("stick", true));
        server.store.insert("topics", new JSONObject().put("topic_id", 2).put("category_id", 1).put("user_id", author)
                .put("title", "Boss tips").put("content", "Jump twice at the dragon"));
        server.store.insert("replies", new JSONObject().put("reply_id", 3).put("topic_id", 2).put("user_id", author)
                .put("content", "Works, thanks!").put("time", System.currentTimeMillis() / 1000));
        KTCommunity.openTopics(activity);
        // shownPage returns only after the topic list shows rows, so the list found here is
        // filled.
        final ListView topics = (ListView) shownPage(TopicListController.class).getRootView().findViewById(R.id.elmetia_list);
        printScreen(PageWindow.getCurrent().getTopPage());
        // The row's view is built from the adapter rather than found on screen; clicking runs the
        // listener its getView set, for a TopicItem an ACTION_OPEN with its Topic.
        TopicListAdapter.fromListView(topics).getView(0, null, topics).performClick();
        // Waits for the topic detail page to list at least one row before it is printed.
        shownPage(TopicDetailFragment.class);
        printScreen(PageWindow.getCurrent().getTopPage());
    }

    /** Waits until the window's top page is of the class and its list shows rows. */
    private static BasePage shownPage(final Class<? extends BasePage> type) {
        waitFor(new Condition() {
            public boolean met() {
                BasePage page = PageWindow.getCurrent().getTopPage();
                // The list is looked up only when the top page is of the asked class, so a list on
                // the page underneath cannot end the wait.
                ListView list = type.isInstance(page) ? (ListView) page.getRootView().findViewById(R.id.elmetia_list) : null;
                return list != null && TopicListAdapter.fromListView(list) != null
                        && TopicListAdapter.fromListView(list).getCount() > 0 && !page.isLoading();
            }
        });
        // A further 100 ms of main-looper time runs work the page posted after its rows appeared.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The top page is read again instead of reusing the one the condition saw.
        return PageWindow.getCurrent().getTopPage();
    }

    /** Prints the texts the page shows, top to bottom, and how many pictures its rows of games show. */
    static void printScreen(BasePage page) {
        StringBuilder texts = new StringBuilder();
        collect(page.getRootView(), texts);
        System.out.println("Screen: " + page.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first, parent before children: a non-empty text is added in brackets, and a view
        // with the game icon id adds a marker instead, so texts come in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view.getId() == R.id.kt_game_item_icon) {
            texts.append(" [game picture]");
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup ends
        // the loop before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (answers come from the server's thread), for 10 s at most. */
    static void waitFor(Condition condition) {
        // At most 400 rounds of idling and a 25 ms sleep, about ten seconds; the sleep gives the
        // server thread time to answer, and idling runs what it posted to the main thread. When
        // the condition never holds, this returns quietly and the caller fails later.
        for (int i = 0; i < 400 && !condition.met(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // waitFor declares no checked exceptions, so an interrupt is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
