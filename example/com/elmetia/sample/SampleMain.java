package com.elmetia.sample;

import android.util.Log;

import com.ts.game.gdtsdk.GDTApis;
import com.ts.game.utils.UaaBase;
import com.ts.game.utils.UaaBaseFactory;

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
 * Each step is what the game's scripts call through Unity's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleMain {

    private static final List<String> SHOWN = Arrays.asList("Unity", "GDT", "BaiduPush");

    @Test
    public void run() {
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

        game.pause().stop().destroy();
        UaaBaseFactory.unbuild(sdk);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (SHOWN.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
