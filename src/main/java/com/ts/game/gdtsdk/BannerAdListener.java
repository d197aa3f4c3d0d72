/*
 * Banner ad listener that only logs when a banner arrives or fails to load; the GDTApis argument
 * is accepted but never stored.
 */
package com.ts.game.gdtsdk;

import android.util.Log;

import com.qq.e.ads.banner.AbstractBannerADListener;

final class BannerAdListener extends AbstractBannerADListener {
    BannerAdListener(GDTApis apis) {
    }

    public final void onADReceiv() {
        Log.i("AD_DEMO", "ONBannerReceive");
    }

    public final void onNoAD(int errorCode) {
        Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);
    }
}
