/*
 * Drives ChoseQualityActivity's download dialog against the replacement server. Robolectric's
 * StatFs shadow fakes the free space, the dialog fills each quality button with its size once
 * measured, and the DownloadManager shadow records what gets enqueued. The tests cover choosing a
 * folder, building the file name from the video title, and refusing a download that would not fit.
 */
package evgeny.videovk;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import evgeny.videovk.Activity.ChoseQualityActivity;
import evgeny.videovk.preferences.AppPreferences;

import static evgeny.videovk.VideoDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DownloadVideoTest extends AppTest {
    ChoseQualityActivity a;
    /**
     * Both are set by openDialog and then read by each test.
     */
    Dialog dialog;

    /** Opens the download dialog of Video 14 with "mb" MB free in the saved folder. */
    void openDialog(int mb) {
        openDialog("-2003", "1", "6e7f809102132435", "360 (42mb)", mb);
    }

    /** Opens the download dialog of a video; its 360 button reads "btn360" once measured. */
    void openDialog(String owner, String id, String key, String btn360, int mb) {
        a = VideoDetailsTest.open(this, owner, id, key);
        // The shadow counts space in 4096-byte blocks, so 256 blocks make 1 MB: 1000 MB is
        // registered as 256000 total, free and available blocks.
        ShadowStatFs.registerStats(AppPreferences.getDownloadPath(app), 256 * mb, 256 * mb, 256 * mb);
        a.findViewById(R.id.downloadBtn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Sizes arrive after the dialog opens, so the test waits until the 360 button shows its
        // measured label.
        waitUntil(() -> text(dialog.findViewById(R.id.btn360)).equals(btn360));
    }

    ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void downloadsChosenQualityToChosenFolder() {
        openDialog(1000);
        assertEquals("Доступно памяти: 1000 MB", text(dialog.findViewById(R.id.emptySizeTV)));
        // 720 is awaited on its own because its size can arrive after the 360 one.
        waitUntil(() -> text(dialog.findViewById(R.id.btn720)).equals("720 (140mb)"));
        assertEquals("480 (70mb)", text(dialog.findViewById(R.id.btn480)));

        File folder = new File(app.getFilesDir(), "films");
        folder.mkdirs();
        // The new folder gets its own 500 MB so the free-space line can be seen to follow the
        // selection.
        ShadowStatFs.registerStats(folder, 256 * 500, 256 * 500, 256 * 500);
        // Calls the folder chooser's callback directly, with no chooser shown; it saves the path
        // and refreshes the dialog's labels.
        a.onFolderSelection(null, folder);
        assertEquals(folder.getPath(), AppPreferences.getDownloadPath(app));
        assertEquals("Доступно памяти: 500 MB", text(dialog.findViewById(R.id.emptySizeTV)));
        assertEquals(folder.getPath(), text(dialog.findViewById(R.id.pathToFolderTV)));

        dialog.findViewById(R.id.btn480).performClick();
        // One click enqueues exactly one request: the server's 480 file, saved under the chosen
        // folder with the title's spaces turned into underscores.
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request r = downloads().getRequest(0);
        assertEquals(VideoDetailsTest.FILES + "480.mp4", shadowOf(r).getUri().toString());
        assertEquals(folder + "/Video_14:_Smartphone_review.mp4", shadowOf(r).getDestination().getPath());
    }

    @Test
    public void titleWithHashAndQuestionMarkIsWholeFileName() {
        // This title holds # and ?, and the expected path keeps both, so neither is read as a URI
        // fragment or query.
        openDialog("1003", "2", "9a8b7c6d5e4f3a2b", "360 (10mb)", 1000);
        dialog.findViewById(R.id.btn360).performClick();
        assertEquals(AppPreferences.getDownloadPath(app) + "/Video_19:_Best_#1_trick?.mp4",
                shadowOf(downloads().getRequest(0)).getDestination().getPath());
    }

    @Test
    public void tooLittleMemoryEnqueuesNothing() {
        // 40 MB free is less than the 42 MB the 360 button shows, so the click must only toast and
        // enqueue nothing.
        openDialog(40);
        dialog.findViewById(R.id.btn360).performClick();
        assertEquals(a.getString(R.string.u_dont_have_enoght_memory), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().getRequestCount());
    }
}
