/*
 * Replaces GDTApis.interstitialAd with a new interstitial, attaches the listener that manages the
 * ready flag, and starts the load on the handler's thread.
 */
package com.ts.game.gdtsdk;

import com.qq.e.ads.interstitial.InterstitialAD;

final class RequestInterstitialTask implements Runnable {
    private GDTApis apis;

    RequestInterstitialTask(GDTApis apis) {
        this.apis = apis;
    }

    public final void run() {
        apis.interstitialAd = new InterstitialAD(GDTApis.context, Constants.APPID, Constants.InterstitalPosID);
        apis.interstitialAd.setADListener(new InterstitialAdListener(apis));
        apis.interstitialAd.loadAD();
    }
}
