/*
 * Checks the interstitial gate in AppPreferences. A second isShowAd right after the first is
 * refused, the video and download screens consult the gate when they open, which records
 * LAST_SHOW_AD, and with the paid version neither screen consults it.
 */
package evgeny.videovk;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import org.junit.Test;

import evgeny.videovk.Activity.ChoseQualityActivity;
import evgeny.videovk.Activity.DownloadActivity;
import evgeny.videovk.preferences.AppPreferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTest {

    @Test
    public void oneInterstitialPer16Seconds() {
        // The first call is granted and the immediate next one, with no time passing, is refused.
        assertTrue(AppPreferences.isShowAd(app));
        assertFalse(AppPreferences.isShowAd(app));
    }

    @Test
    public void screensAskBeforeShowingAnInterstitial() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Intent video = new Intent(app, ChoseQualityActivity.class).putExtra("OWNER_ID", "-2003")
                .putExtra("ITEM_ID", "1").putExtra("ACCESS_TOKEN", "6eeec645897efdc0");
        start(ChoseQualityActivity.class, video);
        // The stored LAST_SHOW_AD key is the trace left by a screen that asked; removing it before
        // the next screen keeps each check separate.
        assertTrue(prefs.contains("LAST_SHOW_AD"));
        prefs.edit().remove("LAST_SHOW_AD").commit();
        start(DownloadActivity.class);
        assertTrue(prefs.contains("LAST_SHOW_AD"));

        prefs.edit().remove("LAST_SHOW_AD").commit();
        // With the paid flag set, neither screen asks, so the key stays absent after both open.
        AppPreferences.setPaidVersion(app, true);
        start(ChoseQualityActivity.class, video);
        start(DownloadActivity.class);
        assertFalse(prefs.contains("LAST_SHOW_AD"));
    }
}
