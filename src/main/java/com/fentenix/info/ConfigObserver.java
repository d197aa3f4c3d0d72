package com.fentenix.info;

/**
 * Marks an object that registers with {@link ConfigManager}.
 */
public interface ConfigObserver {
}
