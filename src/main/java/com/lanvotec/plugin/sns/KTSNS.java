/*
 * Static entry point that resolves a social-network plug-in by name through KTPluginExecutor. It
 * keeps the plug-in only when it is a KTPluginSnsBase, and each query answers null or false when
 * the name does not resolve to one. The listing method filters every registered plug-in by region
 * and action, then sorts by priority. authorize wraps the caller's callback so a returned account
 * is saved through KTSNSUtils before the caller hears of it. postStatus packs its arguments into a
 * map.
 */
package com.lanvotec.plugin.sns;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The SDK's door to the social-network plug-ins of the registry, found by name.
 */
public class KTSNS {

    /**
     * null covers two cases: no plug-in has this name, or the plug-in found is not a
     * social-network one.
     */
    private static KTPluginSnsBase plugin(Context context, String sns) {
        KTPlugin plugin = KTPluginExecutor.pluginNamed(context, sns);
        return plugin instanceof KTPluginSnsBase ? (KTPluginSnsBase) plugin : null;
    }

    /** The SNS plug-ins of the region ("China", "International") that support the action, highest priority first. */
    public static ArrayList<KTPlugin> pluginsWithActionSupported(final Context context, String action, String region) {
        ArrayList<KTPlugin> result = new ArrayList<KTPlugin>();
        for (KTPlugin plugin : KTPluginExecutor.plugins(context)) {
            // region is the receiver of equalsIgnoreCase, so a null region argument throws
            // NullPointerException. A plug-in whose region is null just fails the test.
            if (plugin instanceof KTPluginSnsBase
                    && region.equalsIgnoreCase(((KTPluginSnsBase) plugin).region(context, null, null))
                    && plugin.isActionSupported(context, action)) {
                result.add(plugin);
            }
        }
        Collections.sort(result, new Comparator<KTPlugin>() {
            @Override
            public int compare(KTPlugin a, KTPlugin b) {
                // b - a sorts highest priority first; with priorities 3 and 7, 7 comes first. The
                // sort is stable, so equal priorities keep registry order.
                return b.getPriority(context) - a.getPriority(context);
            }
        });
        return result;
    }

    public static boolean isActionSupported(Context context, String sns, String action) {
        KTPluginSnsBase plugin = plugin(context, sns);
        return plugin != null && plugin.isActionSupported(context, action);
    }

    public static String[] shareableTargets(Context context, String sns) {
        KTPluginSnsBase plugin = plugin(context, sns);
        // The result is null when there is no such plug-in, as well as whenever the plug-in itself
        // returns null.
        return plugin == null ? null : plugin.shareableTargets(context, null, null);
    }

    public static Object getProperty(Context context, String sns, String key) {
        KTPluginSnsBase plugin = plugin(context, sns);
        return plugin == null ? null : plugin.property(context, key);
    }

    public static String localizedName(Context context, String sns, String target) {
        KTPluginSnsBase plugin = plugin(context, sns);
        // The map is built even when no plug-in matched; the result is then null.
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("target", target);
        return plugin == null ? null : plugin.localizedName(context, parameters, null);
    }

    public static Drawable localizedIcon(Context context, String sns, String size, String target) {
        KTPluginSnsBase plugin = plugin(context, sns);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("size", size);
        parameters.put("target", target);
        return plugin == null ? null : plugin.localizedIcon(context, parameters, null);
    }

    /** Signs in; the account it answers is kept for {@link KTSNSUtils#loadAccount}. */
    public static void authorize(final Context context, String sns, final KTPluginExecutor.Callback callback) {
        // The wrapping callback must sit between execute and the caller so the account is stored
        // before the caller's success runs.
        KTPluginExecutor.execute(context, plugin(context, sns), "authorize", new HashMap<String, Object>(),
                new KTPluginExecutor.Callback() {
                    @Override
                    public void onExecutionSuccess(Object result) {
                        // Only KTSNSAccount results are saved; any other result is passed on
                        // without being stored.
                        if (result instanceof KTSNSAccount) {
                            KTSNSUtils.saveAccount(context, (KTSNSAccount) result);
                        }
                        KTPluginExecutor.dispatchExecutionSuccess(callback, result);
                    }

                    @Override
                    public void onExecutionFailure(KTPluginError error) {
                        // A failure is forwarded as is, and no stored account is touched.
                        KTPluginExecutor.dispatchExecutionFailure(callback, error);
                    }
                });
    }

    /** Shares a status through the plug-in {@code sns} to its target {@code displayName}. */
    public static void postStatus(Activity activity, String sns, String displayName, String title, String text,
                                  Object image, String link, KTPluginExecutor.Callback callback) {
        HashMap<String, Object> userInfo = new HashMap<String, Object>();
        // Plug-ins read these keys. Note that the text goes under "content" and the link under
        // "url", not under the parameter names.
        userInfo.put("target", displayName);
        userInfo.put("title", title);
        userInfo.put("content", text);
        userInfo.put("url", link);
        userInfo.put("image", image);
        KTPluginExecutor.execute(activity, plugin(activity, sns), "postStatus", userInfo, callback);
    }
}
