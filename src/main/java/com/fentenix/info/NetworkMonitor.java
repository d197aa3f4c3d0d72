/*
 * Listens for connectivity broadcasts and posts a delayed task for each one; refreshConfig
 * forwards to ConfigManager's shared instance.
 */
package com.fentenix.info;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Follows connectivity changes and refreshes {@link ConfigManager}'s state a moment after each.
 */
final class NetworkMonitor {
    /**
     * Delay in milliseconds before each posted task runs.
     */
    private static final long REFRESH_DELAY = 1000;
    private static Handler handler;
    private static SignalReceiver receiver;
    private static Context registeredContext;

    static synchronized void start(Context context) {
        // The same context object, compared by identity, with a receiver already made means there
        // is nothing left to do.
        if (receiver != null && registeredContext == context) {
            return;
        }
        registeredContext = context;
        // Bound to the main looper, so posted tasks run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        receiver = new SignalReceiver() {
            @Override
            public void onConnectivityChanged() {
                handler.postDelayed(new DelayedSignalTask(), REFRESH_DELAY);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static void refreshConfig() {
        ConfigManager.INSTANCE.refresh();
    }
}
