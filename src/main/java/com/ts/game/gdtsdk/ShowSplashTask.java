/*
 * Adds a full-screen layout to the activity, records it as the splash container and builds a
 * SplashAD in it with GDTApis as the listener. That listener's dismiss or no-ad callback later
 * clears the container and notifies Unity.
 */
package com.ts.game.gdtsdk;

import android.widget.RelativeLayout;

import com.qq.e.ads.splash.SplashAD;

final class ShowSplashTask implements Runnable {
    private GDTApis apis;

    ShowSplashTask(GDTApis apis) {
        this.apis = apis;
    }

    public final void run() {
        RelativeLayout layout = new RelativeLayout(GDTApis.context);
        GDTApis.context.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        apis.splashContainer = layout;
        new SplashAD(GDTApis.context, apis.splashContainer, Constants.APPID, Constants.SPLASH_POS_ID, apis);
    }
}
