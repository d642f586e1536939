/*
 * Shows a native ad inside a FrameLayout in one of two ways: it wraps a caller's view and finds
 * that view's children through a ViewIdHolder, or it inflates a bundled medium layout and fills it
 * from an ad model. Both paths store the same child references (title, description, rating, icon,
 * banner, call-to-action) and a root view. The styling setters then work on those references and
 * do nothing when a child they need is null. For the wrapping path, setViewIdHolder must be called
 * before setAdView. Icon and banner bitmaps arrive later, through download callbacks.
 */
package net.pubnative.mediation.layout.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.pubnative.library.layouts.ViewIdHolder;
import net.pubnative.library.utils.ImageDownloader;
import net.pubnative.mediation.R;
import net.pubnative.mediation.request.model.PubnativeAdModel;

public class PubnativeNetworkMediumLayoutView extends FrameLayout {

    private static final String TAG = PubnativeNetworkMediumLayoutView.class.getSimpleName();

    /**
     * In setIconPosition, RIGHT is the only value that is tested; any other value, null included,
     * gets the LEFT layout.
     */
    public enum IconPosition {

        LEFT,
        RIGHT
    }

    public enum BannerPosition {

        TOP,
        BOTTOM
    }

    /**
     * Used only by setAdView; while it is null, an added view gets no child lookup.
     */
    private ViewIdHolder mViewIdHolder;

    /**
     * Kept for prepareView, which builds its LayoutInflater from it.
     */
    private Context        mContext;

    private TextView  mTitle;
    private TextView  mDescription;
    private RatingBar mRating;
    private ImageView mIcon;
    private ImageView mBanner;
    private Button    mCallToAction;

    /**
     * Target of setBgColor; set by setAdView to the caller's view, or by prepareView to this
     * container.
     */
    private View mRootView;

    private PubnativeAdModel mNativeAd;

