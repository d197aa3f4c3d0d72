// Stands in for the GDT (Tencent Guangdiantong) ad SDK's com.qq.e.ads.appwall.GridAPPWall, with no network:
// the grid app wall is a plain popup of the given width and height; the listener hears it presented and,
// when the popup closes, dismissed.
package com.qq.e.ads.appwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

public class GridAPPWall {

    private final Activity activity;
    private final String appId;
    private final String posId;
    private final GridAPPWallListener listener;

    public GridAPPWall(Activity activity, String appId, String posId, GridAPPWallListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void showRelativeTo(int width, int height) {
        TextView grid = new TextView(activity);
        grid.setText("grid app wall " + posId);
        Dialog popup = new Dialog(activity);
        popup.setContentView(grid);
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Log.i("GDT", "grid app wall dismissed: position " + posId);
                listener.onADDismissed();
            }
        });
        popup.show();
        popup.getWindow().setLayout(width, height);
        Log.i("GDT", "grid app wall shown " + width + "x" + height + ": app " + appId + ", position " + posId);
        listener.onADPresent();
    }
}
