// Stand-in for Mobile Ads 19 (a service not rebuilt here): the reward that a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
