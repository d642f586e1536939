/*
 * Checks ChoseQualityActivity for several videos chosen by owner, item and key. open builds the
 * start intent, starts the screen and waits until its content view is visible; review opens one
 * fixed video. pick taps a button, requires the 1080 choice to be hidden in the quality dialog,
 * taps a quality and returns the started intent. The tests cover the shown details and duration
 * format, likes and adds, playback in the built-in or another player, and an external video that
 * opens a page instead of a player.
 */
package evgeny.videovk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evgeny.videovk.Activity.ChoseQualityActivity;
import evgeny.videovk.Activity.VideoPlayerActivity;
import evgeny.videovk.Activity.webviewActivity.VideoShowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VideoDetailsTest extends AppTest {
    /**
     * Prefix of the video file links; a quality and ".mp4" are appended, so 360 gives the link
     * that PlayerTest plays.
     */
    static final String FILES = "https://api.vk.com/files/-2003_1_";

    /**
     * Static and given an AppTest, so other test classes can open the screen through their own
     * instance.
     */
    static ChoseQualityActivity open(AppTest t, String owner, String id, String key) {
        Intent intent = new Intent(t.app, ChoseQualityActivity.class)
                .putExtra(ChoseQualityActivity.OWNER_ID, owner)
                .putExtra(ChoseQualityActivity.ITEM_ID, id)
                .putExtra(ChoseQualityActivity.ACCESS_TOKEN, key);
        ChoseQualityActivity a = t.start(ChoseQualityActivity.class, intent);
        // contentSV turning visible marks the end of loading, and assertions run only after it.
        t.waitUntil(() -> a.findViewById(R.id.contentSV).getVisibility() == View.VISIBLE);
        return a;
    }

    ChoseQualityActivity review() {
        return open(this, "-2003", "1", "6e7f809102132435");
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps a button of the quality dialog that "button" opens; returns the started intent. */
    static Intent pick(ChoseQualityActivity a, int button, int quality) {
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Every video picked here has no 1080 link, so that button is hidden in each dialog.
        assertEquals(View.GONE, d.findViewById(R.id.btn1080).getVisibility());
        d.findViewById(quality).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsDetailsOfVideo() {
        ChoseQualityActivity a = review();
        assertEquals("Video 14: Smartphone review", text(a.findViewById(R.id.titleToolbarTV)));
        assertEquals("Camera, battery and screen tested.", text(a.findViewById(R.id.descriptionTV)));
        assertEquals("1800", text(a.findViewById(R.id.likesCountTV)));
        assertEquals("31000", text(a.findViewById(R.id.viewsCountTV)));
        // Under an hour the duration is minutes and seconds only, unlike the 01:23:45 form tested
        // below.
        assertEquals("14:05", text(a.findViewById(R.id.durationTV)));
        ImageView preview = (ImageView) a.findViewById(R.id.pictureIV);
        // The preview loads in the background, so the drawable's class name is polled until it is
        // a PicassoDrawable.
        waitUntil(() -> preview.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void hourLongVideoShowsHours() {
        ChoseQualityActivity a = open(this, "-2002", "1", "4c5d6e7f80910213");
        assertEquals("01:23:45", text(a.findViewById(R.id.durationTV)));
    }

    @Test
    public void likeIsSentAndShownOnResume() {
        ImageView like = (ImageView) open(this, "1004", "2", "e5f6a7b8c9d0e1f2").findViewById(R.id.likeIconIV);
        like.performClick();
        waitUntil(() -> like.getColorFilter() != null);
        // Opening the same video again shows the like as a color filter once its data has loaded.
        ImageView again = (ImageView) open(this, "1004", "2", "e5f6a7b8c9d0e1f2").findViewById(R.id.likeIconIV);
        waitUntil(() -> again.getColorFilter() != null);
    }

    @Test
    public void addsVideoOrSaysAlreadyAdded() {
        ChoseQualityActivity a = review();
        a.findViewById(R.id.getVideoBtn).performClick();
        // After a successful add, the button text changes to the added label.
        waitUntil(() -> text(a.findViewById(R.id.getVideoBtn)).equals(a.getString(R.string.added_video)));
        // This other video is one already added, so its button gives the already-added toast
        // instead.
        open(this, "1001", "1", "c4d8e1f2a3b49d07").findViewById(R.id.getVideoBtn).performClick();
        waitUntil(() -> a.getString(R.string.video_already_added).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void previewPlaysChosenQualityInBuiltInPlayer() {
        // Tapping the preview and picking 360 sends the 360 link to VideoPlayerActivity.
        Intent next = pick(review(), R.id.pictureIV, R.id.btn360);
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FILES + "360.mp4", next.getStringExtra(VideoPlayerActivity.URI));
    }

    @Test
    public void anotherPlayerGetsChosenQuality() {
        Intent next = pick(review(), R.id.anotherPlayerBtn, R.id.btn720);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("video/*", next.getType());
        assertEquals(FILES + "720.mp4", next.getDataString());
    }

    @Test
    public void externalVideoOpensPlayerPage() {
        ChoseQualityActivity a = open(this, "-2001", "2", "3b4c5d6e7f809102");
        // An external video hides the other-player and download buttons and shows the
        // not-downloadable note.
        assertEquals(View.GONE, a.findViewById(R.id.anotherPlayerBtn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.downloadBtn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.notDownloadTV).getVisibility());
        a.findViewById(R.id.pictureIV).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), next.getComponent().getClassName());
        // The player page link reaches VideoShowActivity in the "id" extra.
        assertEquals("https://www.youtube.com/embed/Oc3anD0c2x1", next.getStringExtra("id"));
    }
}
