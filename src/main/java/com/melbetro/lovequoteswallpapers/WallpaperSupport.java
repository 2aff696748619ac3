package com.melbetro.lovequoteswallpapers;

import android.app.Activity;
import android.content.Intent;

/** The app's wallpaper settings. */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /** Returns whether photos are attached for another app to set, rather than set directly */
    public static boolean isAttachPreferred() {
        return false;
    }

    /** Returns whether a fallback screen is shown when no app takes an attached photo */
    public static boolean hasFallback() {
        return false;
    }

    /** Opens the system's wallpaper picker.
     *
     * @param activity activity to start the picker from
     */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
