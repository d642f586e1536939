/*
 * Replacement for PubNative's ad model (not served by any registry): the ad's fields that the layout
 * view shows. Ad networks' adapters extend it; callers hand it in.
 */
package net.pubnative.mediation.request.model;

public abstract class PubnativeAdModel {

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract float getStarRating();

    public abstract String getCallToAction();

    public abstract String getIconUrl();

    public abstract String getBannerUrl();
}
