/*
 * Asks the user once to rate the app on Google Play, at least 60000 ms after the first time this
 * class was constructed. The constructor does all the work. It first stores a start time through
 * AppPreferences if none exists and the prompt has not been shown. It then shows the dialog if
 * enough time has passed. The positive button opens the store page, and either button only shows a
 * thank-you toast.
 */
package evgeny.videovk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import evgeny.videovk.R;
import evgeny.videovk.preferences.AppPreferences;

public class CheckToGooglePlay {

    private Activity act;
    private final String SAVED_DATE = "save_date";
    SharedPreferences sPref;

    public CheckToGooglePlay(Activity act) {
        this.act = act;
        // This must run before checkLast3Day. If the order were reversed, a fresh install would
        // compare against the stored -1: -1 + 60000 = 59999 is below any current time, so the
        // dialog would appear at once.
        saveDateOnce();
        checkLast3Day();
    }

    private void checkLast3Day() {
        if (!AppPreferences.isCheckedToGoogle(act)) {
            L.d("lastTimeChecked = " + AppPreferences.getLastTimeCheckToGoogle(act) + " system = " + (System.currentTimeMillis() + 60000));
            // The gap is 60000 ms, one minute, despite the method name. For example, a start time
            // stored at 1000000 shows the prompt at the first construction where currentTimeMillis
            // is at least 1060000.
            if (System.currentTimeMillis() >= AppPreferences.getLastTimeCheckToGoogle(act) + 60000) {
                new MaterialDialog.Builder(act)
                        .title(R.string.check_to_google_play_title)
                        .content(R.string.check_to_google_play_desc)
                        .positiveText(R.string.check_to_google_play_ok)
                        .negativeText(R.string.check_to_google_play_bad)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=evgeny.videovk"));
                                act.startActivity(intent);
                                Toast.makeText(act, R.string.check_to_google_play_ok_thanks, Toast.LENGTH_LONG).show();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Toast.makeText(act, R.string.check_to_google_play_bad_thanks, Toast.LENGTH_LONG).show();
                            }
                        })
                        .show();
                // The prompt is marked done as soon as the dialog is shown, not on a button press.
                // So it appears at most once, even if dismissed without a choice.
                AppPreferences.setCheckedToGoogle(act);
            }
        }

    }

    private void saveDateOnce() {
        // The start time is written only while the stored value is exactly -1, so later
        // constructions keep the first timestamp.
        if (!AppPreferences.isCheckedToGoogle(act) && AppPreferences.getLastTimeCheckToGoogle(act) == -1) {
            L.d("lastTimeChecked = " + "");
            AppPreferences.setLastTimeCheckToGoogle(act);
        }
    }
}
