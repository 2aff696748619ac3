package com.melbetro.lovequoteswallpapers;

import android.content.Context;

/** Resolves the theme of the app's screens. */
public final class ThemeResolver {

    private ThemeResolver() {
    }

    /** Returns the theme that the manifest gives the app.
     *
     * @param context context of the app
     * @return theme resource id
     */
    public static int resolveTheme(Context context) {
        return context.getApplicationInfo().theme;
    }
}
