// Stand-in for Mobile Ads 19 (a service not rebuilt here): what a rewarded ad tells while it shows.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(AdError adError) {
    }

    public void onRewardedAdClosed() {
    }
}
