/*
 * Abstract contract for social-network plug-ins. KTSNS selects plug-ins by this type and calls
 * these methods directly. Most methods take a Context, a parameter map and a callback, but KTSNS
 * passes null for the map and callback in region and shareableTargets. It passes only "target" and
 * "size" keys for the localized name and icon. The names "authorize" and "postStatus" are handed
 * to KTPluginExecutor.execute as strings.
 */
package com.lanvotec.plugin.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A social-network plug-in: sign-in, status sharing and the metadata {@link KTSNS} reads.
 */
public abstract class KTPluginSnsBase extends KTPlugin {

    public abstract boolean authorize(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract boolean postStatus(Context context, HashMap userInfo, KTPluginExecutor.Callback callback);

    public abstract void requestUserInfo(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract void clearAuthorization(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract KTSNSAccount account(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract String localizedName(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract Drawable localizedIcon(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    /**
     * KTSNS compares the result case-insensitively with a region name; a null result leaves the
     * plug-in out of every region listing.
     */
    public abstract String region(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract String[] shareableTargets(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract boolean checkAvailability(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract ArrayList<String> getAbledActions(Context context);
}
