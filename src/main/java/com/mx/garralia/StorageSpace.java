/*
 * Reports the free and total bytes of a file-system path through StatFs.
 */
package com.mx.garralia;

import android.os.StatFs;

public final class StorageSpace implements TimeRange {
    private StatFs statFs;

    public StorageSpace(String s) {
        statFs = new StatFs(s);
    }

    public final long getStartTime() {
        // Casting to long before multiplying avoids int overflow; for example, 1,000,000 blocks of
        // 4096 bytes exceed 4 billion.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    public final long getEndTime() {
        return (long) statFs.getBlockCount() * statFs.getBlockSize();
    }
}
