// Stands in for the GDT (Tencent Guangdiantong) ad SDK's com.qq.e.ads.banner.BannerView, with no network:
// loading puts a plain ad view of the banner's size (scaled to the view's width) in the banner and tells
// the listener, then loads again every refresh period until destroyed.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {

    private final ADSize size;
    private final String appId;
    private final String posId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractBannerADListener listener;
    private int refreshSeconds;
    private int loads;

    private final Runnable load = new Runnable() {
        public void run() {
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("banner ad " + posId + " #" + ++loads);
            int width = getResources().getDisplayMetrics().widthPixels;
            addView(ad, new LayoutParams(width, width * size.height / size.width));
            Log.i("GDT", "banner received: app " + appId + ", position " + posId + ", load " + loads);
            if (listener != null) {
                listener.onADReceiv();
            }
            if (refreshSeconds > 0) {
                handler.postDelayed(this, refreshSeconds * 1000L);
            }
        }
    };

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.size = size;
        this.appId = appId;
        this.posId = posId;
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.removeCallbacks(load);
        handler.post(load);
    }

    public void destroy() {
        handler.removeCallbacks(load);
        removeAllViews();
        listener = null;
        Log.i("GDT", "banner destroyed: position " + posId);
    }
}
