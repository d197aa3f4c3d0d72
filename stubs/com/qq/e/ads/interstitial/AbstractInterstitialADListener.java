// Stands in for the GDT (Tencent Guangdiantong) ad SDK's com.qq.e.ads.interstitial.AbstractInterstitialADListener.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

    public abstract void onADReceive();

    public abstract void onNoAD(int errorCode);

    public void onADOpened() {
    }

    public void onADClosed() {
    }
}
