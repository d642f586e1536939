/*
 * Registers Appodeal native-ad callbacks that bind the first loaded ad into the given app-wall
 * view and make that view visible. Failure, shown and click events are only logged. The method
 * does not request any ads itself.
 */
package evgeny.videovk.util;

import android.app.Activity;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;

import java.util.List;

public class AppodealUtil {
    /**
     * The anonymous callback captures nativeAdView, so that view is what gets filled whenever
     * Appodeal later reports a load. Any exception while registering is printed and swallowed.
     */
    public static void showNativeAd(final NativeAdViewAppWall nativeAdView, Activity activity) {
        try {
            Appodeal.setNativeCallbacks(new NativeCallbacks() {
                @Override
                public void onNativeLoaded(List<NativeAd> nativeAds) {
                    // On a null or empty list the view's visibility is left as it was. With three
                    // ads, only index 0 is displayed.
                    if (nativeAds != null && nativeAds.size() > 0) {
                        NativeAd nativeAd = nativeAds.get(0);
                        nativeAdView.setNativeAd(nativeAd);
                        nativeAdView.setVisibility(View.VISIBLE);
                    }
                    // A null list is logged as size 0, so the log line never throws.
                    L.d("Appodeal onNativeLoaded native Ads size = " + (nativeAds != null ? nativeAds.size() : 0));
                }

                @Override
                public void onNativeFailedToLoad() {
                    L.d("Appodeal onNativeFailedToLoad");
                }

                @Override
                public void onNativeShown(NativeAd nativeAd) {
                    L.d("Appodeal onNativeShown");
                }

                @Override
                public void onNativeClicked(NativeAd nativeAd) {
                    L.d("Appodeal onNativeClicked");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
