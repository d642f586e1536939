/*
 * Checks when the rate prompt appears. The first main start records the time of the last check and
 * shows no dialog. Moving that stored time 61 seconds back makes a new CheckToGooglePlay show one
 * dialog, whose positive button opens the app's store page. A further check right after adds no
 * dialog.
 */
package evgeny.videovk;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import evgeny.videovk.Activity.MainActivity;
import evgeny.videovk.preferences.AppPreferences;
import evgeny.videovk.util.CheckToGooglePlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RatePromptTest extends AppTest {

    @Test
    public void asksOnceAMinuteAfterFirstStart() {
        MainActivity main = start(MainActivity.class);
        long first = AppPreferences.getLastTimeCheckToGoogle(app);
        // A value other than -1 shows that the first start stored a time.
        assertNotEquals(-1, first);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // Moving the time 61000 ms back puts the last check just over a minute ago; commit writes
        // it at once, so the next check reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("LAST_CHECK_TO_GOOGLE", first - 61000).commit();
        new CheckToGooglePlay(main);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=evgeny.videovk", store.getDataString());

        // Right after the prompt a further check shows nothing, so the count of shown dialogs
        // stays at one.
        new CheckToGooglePlay(main);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
