/*
 * Checks drawer navigation. In MainActivity each of the eight menu items must start its screen:
 * feed, bookmarks and downloads map to their own activities, and the rest map to
 * FragmentHostActivity with the item id as NAV_ITEM. A second test starts the other drawer
 * screens, checks that each drawer header holds the buy button, and checks that the feed item
 * leads back to MainActivity.
 */
package evgeny.videovk;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import org.junit.Test;

import evgeny.videovk.Activity.BookmarksActivity;
import evgeny.videovk.Activity.DownloadActivity;
import evgeny.videovk.Activity.FragmentHostActivity;
import evgeny.videovk.Activity.MainActivity;
import evgeny.videovk.Activity.VideoGroupList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {

    @Test
    public void drawerItemsStartTheirScreens() {
        MainActivity main = start(MainActivity.class);
        // Starts queued while the main screen opened are drained first, so each read below sees
        // only the start caused by that menu item.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        int[] items = {R.id.nav_feed, R.id.nav_my_videos, R.id.nav_videos_with_me, R.id.nav_albums,
                R.id.nav_friends, R.id.nav_groups, R.id.nav_bookmarks, R.id.nav_downloads};
        for (int id : items) {
            // performIdentifierAction returns true only when the item was found and handled.
            assertTrue(menuOf(main).performIdentifierAction(id, 0));
            Intent next = shadowOf(main).getNextStartedActivity();
            // The nested conditional maps each item id to its expected class; nav_albums, for
            // example, falls through to FragmentHostActivity.
            Class<?> screen = id == R.id.nav_feed ? MainActivity.class : id == R.id.nav_bookmarks
                    ? BookmarksActivity.class : id == R.id.nav_downloads ? DownloadActivity.class
                    : FragmentHostActivity.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            if (screen == FragmentHostActivity.class) {
                // The shared host screen learns which item to show from NAV_ITEM; the default 0
                // here would mean the extra was missing.
                assertEquals(id, next.getIntExtra(FragmentHostActivity.NAV_ITEM, 0));
            }
        }
    }

    @Test
    public void otherScreensHaveDrawerWithPurchasePanel() {
        Class<?>[] screens = {BookmarksActivity.class, DownloadActivity.class, VideoGroupList.class,
                FragmentHostActivity.class};
        for (Class<?> c : screens) {
            // asSubclass lets classes held as Class<?> be passed to start.
            Activity screen = start(c.asSubclass(Activity.class));
            NavigationView nav = (NavigationView) screen.findViewById(R.id.nav_view);
            // The class name is the failure message, so a miss names the screen whose header lacks
            // the button.
            assertNotNull(c.getName(), nav.getHeaderView(0).findViewById(R.id.buyBTN));
            assertTrue(menuOf(screen).performIdentifierAction(R.id.nav_feed, 0));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Every screen tested here uses the same nav_view id, so one lookup serves them all.
     */
    private android.view.Menu menuOf(Activity screen) {
        return ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
    }
}
