/*
 * Runnable posted by GDTApis.HiddenBanner that sets the banner to GONE on the handler's thread.
 */
package com.ts.game.gdtsdk;

final class HideBannerTask implements Runnable {
    private GDTApis apis;

    HideBannerTask(GDTApis apis) {
        this.apis = apis;
    }

    public final void run() {
        apis.hideBanner();
    }
}
