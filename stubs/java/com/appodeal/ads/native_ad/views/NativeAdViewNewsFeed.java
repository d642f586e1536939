/* Stand-in for the Appodeal ad SDK's news-feed native ad view (see Appodeal): a plain view. */
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.appodeal.ads.NativeAd;

public class NativeAdViewNewsFeed extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdViewNewsFeed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only kept here. The SDK's view lays the ad out.
        this.nativeAd = nativeAd;
    }
}
