/*
 * Tracks whether a loaded interstitial can be shown by setting GDTApis.interstitialReady when an
 * ad is received and clearing it when one opens; a failed load or a close leaves the flag as it
 * is.
 */
package com.ts.game.gdtsdk;

import android.util.Log;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;

final class InterstitialAdListener extends AbstractInterstitialADListener {
    private GDTApis apis;

    InterstitialAdListener(GDTApis apis) {
        super();
        this.apis = apis;
    }

    public final void onADReceive() {
        apis.interstitialReady = true;
    }

    public final void onNoAD(int errorCode) {
        Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errorCode);
    }

    public final void onADOpened() {
        apis.interstitialReady = false;
    }

    public final void onADClosed() {
    }
}
