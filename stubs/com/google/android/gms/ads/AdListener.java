// Stand-in for Mobile Ads 19 (a service not rebuilt here): what an interstitial tells.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
