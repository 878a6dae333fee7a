// Stand-in for Mobile Ads 19 (a service not rebuilt here): the state of the ad adapters.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
