// Stands in for the GDT (Tencent Guangdiantong) ad SDK's com.qq.e.ads.appwall.GridAPPWallListener.
package com.qq.e.ads.appwall;

public interface GridAPPWallListener {

    void onADPresent();

    void onADDismissed();

    void onNoAD(int errorCode);
}
