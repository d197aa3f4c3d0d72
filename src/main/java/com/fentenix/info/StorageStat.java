/*
 * Captures the total byte size of the file system holding a directory, read once through StatFs
 * when the object is created.
 */
package com.fentenix.info;

import android.os.StatFs;

import java.io.File;

final class StorageStat {
    private final long size;

    private StorageStat(long size) {
        this.size = size;
    }

    static StorageStat of(File dir) {
        return new StorageStat(new StatFs(dir.getPath()).getTotalBytes());
    }

    long getSize() {
        return size;
    }
}
