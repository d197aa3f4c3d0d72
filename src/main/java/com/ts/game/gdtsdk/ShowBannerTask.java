/*
 * Runnable posted by GDTApis.ShowBanner that makes the banner visible on the handler's thread.
 */
package com.ts.game.gdtsdk;

final class ShowBannerTask implements Runnable {
    private GDTApis apis;

    ShowBannerTask(GDTApis apis) {
        this.apis = apis;
    }

    public final void run() {
        apis.showBanner();
    }
}
