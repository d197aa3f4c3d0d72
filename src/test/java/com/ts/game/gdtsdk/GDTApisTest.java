/*
 * Exercises the GDTApis singleton against a Robolectric activity: splash, banner, interstitial,
 * app wall and grid wall. The calls post their view work, so each one is followed by idling the
 * main looper before views, dialogs or logs are checked. Messages meant for Unity are read back
 * from the log under the Unity tag, and a splash dismissal is the case checked that way.
 */
package com.ts.game.gdtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GDTApisTest {

    private Activity activity;
    private GDTApis apis;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // InitGDTApis has to run before GetInstance, which returns the instance it set up.
        GDTApis.InitGDTApis(activity);
        apis = GDTApis.GetInstance();
    }

    @Test
    public void splashShowsInItsContainerThenTellsUnityWhenDismissed() {
        apis.ShowSplashAD();
        ShadowLooper.idleMainLooper();
        assertEquals(1, apis.splashContainer.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        // Advancing the looper five seconds dismisses the splash. Only then is the container
        // emptied and the Unity callback logged.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, apis.splashContainer.getChildCount());
        assertEquals("GameUIRoot.CallBackAndSDK(GDTOverSplash)", lastUnityMessage());
    }

    @Test
    public void bannerSitsAtTheBottomAndIsShownHiddenAndDestroyed() {
        apis.InitBannerView();
        ShadowLooper.idleMainLooper();
        BannerView banner = apis.bannerView;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The banner is anchored to the bottom of its RelativeLayout parent and holds one child.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(1, banner.getChildCount());

        // Hiding uses GONE rather than INVISIBLE, so the banner also gives up its layout space.
        apis.HiddenBanner();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
        apis.ShowBanner();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // DestroyAd clears the field and empties the old banner, so the old view no longer holds a
        // child.
        apis.DestroyAd();
        ShadowLooper.idleMainLooper();
        assertNull(apis.bannerView);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void interstitialIsShownOnlyWhenReadyAndIsRequestedAgain() {
        // Showing straight after requesting, before the looper has run, opens no dialog and logs
        // one GDT line instead. The request then sets interstitialReady.
        apis.RequsetInterstitialAD();
        apis.ShowInterstitial();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("GDT").size());
        assertTrue(apis.interstitialReady);

        InterstitialAD shown = apis.interstitialAd;
        // Once the ad is ready, showing it opens a dialog and requests the next one: the field
        // then holds a new InterstitialAD, and it is ready again after idling.
        apis.ShowInterstitial();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(shown, apis.interstitialAd);
        assertTrue(apis.interstitialReady);
    }

    @Test
    public void appWallAndGridWallSizedToTheDisplay() {
        apis.ShowWall();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        apis.ShowGridWall();
        ShadowLooper.idleMainLooper();
        // Two dialogs are now shown. The grid wall's window is expected to match the default
        // display's full width and height.
        Dialog grid = ShadowDialog.getLatestDialog();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(dm.widthPixels, grid.getWindow().getAttributes().width);
        assertEquals(dm.heightPixels, grid.getWindow().getAttributes().height);
    }

    /**
     * Returns the last message under the Unity tag, which is how calls into Unity appear in these
     * tests.
     */
    private static String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }
}
