// Stands in for the GDT (Tencent Guangdiantong) ad SDK's com.qq.e.ads.appwall.APPWall, with no network:
// the app wall is a plain page of recommended apps shown over the game.
package com.qq.e.ads.appwall;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.TextView;

public class APPWall {

    private final Activity activity;
    private final String appId;
    private final String posId;

    public APPWall(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void doShowAppWall() {
        TextView wall = new TextView(activity);
        wall.setText("app wall " + posId);
        Dialog page = new Dialog(activity);
        page.setContentView(wall);
        page.show();
        Log.i("GDT", "app wall shown: app " + appId + ", position " + posId);
    }
}
