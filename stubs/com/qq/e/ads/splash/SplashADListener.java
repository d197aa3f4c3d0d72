// Stands in for the GDT (Tencent Guangdiantong) ad SDK's com.qq.e.ads.splash.SplashADListener.
package com.qq.e.ads.splash;

public interface SplashADListener {

    void onADDismissed();

    void onADPresent();

    void onNoAD(int errorCode);
}
