// Stands in for ShareSDK's (cn.sharesdk) PlatformDb: the signed-in user and token of a platform,
// kept in the app's preferences as ShareSDK keeps them.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
    private final SharedPreferences preferences;

    PlatformDb(Context context, String platformName) {
        preferences = context.getSharedPreferences("cn_sharesdk_weibodb_" + platformName, Context.MODE_PRIVATE);
    }

    void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    private String get(String key) {
        return preferences.getString(key, "");
    }

    public String getUserId() {
        return get("weibo");
    }

    public String getToken() {
        return get("token");
    }

    public String getTokenSecret() {
        return get("secret");
    }

    /** When the token expires, in milliseconds since the epoch. */
    public long getExpiresTime() {
        String time = get("expiresTime");
        return time.length() == 0 ? 0 : Long.parseLong(time);
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getUserIcon() {
        return get("icon");
    }
}
