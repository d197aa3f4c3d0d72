// Stands in for ShareSDK (Mob, cn.sharesdk), the SNS sign-in and share service: the platforms the
// QQ plug-in asks for. ShareSDK's screens are not here; `user` is the person at them.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {
    /**
     * The person at the sign-in and share screens: the account they sign in with and confirm
     * under (user id, nickname, gender "m"/"f", avatar url), or null when they press cancel.
     */
    public static String[] user;

    public static Platform getPlatform(Context context, String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ(context);
        }
        if (QZone.NAME.equals(name)) {
            return new QZone(context);
        }
        return null;
    }
}
