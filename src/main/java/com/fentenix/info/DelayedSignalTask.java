/*
 * Runnable that asks NetworkMonitor to refresh its configuration each time it runs.
 */
package com.fentenix.info;

final class DelayedSignalTask implements Runnable {
    @Override
    public final void run() {
        NetworkMonitor.refreshConfig();
    }
}
