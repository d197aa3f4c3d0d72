/*
 * Runnable posted by GDTApis.DestroyAd that frees the banner and interstitial ads on the handler's
 * thread.
 */
package com.ts.game.gdtsdk;

final class DestroyAdsTask implements Runnable {
    private GDTApis apis;

    DestroyAdsTask(GDTApis apis) {
        this.apis = apis;
    }

    public final void run() {
        apis.destroyAds();
    }
}
