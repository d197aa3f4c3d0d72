/*
 * Keeps the app's plug-ins as a static list, built once per application context from the class
 * names in the string-array lanvotec_plugins. Callers find a plug-in by name and run an action by
 * name through reflection. An action is a public method taking Context, HashMap and Callback.
 * Failures, and successes passed to dispatchExecutionSuccess, reach the callback on the main
 * thread: at once when already on it, else posted to a main-looper Handler.
 */
package com.lanvotec.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvotec.util.KTLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The plug-in registry: creates the plug-ins whose class names the app lists in the string-array
 * {@code lanvotec_plugins}, and runs their actions by name. Answers reach callbacks on the main thread.
 */
public class KTPluginExecutor {
    private static final String TAG = "KTPluginExecutor";

    public interface Callback {
        void onExecutionSuccess(Object result);

        void onExecutionFailure(KTPluginError error);
    }

    /**
     * The application context the cached list was built for; a different one forces a rebuild.
     */
    private static Context loadedFor;
    private static ArrayList<KTPlugin> plugins;

    /** The app's plug-ins, created and given {@code onCreate} on first use. */
    public static synchronized ArrayList<KTPlugin> plugins(Context context) {
        Context app = context.getApplicationContext();
        if (plugins == null || loadedFor != app) {
            loadedFor = app;
            plugins = new ArrayList<KTPlugin>();
            // getIdentifier returns 0 when the app has no such array, which gives an empty list.
            int id = app.getResources().getIdentifier("lanvotec_plugins", "array", app.getPackageName());
            String[] classNames = id == 0 ? new String[0] : app.getResources().getStringArray(id);
            for (String className : classNames) {
                try {
                    // Each class needs a public no-argument constructor; a class that fails to
                    // load, to be created or in onCreate is logged and left out, and the rest
                    // still load.
                    KTPlugin plugin = (KTPlugin) Class.forName(className).newInstance();
                    plugin.onCreate(app);
                    plugins.add(plugin);
                } catch (Exception e) {
                    KTLog.e(TAG, "cannot create plug-in " + className, e);
                }
            }
        }
        return plugins;
    }

    public static KTPlugin pluginNamed(Context context, String name) {
        for (KTPlugin plugin : plugins(context)) {
            // Returns the first plug-in whose name matches; later ones with the same name are
            // never found.
            if (plugin.getName(context).equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    static Method findAction(KTPlugin plugin, String action) {
        try {
            // getMethod finds only public methods, inherited ones included, whose parameters are
            // exactly Context, HashMap and Callback; a Map parameter would not match.
            return plugin.getClass().getMethod(action, Context.class, HashMap.class, Callback.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Runs the plug-in's action and returns what it returns; a missing or disabled action answers
     * the callback with error 11002.
     */
    public static Object execute(Context context, KTPlugin plugin, String action, HashMap parameters,
                                 Callback callback) {
        // A null plug-in, a missing action and an action named in getDisabledActions all get error
        // 11002, with the action as the failure reason and the context as userInfo.
        if (plugin == null || !plugin.isActionSupported(context, action)) {
            KTLog.e(TAG, "action not supported: " + action);
            dispatchExecutionFailure(callback, new KTPluginError(11002, "action not supported",
                    action, "", context));
            return null;
        }
        try {
            // The action's return value goes straight back to the caller; the action may also
            // answer through the callback itself.
            return findAction(plugin, action).invoke(plugin, context, parameters, callback);
        } catch (Exception e) {
            // An InvocationTargetException is unwrapped, so the log and error 11006 show the
            // exception the action itself threw.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            KTLog.e(TAG, "action " + action + " failed", cause);
            dispatchExecutionFailure(callback, new KTPluginError(11006, "action failed",
                    String.valueOf(cause), "", context));
        }
        return null;
    }

    public static void dispatchExecutionSuccess(final Callback callback, final Object result) {
        if (callback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onExecutionSuccess(result);
                }
            });
        }
    }

    public static void dispatchExecutionFailure(final Callback callback, final KTPluginError error) {
        if (callback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onExecutionFailure(error);
                }
            });
        }
    }

    /**
     * On the main thread the callback runs before the dispatch method returns; from any other
     * thread it runs later, posted through a new Handler.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
