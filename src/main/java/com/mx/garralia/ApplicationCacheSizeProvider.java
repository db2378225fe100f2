/*
 * Reports the current length in bytes of the ApplicationCache.db file in the given directory; a
 * missing file reads as 0.
 */
package com.mx.garralia;

import java.io.File;

public final class ApplicationCacheSizeProvider implements SpaceInfo {
    private String dataDir;

    public ApplicationCacheSizeProvider(String dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public final long getAvailableSpace() {
        return new File(dataDir + File.separator + "ApplicationCache.db").length();
    }
}
