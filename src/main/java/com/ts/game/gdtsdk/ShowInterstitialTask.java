/*
 * Runnable posted by GDTApis.ShowInterstitial; the ad is shown only if one has loaded.
 */
package com.ts.game.gdtsdk;

final class ShowInterstitialTask implements Runnable {
    private GDTApis apis;

    ShowInterstitialTask(GDTApis apis) {
        this.apis = apis;
    }

    public final void run() {
        apis.RealShowInterstitial();
    }
}
