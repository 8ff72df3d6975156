package com.rallerel.uptoloader;

import android.app.Activity;

public class SplashActivity {
    /**
     * Each screen calls this on opening; App's counter decides whether an interstitial shows.
     */
    public static void showImediateAds(Activity activity) {
        App.getInstance().showAds(activity);
    }
}
