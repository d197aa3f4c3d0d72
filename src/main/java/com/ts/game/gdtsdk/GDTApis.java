/*
 * Bridges a Unity game to the GDT ad SDK through a lazily created singleton. Each public entry
 * point wraps its ad action in a small task and posts it to a Handler, and the task reads and
 * writes this instance's package-private ad fields. The instance is also the splash listener and
 * tells Unity when a splash ends. InitGDTApis must run before any other entry point, because run
 * and the tasks use the static handler and activity that it sets.
 */
package com.ts.game.gdtsdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.appwall.APPWall;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.splash.SplashADListener;
import com.unity3d.player.UnityPlayer;

public class GDTApis implements SplashADListener {

    public static Activity context;
    public static final String TAG = "GDT";
    public static Handler handler;

    //广告
    BannerView bannerView;
    InterstitialAD interstitialAd;
    APPWall appWall;
    /**
     * InterstitialAdListener sets this to true when an ad arrives and to false when one opens;
     * RealShowInterstitial shows an ad only while it is true.
     */
    boolean interstitialReady = false;

    //开屏广告
    ViewGroup splashContainer;

    //unity
    private String gameObjectName = "GameUIRoot";
    private String callbackMethodName = "CallBackAndSDK";
    /**
     * Separator that the two-argument sendMsgToUnity puts between type and content, so type "a"
     * and content "b" become "a|b".
     */
    public String DOT = "|";

    private static GDTApis instance;

    public static GDTApis GetInstance() {
        if (instance == null) {
            instance = new GDTApis();
        }
        return instance;
    }


    public static void InitGDTApis(Activity _context) {
        context = _context;
        // Handler() binds to the calling thread's Looper, so every posted task later runs on that
        // thread.
        handler = new Handler();
        GetInstance();
    }

    //开屏广告
    public void ShowSplashAD() {
        run(new ShowSplashTask(this));
    }

    public void InitBannerView() {
        run(new InitBannerTask(this));
    }

    public void ShowBanner() {
        run(new ShowBannerTask(this));
    }

    final void showBanner() {
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    public void HiddenBanner() {
        run(new HideBannerTask(this));
    }

    final void hideBanner() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    public void DestroyAd() {
        run(new DestroyAdsTask(this));
    }

    final void destroyAds() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = null;
        if (interstitialAd != null) {
            interstitialAd.destory();
        }
        interstitialAd = null;
    }

    public void ShowWall() {
        run(new ShowAppWallTask(this));
    }

    //半屏插屏广告
    public void RequsetInterstitialAD() {
        run(new RequestInterstitialTask(this));
    }


    //展示半屏广告
    public void ShowInterstitial() {
        run(new ShowInterstitialTask(this));
    }

    public void RealShowInterstitial() {
        if (interstitialAd != null && interstitialReady) {
            interstitialAd.showAsPopupWindow();
            // Queues a fresh load right after showing, so a later call has a new ad; the listener
            // clears the ready flag when the current ad opens.
            RequsetInterstitialAD();
        }
    }


    //九宫格AD
    public void ShowGridWall() {
        run(new ShowGridWallTask(this));
    }


    @Override
    public void onADDismissed() {
        onSplashDismissed();
    }

    @Override
    public void onADPresent() {

    }

    @Override
    public void onNoAD(int arg0) {
        Log.d("GDTSDK", "====Splash NOAD");
        onSplashDismissed();
    }


    /**
     * Both the dismissal and the no-ad callbacks end here, so Unity gets GDTOverSplash either way;
     * splashContainer must already have been set by ShowSplashAD.
     */
    private void onSplashDismissed() {
        // 移除开屏容器并通知Unity
        splashContainer.removeAllViews();

        sendMsgToUnity("GDTOverSplash");

    }


    public void run(Runnable task) {
        handler.post(task);
    }

    //unity
    public void sendMsgToUnity(String strContent) {
        Log.d("GDTSDK", "像Unity 发送消息 目标:" + gameObjectName + ",方法名:" + callbackMethodName + ",发送内容:" + strContent);
        UnityPlayer.UnitySendMessage(gameObjectName, callbackMethodName, strContent);
    }

    public void sendMsgToUnity(String strType, String strContent) {
        Log.d("GDTSDK", "像Unity 发送消息 目标:" + gameObjectName + ",方法名:" + callbackMethodName + ",发送内容:" + strType + DOT + strContent);
        UnityPlayer.UnitySendMessage(gameObjectName, callbackMethodName, strType + DOT + strContent);
    }
}
