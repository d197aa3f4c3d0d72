// Stands in for the GDT (Tencent Guangdiantong) ad SDK's com.qq.e.ads.splash.SplashAD, with no network:
// the ad is a plain view put in the container and presented at once, then dismissed when its time is up.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {

    static final long SHOW_MILLIS = 5000;

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, final SplashADListener listener) {
        TextView ad = new TextView(activity);
        ad.setText("splash ad " + posId);
        container.addView(ad);
        Log.i("GDT", "splash presented: app " + appId + ", position " + posId);
        listener.onADPresent();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                Log.i("GDT", "splash dismissed");
                listener.onADDismissed();
            }
        }, SHOW_MILLIS);
    }
}
