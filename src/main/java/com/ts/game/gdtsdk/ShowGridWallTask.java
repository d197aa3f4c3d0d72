/*
 * Builds a grid app wall with a listener that does nothing and shows it relative to the screen
 * size read from the activity's default display.
 */
package com.ts.game.gdtsdk;

import android.util.DisplayMetrics;

import com.qq.e.ads.appwall.GridAPPWall;

final class ShowGridWallTask implements Runnable {
    private GDTApis apis;

    ShowGridWallTask(GDTApis apis) {
        this.apis = apis;
    }

    public final void run() {
        GridAPPWall wall = new GridAPPWall(GDTApis.context, Constants.APPID, Constants.GridAppWallPosID, new GridAppWallListener(apis));
        DisplayMetrics dm = new DisplayMetrics();
        GDTApis.context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Passes the display width and height in pixels; on a 1080 by 1920 screen these are 1080
        // and 1920.
        wall.showRelativeTo(dm.widthPixels, dm.heightPixels);
    }
}
