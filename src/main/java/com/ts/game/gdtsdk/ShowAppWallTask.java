/*
 * Creates a new app wall on each run, stores it in GDTApis.appWall and shows it at once.
 */
package com.ts.game.gdtsdk;

import com.qq.e.ads.appwall.APPWall;

final class ShowAppWallTask implements Runnable {
    private GDTApis apis;

    ShowAppWallTask(GDTApis apis) {
        this.apis = apis;
    }

    public final void run() {
        apis.appWall = new APPWall(GDTApis.context, Constants.APPID, Constants.AppWallPosID);
        apis.appWall.doShowAppWall();
    }
}
