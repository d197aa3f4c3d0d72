// Stands in for Baidu Cloud Push's com.baidu.android.pushservice.PushManager. There is no push server
// here: starting work only logs (tag "BaiduPush") which app started it, how it signs in, and its key.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("BaiduPush", "startWork " + context.getPackageName() + " loginType=" + loginType + " apiKey=" + apiKey);
    }
}
