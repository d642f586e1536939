/*
 * Mutable holder for six int view ids (header, description, icon, banner, call-to-action and
 * rating), each with a plain getter and setter. Nothing is validated or linked between fields, so
 * any int is accepted.
 */
package net.pubnative.library.layouts;

public class ViewIdHolder {
	/**
	 * Every field starts at 0, the Java default for int, until its setter runs. A getter called
	 * before that returns 0. Repeated setter calls simply overwrite, so the last value wins.
	 */
	private  int mHeaderViewId;
	private  int mDescriptionViewId;
	private int mIconViewId;
	private int mBannerViewId;
	private int mCtaViewId;
	private int mRatingViewId;
	
	public int getHeaderViewId() {
		return mHeaderViewId;
	}
	public void setHeaderViewId(int headerViewId) {
		this.mHeaderViewId = headerViewId;
	}
	public int getDescriptionViewId() {
		return mDescriptionViewId;
	}
	public void setDescriptionViewId(int descriptionViewId) {
		this.mDescriptionViewId = descriptionViewId;
	}
	public int getIconViewId() {
		return mIconViewId;
	}
	public void setIconViewId(int iconViewId) {
		this.mIconViewId = iconViewId;
	}
	public int getBannerViewId() {
		return mBannerViewId;
	}
	public void setBannerViewId(int bannerViewId) {
		this.mBannerViewId = bannerViewId;
	}
	public int getCtaViewId() {
		return mCtaViewId;
	}
	public void setCtaViewId(int ctaViewId) {
		this.mCtaViewId = ctaViewId;
	}
	public int getRatingViewId() {
		return mRatingViewId;
	}
	public void setRatingViewId(int ratingViewId) {
		this.mRatingViewId = ratingViewId;
	}
	
}
