package com.fentenix.info;

final class DelayedSignalTask implements Runnable {
    @Override
    public final void run() {
        NetworkMonitor.access$2500();
    }
}
