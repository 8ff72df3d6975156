/* Stand-in for the ad service, which cannot be had here: called members only, it shows no ad. */
package com.appodeal.ads;

import android.app.Activity;

import com.appodeal.ads.utils.Log;

public class Appodeal {
    public static final int BANNER_VIEW = 64;

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void setLogLevel(Log.LogLevel level) {
    }

    public static void setTesting(boolean testing) {
    }

    public static void setBannerViewId(int viewId) {
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void onResume(Activity activity, int adTypes) {
    }
}
