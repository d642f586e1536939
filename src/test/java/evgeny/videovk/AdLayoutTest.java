/*
 * Tests, in Robolectric through AppTest, how the Pubnative medium layout renderer wraps native
 * ads. One path wraps a layout the caller builds, finds its views through a ViewIdHolder, then
 * styles and rearranges them from the ad view's setters. The other fills the library's bundled
 * layout from an ad model whose icon and banner load in the background. The last test checks that
 * binding a second ad replaces the content instead of adding to it.
 */
package evgeny.videovk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.pubnative.library.layouts.R;
import net.pubnative.library.layouts.ViewIdHolder;
import net.pubnative.mediation.layout.ui.PubnativeNetworkMediumLayoutView;
import net.pubnative.mediation.layout.ui.PubnativeViewRenderer;
import net.pubnative.mediation.request.model.PubnativeAdModel;

import org.junit.Test;

import static android.widget.RelativeLayout.*;
import static net.pubnative.mediation.layout.ui.PubnativeNetworkMediumLayoutView.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class AdLayoutTest extends AppTest {

    /**
     * Gives each view a fresh id before adding it, since ViewIdHolder and RelativeLayout rules
     * refer to views only by id.
     */
    private <V extends View> V add(ViewGroup parent, V view) {
        view.setId(View.generateViewId());
        parent.addView(view);
        return view;
    }

    /**
     * Reads one RelativeLayout rule of a view; getRule gives 0 when the verb is unset, TRUE for a
     * set boolean rule, or the anchor view's id for a relative one.
     */
    private static int rule(View view, int verb) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(verb);
    }

    @Test
    public void callersViewIsBoundStyledAndArranged() {
        // Three sections inside the root, which the banner-position check later reorders with
        // BELOW rules.
        RelativeLayout root = new RelativeLayout(app);
        RelativeLayout header = add(root, new RelativeLayout(app));
        RelativeLayout body = add(root, new RelativeLayout(app));
        RelativeLayout footer = add(root, new RelativeLayout(app));
        // The holder maps each role (icon, title, rating, banner, description, call to action) to
        // an id inside root; the header, body and footer sections themselves are not registered.
        ViewIdHolder ids = new ViewIdHolder();
        ImageView icon = add(header, new ImageView(app));
        TextView title = add(header, new TextView(app));
        ids.setIconViewId(icon.getId());
        ids.setHeaderViewId(title.getId());
        ids.setRatingViewId(add(header, new RatingBar(app)).getId());
        ids.setBannerViewId(add(body, new ImageView(app)).getId());
        TextView description = add(body, new TextView(app));
        ids.setDescriptionViewId(description.getId());
        Button cta = add(footer, new Button(app));
        ids.setCtaViewId(cta.getId());

        // The caller's root becomes the ad view's first child as the same object, so the setters
        // below must act on the caller's own views.
        PubnativeNetworkMediumLayoutView ad = PubnativeViewRenderer.renderWithView(app, root, ids);
        assertSame(root, ad.getChildAt(0));
        // Each setter has to reach the views found through the holder, which is why the asserts
        // read the original title, description, button and root.
        ad.setTitleColor(Color.RED);
        ad.setTitleSize(20);
        ad.setDescriptionColor(Color.BLUE);
        ad.setCtaColor(Color.GREEN);
        ad.setBgColor(Color.YELLOW);
        assertEquals(Color.RED, title.getCurrentTextColor());
        // setTitleSize takes sp, so 20 is turned into pixels through the display metrics, and the
        // expected value is converted the same way.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                app.getResources().getDisplayMetrics()), title.getTextSize(), 0.01);
        assertEquals(Color.BLUE, description.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) cta.getBackground()).getColor());
        assertEquals(Color.YELLOW, ((ColorDrawable) root.getBackground()).getColor());

        // Going right and then left checks that moving the icon back clears the right alignment
        // instead of leaving both rules set.
        ad.setIconPosition(IconPosition.RIGHT);
        ad.setIconPosition(IconPosition.LEFT);
        assertEquals(TRUE, rule(icon, ALIGN_PARENT_LEFT));
        assertEquals(0, rule(icon, ALIGN_PARENT_RIGHT));
        // The title is anchored to the icon's id, so it follows whichever side the icon takes.
        assertEquals(icon.getId(), rule(title, RIGHT_OF));
        ad.setIconPosition(IconPosition.RIGHT);
        assertEquals(TRUE, rule(icon, ALIGN_PARENT_RIGHT));
        assertEquals(0, rule(icon, ALIGN_PARENT_LEFT));

        // With the banner on top, the body that holds the banner moves to the parent's top, the
        // header goes below it and the footer below the header.
        ad.setBannerPosition(BannerPosition.TOP);
        assertEquals(TRUE, rule(body, ALIGN_PARENT_TOP));
        assertEquals(body.getId(), rule(header, BELOW));
        assertEquals(header.getId(), rule(footer, BELOW));
    }

    /**
     * A minimal ad model that overrides only the getters the renderer reads, with a title that
     * varies so each test can tell two ads apart.
     */
    private static PubnativeAdModel model(final String title) {
        return new PubnativeAdModel() {
            public String getTitle() { return title; }
            public String getDescription() { return "Play it now"; }
            public float getStarRating() { return 4.5f; }
            public String getCallToAction() { return "Install"; }
            public String getIconUrl() { return "https://api.vk.com/photos/icon.png"; }
            public String getBannerUrl() { return "https://api.vk.com/photos/banner.png"; }
        };
    }

    @Test
    public void nativeAdFillsBundledLayout() {
        // Confirms that the layout-module R and the mediation R resolve to the same ids, so the
        // lookups below with either one find the bundled views.
        assertEquals(R.layout.pubnative_layout_medium, net.pubnative.mediation.R.layout.pubnative_layout_medium);
        assertEquals(R.id.tv_title, net.pubnative.mediation.R.id.tv_title);
        PubnativeNetworkMediumLayoutView ad = PubnativeViewRenderer.renderWithNativeAd(app, model("Best game"));
        assertEquals("Best game", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Play it now", ((TextView) ad.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(4.5f, ((RatingBar) ad.findViewById(R.id.rb_rating)).getRating(), 0);
        assertEquals("Install", ((Button) ad.findViewById(R.id.btn_cta)).getText().toString());
        // The bundled layout comes with a white background when the caller sets none.
        assertEquals(Color.WHITE, ((ColorDrawable) ad.getBackground()).getColor());
        final ImageView icon = (ImageView) ad.findViewById(R.id.ic_icon);
        final ImageView banner = (ImageView) ad.findViewById(R.id.iv_banner);
        // Icon and banner load in the background, so the test idles the main looper until both
        // image views hold a drawable.
        waitUntil(() -> icon.getDrawable() != null && banner.getDrawable() != null);
    }

    @Test
    public void secondNativeAdReplacesFirstLayout() {
        PubnativeNetworkMediumLayoutView ad = PubnativeViewRenderer.renderWithNativeAd(app, model("Best game"));
        // Rebinding keeps the same ad view; a single child afterwards shows the new layout
        // replaced the first instead of being inflated beside it.
        ad.setNativeAd(model("Next game"));
        assertEquals(1, ad.getChildCount());
        assertEquals("Next game", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());
    }
}
