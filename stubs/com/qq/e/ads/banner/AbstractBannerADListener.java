// Stands in for the GDT (Tencent Guangdiantong) ad SDK's com.qq.e.ads.banner.AbstractBannerADListener.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onADReceiv();

    public abstract void onNoAD(int errorCode);
}
