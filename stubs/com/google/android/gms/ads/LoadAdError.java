// Stand-in for Mobile Ads 19 (a service not rebuilt here): an ad that failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
