/*
 * Reads the app id, key and channel from the application's manifest meta-data once in load, and
 * wraps each in a Value that is never null. A missing package or missing meta-data gives an empty
 * Bundle, so every Value is then the empty string.
 */
package com.fentenix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's id, key and channel, read from the manifest's meta-data.
 */
public class AppInfo {
    private final Value appId;
    private final Value appKey;
    private final Value channel;

    private AppInfo(Bundle metaData) {
        // get returns whatever type the manifest produced, such as an Integer for a numeric value;
        // Value turns it into text.
        appId = new Value(metaData.get("FENTENIX_APPID"));
        appKey = new Value(metaData.get("FENTENIX_APPKEY"));
        channel = new Value(metaData.get("FENTENIX_CHANNEL"));
    }

    public static AppInfo load(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Null meta-data is replaced with an empty Bundle so the constructor never
            // dereferences null.
            return new AppInfo(info.metaData == null ? new Bundle() : info.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.log("app info not found: " + e);
            return new AppInfo(new Bundle());
        }
    }

    public Value getAppId() {
        return appId;
    }

    public Value getAppKey() {
        return appKey;
    }

    public Value getChannel() {
        return channel;
    }

    public static final class Value {
        private final String value;

        Value(Object value) {
            // A missing key becomes "" and any other object becomes its String.valueOf text.
            this.value = value == null ? "" : String.valueOf(value);
        }

        public String getValue() {
            return value;
        }
    }
}
