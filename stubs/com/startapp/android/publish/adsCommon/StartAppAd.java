/* Stand-in for the ad service, which cannot be had here: called members only, it shows no ad. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
