// Stands in for the GDT (Tencent Guangdiantong) ad SDK's com.qq.e.ads.banner.ADSize: a banner's size.
package com.qq.e.ads.banner;

public class ADSize {

    public static final ADSize BANNER = new ADSize(640, 100);

    final int width;
    final int height;

    ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
