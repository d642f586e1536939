/*
 * Stand-in for the Appodeal ad SDK (not served by any registry): the members the app calls, and no
 * ad ever loads. A cache request answers the native callbacks with onNativeFailedToLoad, and show
 * shows nothing.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

public class Appodeal {
    /** Ad type bit of native ads. */
    public static final int NATIVE = 512;

    private static NativeCallbacks nativeCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void setAutoCacheNativeIcons(boolean autoCache) {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static UserSettings getUserSettings(Context context) {
        return new UserSettings();
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    /** No ad network is reachable: the request fails. */
    public static void cache(Activity activity, int adTypes) {
        if ((adTypes & NATIVE) != 0 && nativeCallbacks != null) {
            // Called before cache returns, not after a network attempt as in the SDK.
            nativeCallbacks.onNativeFailedToLoad();
        }
    }

    /** Nothing is loaded, so nothing is shown. */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
