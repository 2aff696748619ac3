// Stand-in for the licence service, which can't be had here. It always refuses.
package com.melbetro.lovequoteswallpapers;

/** Tells whether the licence restricts the app's paid features. */
public final class LicenseChecker {

    private LicenseChecker() {
    }

    /** Returns <code>true</code>: the stand-in licence service refuses every licence. */
    public static boolean isRestricted() {
        return true;
    }
}
