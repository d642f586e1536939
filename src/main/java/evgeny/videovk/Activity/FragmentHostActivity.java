/*
 * Hosts one list fragment, chosen by the drawer item id carried in the start intent, below a
 * toolbar that also opens the navigation drawer set up by BaseActivity. The fragment is added only
 * on a fresh start; after recreation the fragment manager restores the one already shown.
 */
package evgeny.videovk.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import evgeny.videovk.R;
import evgeny.videovk.fragments.AlbumsVideoFragment;
import evgeny.videovk.fragments.FriendsFragment;
import evgeny.videovk.fragments.GroupsFragment;
import evgeny.videovk.fragments.MyVideoFragment;
import evgeny.videovk.fragments.VideoWithMeFragment;

/**
 * Shows the list fragment of the drawer item given in NAV_ITEM.
 */
public class FragmentHostActivity extends BaseActivity {

    /**
     * Extra key under which BaseActivity's drawer passes the selected menu item id; AppTest's tab
     * helper builds intents with the same key.
     */
    public static final String NAV_ITEM = "NAV_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initNavigationView(toolbar, this);
        // On recreation the restored fragment is kept, since adding another here would put a
        // second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment;
            // A missing extra, or any id not matched below, falls through to MyVideoFragment.
            switch (getIntent().getIntExtra(NAV_ITEM, R.id.nav_my_videos)) {
                case R.id.nav_videos_with_me:
                    fragment = VideoWithMeFragment.getInstance();
                    break;
                case R.id.nav_albums:
                    fragment = AlbumsVideoFragment.getInstance();
                    break;
                case R.id.nav_friends:
                    fragment = FriendsFragment.getInstance();
                    break;
                case R.id.nav_groups:
                    fragment = GroupsFragment.getInstance();
                    break;
                default:
                    fragment = MyVideoFragment.getInstance();
            }
            // replace rather than add, so the container holds one list fragment and not a stack of
            // them.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }
    }
}
