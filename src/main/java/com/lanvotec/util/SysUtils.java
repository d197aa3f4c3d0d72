/*
 * Stateless queries about the running app and device: whether a network is connected, whether the
 * manifest declares an activity, which permissions the manifest does not request, and the launcher
 * icon as a bitmap. Each one asks the PackageManager or a system service about the calling
 * context's own package.
 */
package com.lanvotec.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SysUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and a null manager counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the app's manifest declares the activity class. */
    public static boolean checkActivity(Context context, String className) {
        try {
            // Flags 0 is enough because this only tests existence: a missing declaration throws
            // NameNotFoundException.
            context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The permissions the app's manifest does not request. */
    public static List<String> checkPerssion(Context context, String[] permissions) {
        List<String> requested = new ArrayList<String>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none, so the list stays
            // empty and every permission asked about counts as missing.
            if (info.requestedPermissions != null) {
                requested = Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and treated as no requested permissions.
            KTLog.e("SysUtils", "package not found", e);
        }
        List<String> missing = new ArrayList<String>();
        // Missing permissions keep the input order, and a duplicate in the input is listed twice.
        for (String permission : permissions) {
            if (!requested.contains(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** The app's launcher icon as a bitmap. */
    public static Bitmap loadAppIcon(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Drawables without an intrinsic size report -1. This is clamped to 1 because createBitmap
        // rejects sizes that are not positive.
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bounds must be set before draw, or the drawable does not fill the bitmap.
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
