/* Stand-in for the Appodeal ad SDK's native ad (see Appodeal): none is ever made here. */
package com.appodeal.ads;

public interface NativeAd {
}
