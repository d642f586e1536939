/*
 * Drives the main feed through its pages. feed() starts MainActivity, waits for the adapter and
 * checks the first six titles, then waits for later pages and a two-second quiet spell before
 * checking the final count of 15. The tests tap an item to open the quality screen with owner,
 * item and key extras, switch the filter to all videos and expect a fresh adapter, load a feed
 * whose middle page gives nothing after filtering, and check the fixed entry that initVova builds.
 * The main and list fields are set by whichever helper starts the screen and are read by the
 * assertions after it.
 */
package evgeny.videovk;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evgeny.videovk.Activity.ChoseQualityActivity;
import evgeny.videovk.Activity.MainActivity;
import evgeny.videovk.Activity.core.AnalyticsApplication;
import evgeny.videovk.adapters.RecyclerNewsAdapter;
import evgeny.videovk.preferences.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTest {
    private MainActivity main;
    private RecyclerView list;

    /** Opens the feed and waits until its three pages are in, page 3 with a video that has no access_key. */
    private RecyclerNewsAdapter feed() {
        main = start(MainActivity.class);
        list = (RecyclerView) main.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        RecyclerNewsAdapter feed = (RecyclerNewsAdapter) list.getAdapter();
        assertEquals(Arrays.asList("Video 10: Wolves in the winter forest", "Video 3: Mountain hike",
                "Video 12: Live concert in Moscow", "Video 5: Guitar lesson", "Video 14: Smartphone review",
                "Video 6: Cooking borscht"), titles(feed));
        // The first page gives six items, so a count above six shows that a later page has
        // arrived.
        waitUntil(() -> feed.getItemCount() > 6);
        // The quiet period lets any further pages land, so the count of 15 checks where paging
        // stops rather than catching it midway.
        long quiet = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > quiet);
        assertEquals(15, feed.getItemCount());
        // Spot checks at index 6 and at 12 to 14 pin where the later pages' items land in the
        // appended list.
        assertEquals("Video 7: Football highlights", feed.getItem(6).getTitle());
        assertEquals("Video 17: Hockey match", feed.getItem(12).getTitle());
        assertEquals("Video 9: Trip to Kazan", feed.getItem(13).getTitle());
        assertEquals("Video 18: Evening jam session", feed.getItem(14).getTitle());
        return feed;
    }

    @Test
    public void feedPagesOnAndTapOpensVideo() {
        feed();
        // The tracker's screen-name field holds the name sent when the main screen was shown.
        assertEquals("Image~Возврат на активити мэйн", ((AnalyticsApplication) app).getDefaultTracker().get("&cd"));
        View first = list.getChildAt(0);
        assertEquals("Video 10: Wolves in the winter forest", ((TextView) first.findViewById(R.id.titleTV)).getText());
        // The click goes to rootLL inside the first visible row; that tap is what starts the
        // quality screen.
        first.findViewById(R.id.rootLL).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChoseQualityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("-2001", next.getStringExtra("OWNER_ID"));
        assertEquals("1", next.getStringExtra("ITEM_ID"));
        assertEquals("2a7a4d7c8b35c74d", next.getStringExtra("ACCESS_TOKEN"));
    }

    /** Page 2 of this feed holds only external videos, which the default filter leaves out; page 3 still shows. */
    @Test
    public void pageWithNothingDownloadableDoesNotEndTheFeed() {
        // Setting vkstub.feed before the start switches the feed to the file given, whose second
        // page holds only external videos.
        System.setProperty("vkstub.feed", "src/test/resources/feed-external-page.json");
        main = start(MainActivity.class);
        list = (RecyclerView) main.findViewById(R.id.listView);
        // Three items means the downloadable videos of page 1 and page 3 both arrived; the wait
        // would never end if the empty page 2 stopped paging.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Video 10: Wolves in the winter forest", "Video 3: Mountain hike",
                "Video 5: Guitar lesson"), titles((RecyclerNewsAdapter) list.getAdapter()));
    }

    @Test
    public void filterAllVideosReloadsFirstPage() {
        RecyclerNewsAdapter before = feed();
        // The filter menu opens a dialog; choice 1 of spnrSort is confirmed with the OK button,
        // found by its localized text.
        shadowOf(main).clickMenuItem(R.id.filter);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((Spinner) dialog.findViewById(R.id.spnrSort)).setSelection(1);
        ArrayList<View> ok = new ArrayList<>();
        dialog.findViewsWithText(ok, main.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The choice is stored as download sort 1 by the time OK returns.
        assertEquals(1, (int) AppPreferences.getDownloadSort(app));
        // The reload replaces the adapter, so waiting for an instance other than before shows that
        // the first page was fetched again.
        waitUntil(() -> list.getAdapter() != before);
        List<String> all = titles((RecyclerNewsAdapter) list.getAdapter());
        // With all videos shown, the first page gives seven items instead of six, and Video 11,
        // filtered out before, now comes second.
        assertEquals(7, all.size());
        assertEquals("Video 10: Wolves in the winter forest", all.get(0));
        assertEquals("Video 11: Ocean documentary", all.get(1));
    }

    @Test
    public void vovaEntryOpensItsLink() {
        main = start(MainActivity.class);
        // initVova builds the fixed entry view directly, apart from the loaded feed.
        View vova = main.initVova();
        assertEquals("Russian Hackers / Русские Хакеры", ((TextView) vova.findViewById(R.id.titleTV)).getText());
        assertEquals("00:56", ((TextView) vova.findViewById(R.id.txtDurationVideo)).getText());
        // Likes, views, their icons and the not-downloadable mark are all hidden for this entry.
        for (int id : new int[]{R.id.likesCountTV, R.id.txViews, R.id.imageEye, R.id.heartIV, R.id.notDownloadIV}) {
            assertEquals(View.GONE, vova.findViewById(id).getVisibility());
        }
        // Tapping it starts a view intent for its web link instead of the quality screen.
        vova.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://www.youtube.com/watch?v=Nb7eDLL4Fl0", next.getDataString());
    }
}
