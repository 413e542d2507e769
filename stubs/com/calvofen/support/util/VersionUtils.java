/* Stand-in for the UI library's VersionUtils, which reports the version of the vendor OS layer. */
package com.calvofen.support.util;

public final class VersionUtils {

    /**
     * This host has no vendor OS layer, so its version is 0, older than any real one.
     */
    public static int getVersionCode() {
        return 0;
    }
}
