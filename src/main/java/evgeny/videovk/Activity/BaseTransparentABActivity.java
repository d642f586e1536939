/*
 * Lays a gradient strip with a back arrow over a subclass's content in place of a regular action
 * bar, and lets subclasses add a likes icon and an add icon at its right edge. onResume builds the
 * strip once, using backIcon being null as the guard. The icon helpers attach to that strip, so
 * they must run only after onResume has created it. Each icon is padded against the theme's
 * actionBarSize so its image sits vertically centered in a strip of that height.
 */
package evgeny.videovk.Activity;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import evgeny.videovk.R;

public abstract class BaseTransparentABActivity extends BaseActivity {
    /**
     * Height of the theme's action bar in pixels; each builder method reads it again from the
     * theme.
     */
    protected int mActionBarSize;
    /**
     * SDK level, read once when the activity object is created.
     */
    int sdk = Build.VERSION.SDK_INT;
    protected RelativeLayout actionBarBackground;
    protected ImageView backIcon;
    protected ImageView likesIcon;
    protected ImageView addIcon;
    public static final String PHOTO_ARRAY = "photo_array";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
        // backIcon doubles as the built flag, so returning to the screen does not stack a second
        // strip.
        if(backIcon==null) {
            TypedArray actionbarSizeTypedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.actionBarSize
            });
            float h = actionbarSizeTypedArray.getDimension(0, 0);
            actionbarSizeTypedArray.recycle();
            mActionBarSize = (int) h;

            backIcon = new ImageView(getApplicationContext());
            backIcon.setImageResource(R.mipmap.ic_arrow_back_white_24dp);
            ViewTreeObserver vto = backIcon.getViewTreeObserver();
            // Padding is set just before the first draw, once the icon has been measured, and the
            // listener removes itself so it runs only once. Example: a 168 px bar and a 72 px icon
            // give 48 px above and below.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    backIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                    int verticalPadding = Math.round((mActionBarSize - backIcon.getMeasuredHeight()) / 2);
                    backIcon.setPadding(40, verticalPadding, 64, verticalPadding);
                    return true;
                }
            });

            actionBarBackground = new RelativeLayout(this);
            actionBarBackground.addView(backIcon);
            actionBarBackground.setBackgroundResource(R.drawable.ab_gradient);
            // From KitKat on, the strip gets 40 px of top padding and a negative bottom padding;
            // this is posted, so it is applied after onResume rather than during it.
            actionBarBackground.post(new Runnable() {
                @Override
                public void run() {
                    if (sdk >= Build.VERSION_CODES.KITKAT) {
                        actionBarBackground.setPadding(0, 40, 0, -50);
                    }
                }
            });

            // Added on top of the layout the subclass has already set, so setContentView must have
            // run earlier, in onCreate.
            addContentView(actionBarBackground, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActionBarSize));

            backIcon.requestLayout();
            // Back goes through onClosedActivity so subclasses can change what closing does; the
            // default just finishes.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClosedActivity();
                }
            });
        }
    }

    /**
     * Adds a heart icon at the right end of the strip the first time it is called. Later calls do
     * nothing, and their listener is ignored. actionBarBackground must already exist, so call this
     * after onResume.
     */
    protected void enableLikesIcon(View.OnClickListener listener) {
        if (likesIcon == null) {
            TypedArray actionbarSizeTypedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.actionBarSize
            });
            float h = actionbarSizeTypedArray.getDimension(0, 0);
            actionbarSizeTypedArray.recycle();
            mActionBarSize = (int) h;
            likesIcon = new ImageView(getApplicationContext());
            likesIcon.setImageResource(R.mipmap.ic_favorite_border_white_24dp);
            // Deferred because the new view has not been measured yet, so its measured height
            // would read as zero now.
            likesIcon.post(new Runnable() {
                @Override
                public void run() {
                    int verticalPadding = Math.round((mActionBarSize - likesIcon.getMeasuredHeight()) / 2);
                    likesIcon.setPadding(40, verticalPadding, 64, verticalPadding);
                }
            });
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            likesIcon.setLayoutParams(rlp);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            actionBarBackground.addView(likesIcon);
            likesIcon.requestLayout();
            likesIcon.setOnClickListener(listener);
        }
    }

    /**
     * Works like the likes icon, but with 170 instead of 64 as the right padding. Both icons align
     * to the parent's right edge, so the wider padding keeps this image to the left of the heart.
     */
    protected void enableAddIcon(View.OnClickListener listener) {
        if (addIcon == null) {
            TypedArray actionbarSizeTypedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.actionBarSize
            });
            float h = actionbarSizeTypedArray.getDimension(0, 0);
            actionbarSizeTypedArray.recycle();
            mActionBarSize = (int) h;
            addIcon = new ImageView(getApplicationContext());
            addIcon.setImageResource(R.mipmap.ic_add_circle_outline_white_24dp);
            addIcon.post(new Runnable() {
                @Override
                public void run() {
                    int verticalPadding = Math.round((mActionBarSize - addIcon.getMeasuredHeight()) / 2);
                    addIcon.setPadding(40, verticalPadding, 170, verticalPadding);
                }
            });
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            addIcon.setLayoutParams(rlp);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            actionBarBackground.addView(addIcon);
            addIcon.requestLayout();
            addIcon.setOnClickListener(listener);
        }
    }

    /**
     * Hook for the back arrow; overriding it replaces the plain finish.
     */
    protected void onClosedActivity() {
        finish();
    }
}
