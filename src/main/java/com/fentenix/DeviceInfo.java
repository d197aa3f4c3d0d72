/*
 * Singleton that gathers device and network facts for the host app: model, OS release, telephony
 * device id, Android id and the current IP address. Most getters compute a value once and cache it
 * in an instance field. setContext must run first. Until then the context-dependent methods return
 * null, "N/A" or "". setContext also initializes ConfigManager, and getNetworkAddress reads
 * ConfigManager's connectivity state to choose between the mobile address and the wlan0 IPv4
 * address.
 */
package com.fentenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fentenix.info.ConfigManager;
import com.fentenix.utils.AppInfo;
import com.fentenix.utils.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {
    public static final String TAG = DeviceInfo.class.getSimpleName();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile DeviceInfo instance;
    private String model;
    private String osVersion;
    private String deviceId;
    private String wlanIp;
    private Context context;
    public int status = 0;
    public String userId = "";
    public String extra = "";
    private String cachedId = null;

    /**
     * The outer check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two racing threads from both constructing one.
     */
    public static DeviceInfo getInstance() {
        if (null == instance) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "" when ConfigManager has no AppInfo loaded yet.
     */
    public static String getAppKey() {
        final AppInfo appInfo = ConfigManager.INSTANCE.getAppInfo();
        if (appInfo != null) {
            return appInfo.getAppKey().getValue();
        } else {
            return "";
        }
    }


    public static String getSdkVersion() {
        return ConfigManager.INSTANCE.getSdkVersion();
    }

    /**
     * Returns the first IPv4 address of the interface named wlan0 and caches it. It returns null
     * when there is no such interface, no IPv4 address or a SocketException. Null is not cached,
     * so later calls scan again.
     */
    private String getWlanIp() {
        if (wlanIp != null) {
            return wlanIp;
        }
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (final NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getDisplayName().equals("wlan0")) {
                    for (InetAddress inetAddr : Collections.list(networkInterface.getInetAddresses()))
                        if (inetAddr instanceof Inet4Address) {
                            wlanIp = inetAddr.getHostAddress();
                            return wlanIp;
                        }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "getHardwareAddress fail", e);
        }
        return null;
    }

    public final Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (context != null) {
            return context.registerReceiver(broadcastReceiver, intentFilter);
        }
        return null;
    }

    public final Object getSystemService(String serviceName) {
        if (context != null) {
            return context.getSystemService(serviceName);
        }
        return null;
    }

    /**
     * Holding the application context keeps this long-lived singleton from referencing a
     * shorter-lived component. ConfigManager, however, receives the context as passed. A null
     * argument throws here.
     */
    public final void setContext(Context context) {
        this.context = context.getApplicationContext();
        ConfigManager.INSTANCE.init(context);
    }

    public final Context getContext() {
        return this.context;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A successful lookup is cached. When no TelephonyManager is available, "N/A" is returned but
     * not cached, so a call after setContext can still succeed. When getDeviceId throws, for
     * example without permission, "N/A" is cached and never retried.
     */
    public final String getDeviceId() {
        if (deviceId != null) return deviceId;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "N/A";
        }
        try {
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            deviceId = "N/A";
            LogUtil.log("get device id fail" + e.toString());
        }
        return deviceId;
    }

    /**
     * Connected on mobile gives ConfigManager's network address. Connected otherwise gives the
     * wlan0 IPv4 address, which may be null. Disconnected gives "".
     */
    public final String getNetworkAddress() {

        if (ConfigManager.INSTANCE.isConnected()) {
            if (ConfigManager.INSTANCE.isMobile()) {
                return ConfigManager.INSTANCE.networkInfo.getAddress();
            } else {
                return getWlanIp();
            }
        } else {
            return "";
        }

    }

    public final String getModel() {
        if (model != null) {
            return model;
        } else {
            model = android.os.Build.MODEL;
            return model;
        }
    }

    public final String getOsVersion() {
        if (osVersion != null) {
            return osVersion;
        } else {
            osVersion = android.os.Build.VERSION.RELEASE;
            return osVersion;
        }
    }

    /**
     * A missing context or a null setting both yield "", so callers never receive null.
     */
    public final String getAndroidId() {
        if (context != null) {
            String androidId = android.provider.Settings.System.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        }
        return "";
    }

    public final String getUserId() {
        return userId;
    }

}
