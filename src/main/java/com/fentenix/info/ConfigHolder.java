/*
 * Observer that registers itself with ConfigManager in its constructor; the static INSTANCE
 * triggers one registration at class load.
 */
package com.fentenix.info;

public class ConfigHolder implements ConfigObserver {

    private static final ConfigHolder INSTANCE = new ConfigHolder();
    private String cachedKey = null;

    public ConfigHolder() {
        ConfigManager.INSTANCE.register(this);
    }

}
