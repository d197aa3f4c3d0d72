/*
 * Lays a full-screen layout over the activity's content and loads a GDT banner pinned to its
 * bottom edge. The banner is stored in GDTApis so the show, hide and destroy tasks can reach it.
 */
package com.ts.game.gdtsdk;

import android.widget.RelativeLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;

final class InitBannerTask implements Runnable {
    private GDTApis apis;

    InitBannerTask(GDTApis apis) {
        this.apis = apis;
    }

    public final void run() {
        RelativeLayout layout = new RelativeLayout(GDTApis.context);
        GDTApis.context.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        apis.bannerView = new BannerView(GDTApis.context, ADSize.BANNER, Constants.APPID, Constants.BannerPosID);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the banner, which is full width and wraps its height, at the bottom of the
        // full-screen overlay.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(apis.bannerView, params);
        apis.bannerView.setRefresh(30);
        apis.bannerView.setADListener(new BannerAdListener(apis));
        // The load starts only after the listener is attached, so its receive and no-ad events are
        // logged.
        apis.bannerView.loadAD();
    }
}
