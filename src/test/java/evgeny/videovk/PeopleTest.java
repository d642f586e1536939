/*
 * Checks the friends and groups grids hosted in FragmentHostActivity. showAndTapFirst opens the
 * tab for a nav item, waits for the adapter, compares the names in order and checks that the
 * progress view is hidden. It then taps the first cell and returns the VideoGroupList intent for
 * the caller's extras checks. The paging test calls the grid's scroll listener directly to act out
 * a drag near the end, first with friends.get failing and then with it working, and reads the
 * fragment's offset.
 */
package evgeny.videovk;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evgeny.videovk.Activity.FragmentHostActivity;
import evgeny.videovk.Activity.VideoGroupList;
import evgeny.videovk.adapters.GroupListAdapter;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleTest extends AppTest {
    private FragmentHostActivity host;

    @Test
    public void friendsGridOpensFriendsVideos() {
        Intent next = showAndTapFirst(R.id.nav_friends, "Anna Smirnova", "Sergey Ivanov",
                "Maria Kuznetsova", "Dmitry Sokolov", "Olga Popova");
        assertEquals(1001, next.getIntExtra("owner_id_group", 0));
        assertEquals("Anna Smirnova", next.getStringExtra("owner_name"));
        // Only the friends intent sets ISFRIEND; the groups intent has no such extra at all.
        assertTrue(next.getBooleanExtra("ISFRIEND", false));
    }

    @Test
    public void groupsGridOpensGroupsVideos() {
        Intent next = showAndTapFirst(R.id.nav_groups, "Nature Films", "Music Live", "Tech Reviews");
        assertEquals(2001, next.getIntExtra("owner_id_group", 0));
        assertEquals("Nature Films", next.getStringExtra("owner_name"));
        assertFalse(next.hasExtra("ISFRIEND"));
    }

    /** A drag that leaves 10 cells of 50 shown, the first at 40: within 8 of the end. */
    private void dragNearEnd(GridViewWithHeaderAndFooter grid) {
        // The listener is read by reflection from the grid's field, so the test can call it with
        // chosen numbers instead of scrolling.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(grid, "mOnScrollListener");
        // Reporting a touch scroll first makes the onScroll that follows part of a user drag.
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 40 plus 10 visible makes 50, equal to the total of 50, so the last cell is
        // in view.
        listener.onScroll(grid, 40, 10, 50);
    }

    @Test
    public void friendsPageOnNearTheEndAndAskAgainAfterAFailure() {
        host = start(FragmentHostActivity.class, tab(R.id.nav_friends));
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) host.findViewById(R.id.listView);
        waitUntil(() -> grid.getOriginalAdapter() != null);
        Object friends = host.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Setting vkstub.fail to friends.get makes that call fail until the property is cleared.
        System.setProperty("vkstub.fail", "friends.get");
        dragNearEnd(grid);
        // The failure must be reported before the offset is read.
        waitForLoadError();
        // A failed page leaves the offset at 0, so the same page is asked for again.
        assertEquals(0, offset(friends));
        System.clearProperty("vkstub.fail");
        dragNearEnd(grid);
        // With the property cleared, the second drag loads the page and moves the offset from 0 to
        // 50.
        assertEquals(50, offset(friends));
    }

    private Intent showAndTapFirst(int navItem, String... names) {
        host = start(FragmentHostActivity.class, tab(navItem));
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) host.findViewById(R.id.listView);
        waitUntil(() -> grid.getOriginalAdapter() != null);
        GroupListAdapter adapter = (GroupListAdapter) grid.getOriginalAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i).getName());
        }
        assertEquals(Arrays.asList(names), shown);
        // The progress view must be gone once the items are shown.
        assertEquals(View.GONE, host.findViewById(R.id.progressRl).getVisibility());

        // A freshly made cell at position 0 with id 0 is enough to drive the grid's item-click
        // listener.
        grid.performItemClick(adapter.getView(0, null, grid), 0, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoGroupList.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
