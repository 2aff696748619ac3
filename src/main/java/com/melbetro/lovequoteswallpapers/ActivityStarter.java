package com.melbetro.lovequoteswallpapers;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
public final class ActivityStarter {

    private ActivityStarter() {
    }

    /** Starts <code>intent</code> from <code>activity</code>.
     *
     * @param activity activity to start from
     * @param intent intent to start
     */
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
