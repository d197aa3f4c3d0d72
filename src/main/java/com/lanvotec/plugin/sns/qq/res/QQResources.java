/*
 * Fills resource ids at runtime by name, so every field stays 0 until init has run. Each nested
 * table's public static int fields are set by reflection. A field f of a table for type t gets the
 * id of resource "lanvotec_sharesdk_qq_" + f of type t; for example string.region looks up
 * "lanvotec_sharesdk_qq_region" of type "string". getIdentifier answers 0 when no such resource
 * exists, so a missing resource leaves 0 instead of failing.
 */
package com.lanvotec.plugin.sns.qq.res;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * The QQ plug-in's resource ids, looked up by name in the app's resources: each field {@code f}
 * of a table is the resource {@code lanvotec_sharesdk_qq_f} of the table's type.
 */
public class QQResources {
    private static final String PREFIX = "lanvotec_sharesdk_qq_";

    /**
     * The lowercase nested class names match the Android resource type that init passes for each
     * table.
     */
    public static final class string {
        public static int plugin_name;
        public static int plugin_category;
        public static int plugin_version;
        public static int localized_name;
        public static int region;
        public static int image_type;
        public static int image_path_type;
        public static int disabled_actions;
        public static int share_params_missing;
        public static int share_image_invalid;
        public static int account_error_description;
        public static int account_error_reason;
        public static int not_installed_description;
        public static int not_installed_reason;
        public static int not_installed_suggestion;
        public static int network_error_description;
        public static int network_error_reason;
        public static int network_error_suggestion;
        public static int missing_activity_description;
        public static int missing_activity_reason;
        public static int missing_activity_suggestion;
        public static int missing_permission_description;
        public static int missing_permission_reason;
        public static int missing_permission_suggestion;
    }

    public static final class drawable {
        public static int icon;
    }

    public static final class array {
        public static int shareable_targets;
    }

    public static final class integer {
        public static int priority;
    }

    /**
     * The tables are independent, so their order does not matter; calling init again resolves
     * every id anew.
     */
    public static void init(Context context) {
        load(context, string.class, "string");
        load(context, drawable.class, "drawable");
        load(context, array.class, "array");
        load(context, integer.class, "integer");
    }

    private static void load(Context context, Class<?> table, String type) {
        for (Field field : table.getFields()) {
            try {
                // The field is static, so setInt takes null as its object.
                field.setInt(null, context.getResources().getIdentifier(PREFIX + field.getName(), type,
                        context.getPackageName()));
            } catch (IllegalAccessException e) {
                // The checked reflection exception is rethrown unchecked, so init declares no
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
    }
}
