/*
 * Drives the app's list screens under Robolectric against the local VK server. It checks what each
 * screen lists after its first page and one follow-up request, which toolbar title it shows, how
 * it reacts when an API method fails, and where a tap on an album leads. Failures and empty lists
 * are switched on through the vkstub.fail and vkstub.empty system properties, which the server
 * reads on every call. Each test starts a screen into the shared field screen, which toolbarTitle
 * and fragment then read, so those helpers only make sense after open or start.
 */
package evgeny.videovk;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import evgeny.videovk.Activity.AlbumsVideosActivity;
import evgeny.videovk.Activity.BaseActivity;
import evgeny.videovk.Activity.BookmarksActivity;
import evgeny.videovk.Activity.ChoseQualityActivity;
import evgeny.videovk.Activity.FragmentHostActivity;
import evgeny.videovk.Activity.MainActivity;
import evgeny.videovk.Activity.VideoGroupList;
import evgeny.videovk.adapters.RecyclerNewsAdapter;
import evgeny.videovk.util.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoListsTest extends AppTest {
    /**
     * A title found in the friend, album and my-videos lists alike.
     */
    private static final String V3 = "Video 3: Mountain hike";

    private BaseActivity screen;

    /**
     * Starts the screen and keeps it in screen. It returns the list only once an adapter is set
     * and at least one row is laid out, so callers can read rows right away.
     */
    private RecyclerView open(Class<? extends BaseActivity> activity, Intent intent, int listId) {
        screen = start(activity, intent);
        final RecyclerView list = (RecyclerView) screen.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** Titles once the list paged on once (offset 50) and, that page being empty, asked no more. */
    private List<String> titlesAfterPaging(RecyclerView list, Object pager) {
        // The offset reaches 50 when the list asks for its second page, and no test here scrolls
        // to cause that.
        waitUntil(() -> offset(pager) >= 50);
        // Waiting 1.5 s more gives the list time to ask for a third page, should it do so; the
        // exact check below then catches any offset past 50.
        long quiet = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > quiet);
        assertEquals(50, offset(pager));
        List<String> titles = titles((RecyclerNewsAdapter) list.getAdapter());
        // Comparing the first row on screen with the adapter's first title checks that the data
        // was bound to the views, not only held by the adapter.
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.titleTV);
        assertEquals(titles.get(0), first.getText().toString());
        return titles;
    }

    private String toolbarTitle() {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private RecyclerView openFragment(int navItem) {
        // Fragment tabs show their list under videosLV, while the activities above use listView.
        return open(FragmentHostActivity.class, tab(navItem), R.id.videosLV);
    }

    /** Opens the screen with "method" failing: the loading state ends and the user is told. */
    private void failsWithMessage(String method, Class<? extends BaseActivity> activity, Intent intent) {
        // Setting the property replaces the method named by the previous call, so in a run of
        // calls only the current screen's method fails.
        System.setProperty("vkstub.fail", method);
        // ShadowToast keeps toasts from earlier screens; clearing them keeps one screen's error
        // apart from the next.
        ShadowToast.reset();
        screen = start(activity, intent);
        waitForLoadError();
        // The method name is the assertion message, so a failure tells which screen's call left
        // the progress view showing.
        assertEquals(method, View.GONE, screen.findViewById(R.id.progressRl).getVisibility());
    }

    private Object fragment() {
        // Fragment screens keep their paging offset in this fragment rather than in the activity,
        // so the fragment is passed to titlesAfterPaging and offset.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void friendVideosListed() {
        Intent intent = new Intent(app, VideoGroupList.class).putExtra(VideoGroupList.ADAPTER_ID_GROUP, 1001)
                .putExtra(VideoGroupList.ADAPTER_ID_NAME, "Anna Smirnova").putExtra(VideoGroupList.ISFRIEND, true);
        RecyclerView list = open(VideoGroupList.class, intent, R.id.listView);
        assertEquals(Arrays.asList(V3, "Video 4: City timelapse"), titlesAfterPaging(list, screen));
        assertEquals("Anna Smirnova", toolbarTitle());
    }

    @Test
    public void groupVideosUseNegatedId() {
        Intent intent = new Intent(app, VideoGroupList.class).putExtra(VideoGroupList.ADAPTER_ID_GROUP, 2003)
                .putExtra(VideoGroupList.ADAPTER_ID_NAME, "Tech Reviews");
        RecyclerView list = open(VideoGroupList.class, intent, R.id.listView);
        // Video 14 is -2003_1 (see myVideosListed), so these titles only come back when the app
        // asks for owner -2003, the negated group id 2003.
        assertEquals(Arrays.asList("Video 14: Smartphone review", "Video 15: Laptop unboxing",
                "Video 16: Old camera teardown"), titlesAfterPaging(list, screen));
        assertEquals("Tech Reviews", toolbarTitle());
    }

    @Test
    public void albumVideosListed() {
        Intent intent = new Intent(app, AlbumsVideosActivity.class)
                .putExtra(AlbumsVideosActivity.ALBUM_ID, 50001L).putExtra(AlbumsVideosActivity.ALBUM_NAME, "Travel");
        RecyclerView list = open(AlbumsVideosActivity.class, intent, R.id.listView);
        // Album 50001 is Travel, the first album in the grid test; the server returns its videos
        // in the album's own order.
        assertEquals(Arrays.asList("Video 1: Summer at the lake", V3, "Video 10: Wolves in the winter forest"),
                titlesAfterPaging(list, screen));
        assertEquals("Travel", toolbarTitle());
    }

    @Test
    public void bookmarksListed() {
        RecyclerView list = open(BookmarksActivity.class, new Intent(app, BookmarksActivity.class), R.id.listView);
        // The order follows the server's bookmarks list, not the video numbers.
        assertEquals(Arrays.asList("Video 10: Wolves in the winter forest", "Video 6: Cooking borscht",
                "Video 15: Laptop unboxing", "Video 11: Ocean documentary"), titlesAfterPaging(list, screen));
    }

    @Test
    public void myVideosListed() {
        RecyclerView list = openFragment(R.id.nav_my_videos);
        List<String> titles = titlesAfterPaging(list, fragment());
        // video.add -2003/1 elsewhere in this JVM puts Video 14 first
        assertTrue(titles.toString(), titles.size() == 7 || titles.size() == 8);
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Video 2: Birthday party",
                "Video 1: Summer at the lake", V3, "Video 13: Piano cover")));
    }

    @Test
    public void videosWithMeListed() {
        RecyclerView list = openFragment(R.id.nav_videos_with_me);
        assertEquals(Arrays.asList("Video 4: City timelapse", "Video 7: Football highlights",
                "Video 8: Cat and the box"), titlesAfterPaging(list, fragment()));
    }

    @Test
    public void failedFirstLoadEndsLoadingWithMessage() {
        // Each screen is paired with the API method its first load calls.
        failsWithMessage("newsfeed.get", MainActivity.class, new Intent(app, MainActivity.class));
        failsWithMessage("fave.getVideos", BookmarksActivity.class, new Intent(app, BookmarksActivity.class));
        failsWithMessage("video.get", AlbumsVideosActivity.class, new Intent(app, AlbumsVideosActivity.class)
                .putExtra(AlbumsVideosActivity.ALBUM_ID, 50001L));
        failsWithMessage("video.get", VideoGroupList.class, new Intent(app, VideoGroupList.class)
                .putExtra(VideoGroupList.ADAPTER_ID_GROUP, 2003));
        failsWithMessage("video.get", ChoseQualityActivity.class, new Intent(app, ChoseQualityActivity.class)
                .putExtra(ChoseQualityActivity.OWNER_ID, "-2003").putExtra(ChoseQualityActivity.ITEM_ID, "1"));
        failsWithMessage("video.get", FragmentHostActivity.class, tab(R.id.nav_my_videos));
        failsWithMessage("video.getUserVideos", FragmentHostActivity.class, tab(R.id.nav_videos_with_me));
        failsWithMessage("video.getAlbums", FragmentHostActivity.class, tab(R.id.nav_albums));
        failsWithMessage("friends.get", FragmentHostActivity.class, tab(R.id.nav_friends));
        failsWithMessage("groups.get", FragmentHostActivity.class, tab(R.id.nav_groups));
    }

    @Test
    public void failedLaterPageGivesItsOffsetBack() {
        open(BookmarksActivity.class, new Intent(app, BookmarksActivity.class), R.id.listView);
        // Set only after open has seen a row, so the first page succeeds and only the follow-up
        // page request fails.
        System.setProperty("vkstub.fail", "fave.getVideos");
        waitForLoadError();
        // After the failed request the offset is back at 0 rather than staying at 50.
        assertEquals(0, offset(screen));
        open(FragmentHostActivity.class, tab(R.id.nav_videos_with_me), R.id.videosLV);
        // Clears the bookmarks screen's toast so the next wait concerns this screen's error.
        ShadowToast.reset();
        System.setProperty("vkstub.fail", "video.getUserVideos");
        waitForLoadError();
        assertEquals(0, offset(fragment()));
    }

    @Test
    public void noAlbumsShowsEmptyView() {
        // The server then answers video.getAlbums with no items, so the tab has nothing to show.
        System.setProperty("vkstub.empty", "albums");
        screen = start(FragmentHostActivity.class, tab(R.id.nav_albums));
        waitUntil(() -> screen.findViewById(R.id.emptyRel).isShown());
    }

    @Test
    public void albumsGridTapOpensAlbum() {
        screen = start(FragmentHostActivity.class, tab(R.id.nav_albums));
        final GridView grid = (GridView) screen.findViewById(R.id.listView);
        // Two albums in the data; a count of 2 means the grid adapter holds them all.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("Travel", ((Item) grid.getAdapter().getItem(0)).getName());
        assertEquals("Music", ((Item) grid.getAdapter().getItem(1)).getName());

        // Runs the grid's item listener for position 0, Travel, with no view and id 0; the shadow
        // then reports the intent it started.
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumsVideosActivity.class.getName(), next.getComponent().getClassName());
        // 50001 is Travel's album id, the same one albumVideosListed opens.
        assertEquals(50001L, next.getLongExtra(AlbumsVideosActivity.ALBUM_ID, 0));
        assertEquals("Travel", next.getStringExtra(AlbumsVideosActivity.ALBUM_NAME));
    }
}
