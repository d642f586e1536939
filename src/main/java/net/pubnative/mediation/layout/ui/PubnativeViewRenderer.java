/*
 * Static factories that build a PubnativeNetworkMediumLayoutView, either around a caller's view
 * with its ID mapping or from an ad model drawn in the bundled layout.
 */
package net.pubnative.mediation.layout.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import net.pubnative.library.layouts.ViewIdHolder;
import net.pubnative.mediation.request.model.PubnativeAdModel;

public class PubnativeViewRenderer {
    
	private static final String TAG = PubnativeViewRenderer.class.getSimpleName();
    
    public static PubnativeNetworkMediumLayoutView renderWithView(Context context, View view, ViewIdHolder viewIdHolder){
    	Log.v(TAG, "renderWithView");
    	PubnativeNetworkMediumLayoutView container = new PubnativeNetworkMediumLayoutView(context);
    	// The holder is set first because setAdView looks up children only when a holder is
    	// present.
    	container.setViewIdHolder(viewIdHolder);
    	container.setAdView(view);
    	return container;
    }
    
    public static PubnativeNetworkMediumLayoutView renderWithNativeAd(Context context, PubnativeAdModel nativeAd){
    	Log.v(TAG, "renderWithNativeAd");
    	PubnativeNetworkMediumLayoutView container = new PubnativeNetworkMediumLayoutView(context);
    	container.setNativeAd(nativeAd);
    	// Runs after setNativeAd because mRootView is set only there, so the white fill goes on
    	// the container.
    	container.setBgColor(Color.WHITE);
    	return container;
    }

}
