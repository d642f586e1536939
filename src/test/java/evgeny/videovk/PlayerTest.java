/*
 * Plays a video in VideoPlayerActivity and checks the wake lock, the overlay bar and back. The
 * media info registered for the link lets the player take it as its source. The activity then
 * holds a wake lock, and the last child of the content view is a bar whose first child is the back
 * control. Two touches hide and then show both, back finishes the activity, and destroy releases
 * the wake lock.
 */
package evgeny.videovk;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import evgeny.videovk.Activity.VideoPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayerTest extends AppTest {

    @Test
    public void touchTogglesOverlayBackBarAndBackCloses() {
        String link = VideoDetailsTest.FILES + "360.mp4";
        // the player throws for any other source than the link passed
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(845000, 0));
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra(VideoPlayerActivity.URI, link);
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity player = screen.get();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        FullscreenVideoLayout video = (FullscreenVideoLayout) player.findViewById(R.id.videoVV);
        ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
        // The bar is found by position, as the last child of the content view.
        ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        View back = bar.getChildAt(0);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Each ACTION_DOWN toggles the overlay: the first hides back and the bar, and the second
        // shows them again.
        for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals(visibility, back.getVisibility());
            assertEquals(visibility, bar.getVisibility());
        }
        back.performClick();
        assertTrue(player.isFinishing());
        // The release is checked only after destroy, since finishing alone does not end the
        // activity here.
        screen.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
