/*
 * Checks the purchase panel in its free and paid states. assertPanel compares the panel's packet
 * text and requires the buy button, help text and divider to share one visibility. The first test
 * taps buy, runs the main looper for three seconds and finds the state still free, then calls
 * getPaidContent on a PurchaseManager bound to a new layout to see the success toast and a paid
 * panel. The second test sets paid before the start and expects the buy parts hidden and ads off.
 */
package evgeny.videovk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import evgeny.videovk.Activity.MainActivity;
import evgeny.videovk.preferences.AppPreferences;
import evgeny.videovk.util.PurchaseManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PaidVersionTest extends AppTest {

    /**
     * buyParts is a View visibility constant, for example View.GONE when paid.
     */
    private static void assertPanel(View panel, int text, int buyParts) {
        assertEquals(panel.getContext().getString(text), ((TextView) panel.findViewById(R.id.packetTV)).getText().toString());
        for (int id : new int[]{R.id.buyBTN, R.id.helpTV, R.id.dividerLL}) {
            assertEquals(buyParts, panel.findViewById(id).getVisibility());
        }
    }

    @Test
    public void freePanelBuysThroughBillingAndTurnsPaidOnPurchase() {
        MainActivity main = start(MainActivity.class);
        View panel = main.findViewById(R.id.purchaseLL);
        assertPanel(panel, R.string.purchase_free_version, View.VISIBLE);
        panel.findViewById(R.id.buyBTN).performClick();
        // Three seconds of main-looper time run posted work, including the ad step posted two
        // seconds after the start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(AppPreferences.isPaidVersion(main));
        assertPanel(panel, R.string.purchase_free_version, View.VISIBLE);
        // the native ad posted 2 s after start: the stand-in loads none
        assertEquals(View.GONE, main.findViewById(R.id.native_ad_view_news_feed).getVisibility());

        // getPaidContent's effect is checked on the layout handed to this PurchaseManager, not on
        // the main screen's panel.
        LinearLayout other = new LinearLayout(main);
        new PurchaseManager(main, other).getPaidContent();
        assertEquals(main.getString(R.string.purchase_order_success), ShadowToast.getTextOfLatestToast());
        assertPanel(other, R.string.purchase_paid_version, View.GONE);
    }

    @Test
    public void paidStateHidesBuyPartsAndAds() {
        AppPreferences.setPaidVersion(app, true);
        MainActivity main = start(MainActivity.class);
        assertPanel(main.findViewById(R.id.purchaseLL), R.string.purchase_paid_version, View.GONE);
        // The paid state also turns the ad preference off.
        assertFalse(AppPreferences.isShowAd(main));
    }
}
