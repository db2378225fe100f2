package com.mx.garralia;

import android.content.Context;
import android.webkit.WebStorage;

/**
 * Shares one storage limit between the HTML5 databases and the application cache. The limit is
 * taken from the filesystem holding the cache: at most an eighth of its size and half of its free
 * space, in whole megabytes. A quarter of it goes to the application cache at the start.
 */
public final class AppCacheManager {
    private static final long MB = 1024 * 1024;
    /** Added to a database quota when the page gives no estimate of what it needs. */
    private static final long QUOTA_STEP = MB;
    /** Extra room given to the application cache each time it grows. */
    private static final long APPCACHE_PADDING = 512 * 1024;

    private final long globalLimit;
    private long appCacheMaxSize;

    public AppCacheManager(Context context, TimeRange storageSpace, SpaceInfo appCacheSize) {
        // StorageSpace gives free bytes as start time and total bytes as end time.
        long free = storageSpace.getStartTime();
        long total = storageSpace.getEndTime();
        long limit = 0;
        // Zero, negative or inconsistent sizes leave the limit at 0, so no quota request can fit.
        if (total > 0 && free > 0 && free <= total) {
            // Example: 8192 MB total and 1024 MB free give min(1024, 512) = 512 MB. Integer
            // division rounds a limit of 512.7 MB down to 512 MB.
            limit = Math.min(total / 8, free / 2);
            limit = limit / MB * MB;
        }
        this.globalLimit = limit;
        // The application cache keeps its present available space when that is larger than a
        // quarter of the limit.
        this.appCacheMaxSize = Math.max(globalLimit / 4, appCacheSize.getAvailableSpace());
    }

    public final long getMaxSize() {
        return appCacheMaxSize;
    }

    /**
     * A new origin gets its estimated size if that fits; a known one grows by the estimate (or
     * one step) if that fits. Otherwise the quota stays as it is.
     */
    public final void updateDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The application cache counts at its reserved size, whatever it actually holds.
        long remaining = globalLimit - totalUsedQuota - appCacheMaxSize;
        long newQuota = currentQuota;
        if (currentQuota == 0) {
            if (estimatedSize <= remaining) {
                newQuota = estimatedSize;
            }
        } else {
            long increase = estimatedSize == 0 ? QUOTA_STEP : estimatedSize;
            if (increase <= remaining) {
                newQuota = currentQuota + increase;
            }
        }
        quotaUpdater.updateQuota(newQuota);
    }

    /**
     * Grows the application cache by what it needs plus some padding, or refuses (quota 0) when
     * the shared limit has no room left.
     */
    public final void updateAppCacheQuota(long requiredStorage, long quota,
            WebStorage.QuotaUpdater quotaUpdater) {
        // Example: with 1 MB required, the cache grows by 1.5 MB, but only if remaining is at
        // least 1.5 MB.
        long remaining = globalLimit - quota - appCacheMaxSize;
        if (remaining < requiredStorage + APPCACHE_PADDING) {
            quotaUpdater.updateQuota(0);
            return;
        }
        appCacheMaxSize += requiredStorage + APPCACHE_PADDING;
        quotaUpdater.updateQuota(appCacheMaxSize);
    }
}
