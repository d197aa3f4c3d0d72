/*
 * Grid app wall listener whose callbacks all do nothing; ShowGridWallTask passes it to the
 * GridAPPWall constructor.
 */
package com.ts.game.gdtsdk;

import com.qq.e.ads.appwall.GridAPPWallListener;

final class GridAppWallListener implements GridAPPWallListener {
    GridAppWallListener(GDTApis apis) {
    }

    public final void onADPresent() {
    }

    public final void onADDismissed() {
    }

    public final void onNoAD(int arg0) {
    }
}
