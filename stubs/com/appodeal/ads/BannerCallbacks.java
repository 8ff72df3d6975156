/* Stand-in for the ad service, which cannot be had here: called members only, it shows no ad. */
package com.appodeal.ads;

public interface BannerCallbacks {
    void onBannerLoaded(int height, boolean isPrecache);

    void onBannerFailedToLoad();

    void onBannerShown();

    void onBannerClicked();
}
