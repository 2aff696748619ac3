package com.melbetro.lovequoteswallpapers;

import android.app.Activity;

/** Base class of the app's screens. Sets up the layout, title and banner ad of a screen. */
public abstract class AndromoActivity extends Activity {

    /** Decides whether an interstitial ad is shown. */
    public static class InterstitialHelper {

        /** Returns whether an interstitial should be shown now.
         *
         * @param activity activity that would show the interstitial
         * @param frequency how often interstitials are shown; "none" for never
         * @return <code>true</code> if an interstitial should be shown
         */
        public boolean shouldShow(Activity activity, String frequency) {
            return !"none".equals(frequency);
        }
    }

    /** Sets the content layout and title, and loads the banner ad if ads are shown. */
    protected void setupLayout() {
        setContentLayout();
        setTitle(getActivityTitle());
        if (shouldShowAds()) {
            loadBannerAd();
        }
    }

    /** Loads the banner ad of this screen. */
    public void loadBannerAd() {
    }

    /** Returns whether an interstitial ad should be shown for this screen */
    protected abstract boolean shouldShowInterstitial();

    /** Returns whether this screen shows ads */
    protected abstract boolean shouldShowAds();

    /** Returns the class names of the app's activities */
    public abstract String[] getActivityClasses();

    /** Returns the screen name of this activity */
    protected abstract String getScreenName();

    /** Returns the title of this activity */
    protected abstract String getActivityTitle();

    /** Sets the content view of this activity */
    protected abstract void setContentLayout();
}
