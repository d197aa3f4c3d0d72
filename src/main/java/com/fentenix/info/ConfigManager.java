/*
 * Holds the library's single environment object: the app's manifest settings and the current
 * connectivity state. init must run first; it keeps the application context, loads AppInfo, reads
 * the network through refresh and starts the network monitor. refresh recomputes the connected and
 * mobile flags and the mobile IPv4 address. Other threads read these fields through volatile
 * reads.
 */
package com.fentenix.info;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fentenix.utils.AppInfo;
import com.fentenix.utils.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The library's environment: the app's settings and the connectivity state.
 */
public final class ConfigManager {
    public static final ConfigManager INSTANCE = new ConfigManager();
    private static final String SDK_VERSION = "1.0.0";

    public final NetworkInfo networkInfo = new NetworkInfo();
    private final List<ConfigObserver> observers = new ArrayList<ConfigObserver>();
    private Context context;
    private AppInfo appInfo;
    /**
     * Volatile, so getters on any thread see the latest values written by refresh.
     */
    private volatile boolean connected;
    private volatile boolean mobile;

    private ConfigManager() {
    }

    public synchronized void init(Context ctx) {
        // Keeps the application context, so no activity is held by the singleton.
        context = ctx.getApplicationContext();
        appInfo = AppInfo.load(context);
        refresh();
        NetworkMonitor.start(context);
    }

    public synchronized void register(ConfigObserver observer) {
        observers.add(observer);
    }

    /**
     * Reads the active network again.
     */
    void refresh() {
        // Before init there is no context, so the earlier values stay as they are.
        if (context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        connected = active != null && active.isConnected();
        // Mobile is only true when a network is also connected.
        mobile = connected && active.getType() == ConnectivityManager.TYPE_MOBILE;
        // On Wi-Fi or offline the address is empty; only a mobile connection looks one up.
        networkInfo.address = mobile ? findMobileAddress() : "";
    }

    private static String findMobileAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Skips loopback interfaces and the interface named wlan0, so the first IPv4
                // address on any other interface is returned.
                if (ni.isLoopback() || "wlan0".equals(ni.getDisplayName())) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.log("get mobile address fail" + e);
        }
        // Reached when no interface has an IPv4 address or the listing failed.
        return "";
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isMobile() {
        return mobile;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getChannel() {
        // Returns an empty string before init has loaded AppInfo.
        return appInfo == null ? "" : appInfo.getChannel().getValue();
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public static final class NetworkInfo {
        volatile String address = "";

        public String getAddress() {
            return address;
        }
    }
}
