/*
 * Checks the downloads screen against a temporary folder set as the download path. Only the video
 * file appears in the grid, and the header text ends with the folder path. Tapping a cell opens a
 * dialog whose two buttons start either the built-in player with the file path or a system view
 * intent for the file. A second test starts with no path stored and expects the default video
 * folder and the empty view in place of the grid.
 */
package evgeny.videovk;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import evgeny.videovk.Activity.DownloadActivity;
import evgeny.videovk.Activity.VideoPlayerActivity;
import evgeny.videovk.preferences.AppPreferences;
import evgeny.videovk.util.FileManager;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void videoFileOffersBothPlayers() throws Exception {
        String video = folder.newFile("clip.mp4").getPath();
        // The text file sits next to the video, so the count of 1 below shows that non-video files
        // are left out of the grid.
        folder.newFile("notes.txt");
        AppPreferences.setDownloadPath(app, folder.getRoot().getPath());
        DownloadActivity screen = start(DownloadActivity.class);
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) screen.findViewById(R.id.downloadGV);
        // The unwrapped adapter is read, so the count and position 0 cover only file items and not
        // any header or footer views of the grid.
        ListAdapter adapter = grid.getOriginalAdapter();
        assertEquals(1, adapter.getCount());
        assertTrue(((TextView) screen.findViewById(R.id.textTV)).getText().toString()
                .endsWith(folder.getRoot().getPath()));
        View cell = adapter.getView(0, null, grid);
        assertEquals("clip.mp4", ((TextView) cell.findViewById(R.id.nameTV)).getText().toString());

        cell.performClick();
        dialogButton(R.id.myPlayerBtn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The built-in player receives the plain file path as a string extra, not a Uri.
        assertEquals(video, next.getStringExtra("URI"));

        // A fresh tap is needed to get a dialog for the second player; dialogButton then reads
        // from that newest dialog.
        cell.performClick();
        dialogButton(R.id.nativePlayerBtn).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("video/*", next.getType());
        // The data is the bare path parsed as a Uri, so it carries no scheme.
        assertEquals(Uri.parse(video), next.getData());
    }

    @Test
    public void emptyDefaultFolderShowsEmptyView() {
        DownloadActivity screen = start(DownloadActivity.class);
        // With no path stored before start, the download path preference comes out equal to
        // FileManager's video folder.
        assertEquals(FileManager.getVideoFolderPath(), AppPreferences.getDownloadPath(app));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyRel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.downloadGV).getVisibility());
    }

    /**
     * Reads a view from the latest dialog's window and fails first if that dialog is not showing,
     * so no button of a closed dialog is clicked.
     */
    private View dialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView().findViewById(id);
    }
}
