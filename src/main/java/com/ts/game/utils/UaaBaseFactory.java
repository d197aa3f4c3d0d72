/*
 * Keeps a registry of UaaBase instances so lifecycle events can be fanned out: build adds an
 * instance, unbuild removes it, and each do method calls the matching callback on every registered
 * instance in insertion order.
 */
package com.ts.game.utils;

import java.util.LinkedList;
import java.util.List;

public class UaaBaseFactory {

    private static List<UaaBase> instances = new LinkedList<>();

    /**
     * Adding the same instance twice makes it receive each event twice.
     */
    public static UaaBase build(UaaBase instance) {
        instances.add(instance);
        return instance;
    }

    public static UaaBase unbuild(UaaBase instance) {
        instances.remove(instance);
        return instance;
    }

    public static void doResume() {
        for (UaaBase instance : instances) {
            instance.onResume();
        }
    }

    public static void doPause() {
        for (UaaBase instance : instances) {
            instance.onPause();
        }
    }

    public static void doDestroy() {
        for (UaaBase instance : instances) {
            instance.onDestroy();
        }
    }

    public interface UaaActionInterface {
        void onResume();

        void onPause();

        void onDestroy();
    }

}
