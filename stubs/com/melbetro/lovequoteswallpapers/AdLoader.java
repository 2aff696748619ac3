// Stand-in for the ad network, which can't be had here. It serves no ads.
package com.melbetro.lovequoteswallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

/** Loads banner ads into a screen's ad layout. */
public final class AdLoader {

    private AdLoader() {
    }

    /** Loads a banner ad into <code>adLayout</code>; the stand-in serves none.
     *
     * @param activity screen that shows the ad
     * @param adLayout layout to hold the ad
     */
    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
