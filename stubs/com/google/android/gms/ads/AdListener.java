/* Stand-in for the ad service, which cannot be had here: called members only, it shows no ad. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
