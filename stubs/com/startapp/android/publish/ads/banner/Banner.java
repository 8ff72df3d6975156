/* Stand-in for the ad service, which cannot be had here: called members only, it shows no ad. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
    }
}
