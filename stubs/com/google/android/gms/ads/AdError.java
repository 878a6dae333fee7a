// Stand-in for Mobile Ads 19 (a service not rebuilt here): an ad that failed to show.
package com.google.android.gms.ads;

public class AdError {
}