    public PubnativeNetworkMediumLayoutView(Context context) {
        super(context);
        mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public PubnativeNetworkMediumLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public PubnativeNetworkMediumLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setViewIdHolder(ViewIdHolder viewIdHolder) {
        Log.v(TAG, "setViewIdHolder");
        mViewIdHolder = viewIdHolder;
    }

    /**
     * Adds the view next to any existing children. Child references are replaced only when a
     * holder is set; otherwise the earlier references stay in place.
     */
    public void setAdView(View view) {
        Log.v(TAG, "setAdView");
        this.addView(view);
        mRootView = view;
        if (mViewIdHolder != null) {
            mTitle = (TextView) view.findViewById(mViewIdHolder.getHeaderViewId());
            mDescription = (TextView) view.findViewById(mViewIdHolder
                    .getDescriptionViewId());
            mRating = (RatingBar) view.findViewById(mViewIdHolder.getRatingViewId());
            mIcon = (ImageView) view.findViewById(mViewIdHolder.getIconViewId());
            mBanner = (ImageView) view.findViewById(mViewIdHolder.getBannerViewId());
            mCallToAction = (Button) view.findViewById(mViewIdHolder.getCtaViewId());
        }
    }

    /**
     * The model must be non-null, since prepareView reads its fields without checks. Each call
     * inflates a fresh layout into this container in place of its earlier children.
     */
    public void setNativeAd(PubnativeAdModel nativeAd) {
        Log.v(TAG, "setNativeAd");
        mNativeAd = nativeAd;
        prepareView();
    }

    /**
     * The size is in scaled pixels, so 14 renders as 14sp and follows the user's font-scale
     * setting.
     */
    public void setTitleSize(float size) {
        Log.v(TAG, "setTitleSize");
        if (mTitle != null) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setTitleColor(int color) {
        Log.v(TAG, "setTitleColor");
        if (mTitle != null) {
            mTitle.setTextColor(color);
        }
    }

    public void setDescriptionSize(float size) {
        Log.v(TAG, "setDescriptionSize");
        if (mDescription != null) {
            mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setDescriptionColor(int color) {
        Log.v(TAG, "setDescriptionColor");
        if (mDescription != null) {
            mDescription.setTextColor(color);
        }
    }

    /**
     * Casts the LayoutParams of the icon, title and rating to RelativeLayout params, so the three
     * must sit directly in a RelativeLayout. Calling addRule with 0 clears that rule, which keeps
     * the two layouts from mixing. With RIGHT, the icon pins right and the title and rating drop
     * RIGHT_OF and pin left. Only the LEFT branch sets rating BELOW title; RIGHT keeps whatever
     * BELOW rule the rating already had.
     */
    public void setIconPosition(IconPosition position) {
        Log.v(TAG, "setIconPosition");
        if (mIcon != null && mTitle != null && mRating != null) {
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) mIcon.getLayoutParams();
            RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
            RelativeLayout.LayoutParams ratingParams = (RelativeLayout.LayoutParams) mRating.getLayoutParams();
            if (position == IconPosition.RIGHT) {
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                headerParams.addRule(RelativeLayout.RIGHT_OF, 0);
                headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ratingParams.addRule(RelativeLayout.RIGHT_OF, 0);
                ratingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                headerParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
                ratingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                ratingParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
                ratingParams.addRule(RelativeLayout.BELOW, mTitle.getId());
            }
            // Setting the edited params back asks for a new layout pass, so the rule changes take
            // effect.
            mIcon.setLayoutParams(iconParams);
            mTitle.setLayoutParams(headerParams);
            mRating.setLayoutParams(ratingParams);
        }
    }

    /**
     * Treats the parents of the icon, banner and call-to-action as header, body and footer
     * RelativeLayouts, which in turn sit in a RelativeLayout. TOP stacks them body, header,
     * footer. Any other value stacks header, body (centered), footer. Each branch clears the rules
     * set by the other.
     */
    public void setBannerPosition(BannerPosition bannerPosition) {
        Log.v(TAG, "setBannerPosition");
        if (mIcon != null && mBanner != null && mCallToAction != null) {
            RelativeLayout headerContainer = (RelativeLayout) mIcon.getParent();
            RelativeLayout bodyContainer = (RelativeLayout) mBanner.getParent();
            RelativeLayout footerContainer = (RelativeLayout) mCallToAction.getParent();
            RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
            RelativeLayout.LayoutParams bodyLayoutParams = (RelativeLayout.LayoutParams) bodyContainer.getLayoutParams();
            RelativeLayout.LayoutParams footerLayoutParams = (RelativeLayout.LayoutParams) footerContainer.getLayoutParams();

            if (bannerPosition == BannerPosition.TOP) {
                headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                headerLayoutParams.addRule(RelativeLayout.BELOW, bodyContainer.getId());
                bodyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                bodyLayoutParams.addRule(RelativeLayout.BELOW, 0);
                bodyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                footerLayoutParams.addRule(RelativeLayout.BELOW, headerContainer.getId());
            } else {
                headerLayoutParams.addRule(RelativeLayout.BELOW, 0);
                headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bodyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                bodyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                bodyLayoutParams.addRule(RelativeLayout.BELOW, headerContainer.getId());
                footerLayoutParams.addRule(RelativeLayout.BELOW, bodyContainer.getId());
            }

            bodyContainer.setLayoutParams(bodyLayoutParams);
            headerContainer.setLayoutParams(headerLayoutParams);
            footerContainer.setLayoutParams(footerLayoutParams);
        }
    }

    public void setCtaColor(int color) {
        Log.v(TAG, "setCtaColor");

        if (mCallToAction != null) {
            mCallToAction.setBackgroundColor(color);
        }
    }

    /**
     * Colors mRootView. After prepareView that is this container itself, not an inner layout.
     */
    public void setBgColor (int color) {
        if (mRootView != null) {
            mRootView.setBackgroundColor(color);
        }
    }

    /**
     * Reads mNativeAd, so it must run after the field is set. Removing the children first keeps
     * earlier layouts from piling up.
     */
    private void prepareView() {
        Log.v(TAG, "prepareView");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        removeAllViews();
        // With attachToRoot true, inflate returns this container, so mRootView is the container,
        // and the lookups below search its newly inflated children.
        mRootView = inflater.inflate(R.layout.pubnative_layout_medium, this, true);
        // Uses the bundled layout's fixed IDs and ignores mViewIdHolder.
        mTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        mDescription = (TextView) mRootView.findViewById(R.id.tv_description);
        mRating = (RatingBar) mRootView.findViewById(R.id.rb_rating);
        mIcon = (ImageView) mRootView.findViewById(R.id.ic_icon);
        mBanner = (ImageView) mRootView.findViewById(R.id.iv_banner);
        mCallToAction = (Button) mRootView.findViewById(R.id.btn_cta);
        mTitle.setText(mNativeAd.getTitle());
        mDescription.setText(mNativeAd.getDescription());
        mRating.setRating(mNativeAd.getStarRating());
        mCallToAction.setText(mNativeAd.getCallToAction());
        // The listeners read the mIcon and mBanner fields when they run, so if setNativeAd is
        // called again before a download finishes, the bitmap lands in the newer layout. When a
        // download fails, the image view stays empty.
        new ImageDownloader().load(mNativeAd.getIconUrl(), new ImageDownloader.Listener() {

            @Override
            public void onImageLoad(String imageUrl, Bitmap bitmap) {
                mIcon.setImageBitmap(bitmap);
            }

            @Override
            public void onImageFailed(String imageUrl, Exception exception) {
                // Nothing to do
            }
        });
        new ImageDownloader().load(mNativeAd.getBannerUrl(), new ImageDownloader.Listener() {

            @Override
            public void onImageLoad(String imageUrl, Bitmap bitmap) {
                mBanner.setImageBitmap(bitmap);
            }

            @Override
            public void onImageFailed(String imageUrl, Exception exception) {
                // Nothing to do
            }
        });
    }
}
