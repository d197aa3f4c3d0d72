package com.elmetia.sample;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ApiUrls;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.PageWindow;
import com.elmetia.login.LoginManager;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.server.SdkServer;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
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

    private static final List<String> SHOWN = Arrays.asList("Unity", "GDT", "BaiduPush");

    private static final String PLAYER = "sample-player";
    private static final String PASSWORD = "sample-password";

    @Test
    public void run() throws Exception {
        SdkServer server = startCommunityServer();
        ActivityController<SampleGameActivity> game = Robolectric.buildActivity(SampleGameActivity.class).setup();
        UaaBase sdk = UaaBaseFactory.build(new UaaBase());
        sdk.sendMsgToUnity(UaaBase._EventTypeInit, UaaBase._SUCCESSFUL);

        GDTApis ads = GDTApis.GetInstance();
        ads.ShowSplashAD();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ads.InitBannerView();
        ads.RequsetInterstitialAD();
        ShadowLooper.idleMainLooper();
        ads.ShowInterstitial();
        ads.ShowWall();
        ads.ShowGridWall();
        ShadowLooper.idleMainLooper();
        ads.DestroyAd();
        ShadowLooper.idleMainLooper();
        logInAndShowProfile();

        game.pause().stop().destroy();
        UaaBaseFactory.unbuild(sdk);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (SHOWN.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        server.stop();
    }

    /** The SDK's server (its stand-in, on loopback) knows the player and the two games they play. */
    private static SdkServer startCommunityServer() throws Exception {
        final SdkServer server = SdkServer.start();
        ApiUrls.setBaseUrl(server.getBaseUrl());
        final UserModel[] player = new UserModel[1];
        AccountApi.registerByNickname(PLAYER, PASSWORD, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object failure) {
                player[0] = (UserModel) result;
            }
        });
        waitFor(new Condition() {
            public boolean met() {
                return player[0] != null;
            }
        });
        for (String game : new String[] {"dragon-run", "star-puzzle"}) {
            server.store.insert("user_games", new JSONObject().put("user_id", player[0].userId)
                    .put("image_url", server.getBaseUrl() + "games/" + game + ".png").put("url", "https://example.com/" + game));
        }
        return server;
    }

    /** The SDK started with the login window: the player logs in, and the window opens on their profile. */
    private static void logInAndShowProfile() {
        View login = LoginManager.currentDialog.findViewById(R.id.kt_login_button).getRootView();
        ((EditText) login.findViewById(R.id.kt_login_nickname)).setText(PLAYER);
        ((EditText) login.findViewById(R.id.kt_login_password)).setText(PASSWORD);
        login.findViewById(R.id.kt_login_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                PageWindow window = PageWindow.getCurrent();
                return window != null && !window.getTopPage().isLoading();
            }
        });
        printScreen(PageWindow.getCurrent().getTopPage());
    }

    /** Prints the texts the page shows, top to bottom, and how many pictures its rows of games show. */
    static void printScreen(BasePage page) {
        StringBuilder texts = new StringBuilder();
        collect(page.getRootView(), texts);
        System.out.println("Screen: " + page.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view.getId() == R.id.kt_game_item_icon) {
            texts.append(" [game picture]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (answers come from the server's thread), for 10 s at most. */
    static void waitFor(Condition condition) {
        for (int i = 0; i < 400 && !condition.met(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
