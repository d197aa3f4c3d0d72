// Stands in for the GDT (Tencent Guangdiantong) ad SDK's com.qq.e.ads.interstitial.InterstitialAD, with no
// network: loading makes one ad ready and tells the listener; showing puts that ad in a popup, opened once,
// and closing the popup tells the listener.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

public class InterstitialAD {

    private final Activity activity;
    private final String appId;
    private final String posId;
    private AbstractInterstitialADListener listener;
    private boolean ready;
    private Dialog popup;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    /**
     * Loading always succeeds in this stub after one main-thread post, with no network request,
     * unlike the GDT SDK, which requests the ad over the network.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ready = true;
                Log.i("GDT", "interstitial received: app " + appId + ", position " + posId);
                if (listener != null) {
                    listener.onADReceive();
                }
            }
        });
    }

    public void showAsPopupWindow() {
        if (!ready) {
            Log.i("GDT", "interstitial not loaded: position " + posId);
            return;
        }
        ready = false;
        TextView ad = new TextView(activity);
        ad.setText("interstitial ad " + posId);
        popup = new Dialog(activity);
        popup.setContentView(ad);
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Log.i("GDT", "interstitial closed: position " + posId);
                if (listener != null) {
                    listener.onADClosed();
                }
            }
        });
        popup.show();
        Log.i("GDT", "interstitial opened: position " + posId);
        if (listener != null) {
            listener.onADOpened();
        }
    }

    public void destory() {
        ready = false;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        listener = null;
    }
}
