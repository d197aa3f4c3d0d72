/*
 * Static holder of the process-wide context and of device facts. init must run first: it stores
 * the context, initializes ConfigManager, records whether the app is debuggable and generates a
 * session UUID. Most getters compute lazily and cache the result in public static fields, so a
 * cached value, or one any class writes into those fields, is returned from then on. The IP
 * address follows ConfigManager's connectivity state. getUniqueId hashes the device id, the
 * Android id and ConfigManager's network address.
 */
package com.fentenix.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.fentenix.info.util.HashUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public final class SystemInfo {
    public static String TAG = "Global";
    private static Context context;
    private static boolean debuggable = false;
    /**
     * Regenerated on every init call, so a repeated init changes the session id.
     */
    public static String sessionUuid = null;
    public static boolean initialized = false;
    public static String deviceId;
    public static String model;
    public static String osVersionName;
    public static String uniqueId;
    public static JSONObject diskSpace;
    public static String screenResolution;
    public static String cpuInfo;
    public static String manufacturer;
    public static String ipAddress;

    /**
     * A missing context is only logged; null is still returned.
     */
    public static final Context getContext() {
        if (context == null) {
            Log.e(TAG, "Global's Context is NULL");
        }
        return context;
    }

    public static final Object getSystemService(String name) {
        if (context != null) {
            return context.getSystemService(name);
        }
        return null;
    }

    /**
     * ctx is stored as given, not as its application context. If reading the flags throws,
     * debuggable stays false, and initialized and sessionUuid are still set afterwards.
     */
    public static final void init(Context ctx) {
        context = ctx;
        ConfigManager.INSTANCE.init(ctx);
        try {
            int flags = ctx.getApplicationInfo().flags;
            debuggable = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (debuggable) {
                Log.w("Global", "HEY MAN!! DEBUG is ON");
            }
        } catch (Exception ex) {
            debuggable = false;
        }
        initialized = true;
        sessionUuid = UUID.randomUUID().toString();
    }

    public static final Looper getMainLooper() {
        if (context != null) {
            return context.getMainLooper();
        }
        return null;
    }

    public static final String getPackageName() {
        if (context != null) {
            return context.getPackageName();
        }
        return null;
    }

    public static final File getFilesDir() {
        if (context != null) {
            return context.getFilesDir();
        }
        return null;
    }

    public static final String getSessionUuid() {
        return sessionUuid;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Caching works as follows. A missing TelephonyManager returns "N/A" uncached. An exception
     * caches "N/A" permanently. A successful result is cached.
     */
    public static String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "N/A";
        }
        try {
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            deviceId = "N/A";
            Log.e(TAG, "get device id fail", e);
        }
        return deviceId;
    }

    /**
     * Connected on mobile gives ConfigManager's network address. Connected otherwise gives the
     * wlan0 IPv4 address, which may be null. Disconnected gives "".
     */
    public static String getIpAddress() {
        if (ConfigManager.INSTANCE.isConnected()) {
            if (ConfigManager.INSTANCE.isMobile()) {
                return ConfigManager.INSTANCE.networkInfo.getAddress();
            } else {
                return getWlanIpAddress();
            }
        } else {
            return "";
        }
    }

    /**
     * Needs a context from init to obtain the WindowManager. The result is formatted width*height,
     * e.g. "1080*1920", and is cached for the process.
     */
    public static String getScreenResolution() {
        if (screenResolution != null) {
            return screenResolution;
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenResolution = metrics.widthPixels + "*" + metrics.heightPixels;
        return screenResolution;
    }

    public static String getAppId() {
        return ConfigManager.INSTANCE.getAppInfo().getAppId().getValue();
    }

    public static String getChannel() {
        return ConfigManager.INSTANCE.getChannel();
    }

    /**
     * Only the first two lines of /proc/cpuinfo are read. The first line is split on whitespace,
     * and tokens from index 2 onward are joined with trailing spaces. For example, "Processor :
     * ARMv7 rev 1" yields "ARMv7 rev 1 ". The third token of the second line goes into result[1]
     * but is not returned. After an IOException the partially built string is cached.
     */
    public static String getCpuInfo() {
        if (cpuInfo != null) {
            return cpuInfo;
        }
        String[] result = {"", ""};
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fileReader, 8192);
            try {
                String[] lines = br.readLine().split("\\s+");
                for (int i = 2; i < lines.length; i++) {
                    result[0] += lines[i] + " ";
                }
                lines = br.readLine().split("\\s+");
                result[1] += lines[2];
            } finally {
                // Closing the BufferedReader also closes the wrapped FileReader.
                br.close();
            }
        } catch (IOException ex) {
            Log.e(TAG, "getCpuInfo fail", ex);
        }
        cpuInfo = result[0];
        return cpuInfo;
    }

    /**
     * External size stays 0 unless storage is mounted read-write or read-only. The internal size
     * comes from the app files directory. Any exception resets the cache to null, so the next call
     * retries. Consumers must read the key spelled exactly as "innernal".
     */
    public static JSONObject getDiskSpace() {
        try {
            if (diskSpace != null) {
                return diskSpace;
            }
            diskSpace = new JSONObject();
            long externalSize = 0;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // ExternalStorage is present
                externalSize = StorageStat.of(Environment.getExternalStorageDirectory()).getSize();
            }
            long internalSize = StorageStat.of(getFilesDir()).getSize();
            diskSpace.put("external", externalSize);
            diskSpace.put("innernal", internalSize);
            return diskSpace;
        } catch (Exception e) {
            Log.e(TAG, "get disk space fail", e);
            diskSpace = null;
            return null;
        }
    }

    public static String getModel() {
        if (model != null) {
            return model;
        }
        model = Build.MODEL;
        return model;
    }

    public static String getManufacturer() {
        if (manufacturer != null) {
            return manufacturer;
        }
        manufacturer = Build.MANUFACTURER; // 制造商
        return manufacturer;
    }

    public static String getOsVersion() {
        if (osVersionName != null) {
            return osVersionName;
        }
        // The stored value carries an "Android " prefix before the release string.
        osVersionName = "Android " + Build.VERSION.RELEASE;
        return osVersionName;
    }

    public static final String getBuildId() {
        return Build.DISPLAY;
    }

    /**
     * Not cached, so it follows changes to the default zone: short, non-daylight display name.
     */
    public static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * The device id may be "N/A" or null; a null is appended as "null". The hashed input also
     * includes the Android id, or "" when it is unavailable, and ConfigManager's network address.
     * The hash is cached for the process, so later network address changes do not alter it.
     */
    public static String getUniqueId() {
        if (uniqueId != null) {
            return uniqueId;
        }
        StringBuilder builder = new StringBuilder().append(getDeviceId());
        String androidId = null;
        if (context != null) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (androidId == null) {
            androidId = "";
        }
        uniqueId = HashUtil.hash(
                builder.append(androidId).append(ConfigManager.INSTANCE.networkInfo.getAddress()).toString());
        return uniqueId;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Returns the first IPv4 address on wlan0 and caches it. Null results, including after a
     * SocketException, are not cached.
     */
    private static String getWlanIpAddress() {
        if (ipAddress != null) {
            return ipAddress;
        }
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (final NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getDisplayName().equals("wlan0")) {
                    for (InetAddress inetAddr : Collections.list(networkInterface.getInetAddresses()))
                        if (inetAddr instanceof Inet4Address) {
                            ipAddress = inetAddr.getHostAddress();
                            return ipAddress;
                        }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "getHardwareAddress fail", e);
        }
        return null;
    }
}
