package com.lanvotec.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A plug-in the SDK loads from the app's resources ({@link KTPluginExecutor}) and calls by action
 * name: an action is a public method taking (Context, HashMap, KTPluginExecutor.Callback).
 */
public abstract class KTPlugin {

    /** Called once, when the registry has created the plug-in. */
    public void onCreate(Context context) {
    }

    public abstract String getName(Context context);

    public abstract String getCategory(Context context);

    public abstract int getPriority(Context context);

    public abstract String getVersion(Context context);

    public abstract Object property(Context context, String key);

    /** What the app's integration lacks for this plug-in (missing activities, permissions). */
    public abstract ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> parameters);

    public abstract String localizedName(Context context);

    /** The actions turned off for this plug-in, comma separated. */
    public String getDisabledActions(Context context) {
        return null;
    }

    public boolean isActionSupported(Context context, String action) {
        if (KTPluginExecutor.findAction(this, action) == null) {
            return false;
        }
        String disabled = getDisabledActions(context);
        return TextUtils.isEmpty(disabled) || !Arrays.asList(disabled.split(",")).contains(action);
    }

    public void postNotification(String name, int code, int arg, Object object) {
        NotificationCenter.postNotification(new Notification(name, code, arg, object));
    }
}
