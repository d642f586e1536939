package evgeny.videovk.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;

import evgeny.videovk.R;
import evgeny.videovk.preferences.AppPreferences;
import evgeny.videovk.util.PurchaseManager;

import java.util.List;

/**
 * Base of every screen: loading state, home-up, the navigation drawer, native ads and the external
 * player.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set only by initProgressBar, which must run after setContentView. The three content methods
     * below use these fields, so they need it called first.
     */
    private LinearLayout contentLL;
    private RelativeLayout progressRl;

    public Activity getActivity() {
        return this;
    }

    /**
     * Finds the content and progress views of the layout and starts in the loading state.
     */
    protected void initProgressBar() {
        contentLL = (LinearLayout) findViewById(R.id.contentLL);
        progressRl = (RelativeLayout) findViewById(R.id.progressRl);
        contentProgress();
    }

    /**
     * Exactly one of content and spinner is shown. GONE rather than INVISIBLE, so the hidden one
     * takes no layout space.
     */
    protected void contentProgress() {
        contentLL.setVisibility(View.GONE);
        progressRl.setVisibility(View.VISIBLE);
    }

    protected void contentLoaded() {
        contentLL.setVisibility(View.VISIBLE);
        progressRl.setVisibility(View.GONE);
    }

    /**
     * Ends the loading state after a failed request and tells the user so.
     */
    protected void contentFailed() {
        // Content is shown even on failure, so the spinner never stays up for good.
        contentLoaded();
        Toast.makeText(this, R.string.load_error, Toast.LENGTH_LONG).show();
    }

    protected void enableHomeUpBack() {
        // There is no support action bar until one is set, for example with setSupportActionBar.
        // Screens without a toolbar skip this.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * открываем видео во внешнем плеере
     *
     * @param uri ссылка на видео
     */
    protected void intentToNativePlayer(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uri), "video/*");
        startActivity(intent);
    }

    /**
     * The drawer of the layout: a hamburger on the toolbar when one is given, the purchase panel
     * in its header, and an item for every screen.
     */
    protected void initNavigationView(Toolbar toolbar, final Activity activity) {
        // Final because the item listener below closes it.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // With a null toolbar there is no hamburger, but the drawer still opens by swipe.
        // syncState draws the icon for the drawer's current state.
        if (toolbar != null) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawer, toolbar, R.string.app_name, R.string.app_name);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
        }
        // The instance is not kept. Only its construction with the header's purchaseLL has any
        // effect here.
        new PurchaseManager(activity, (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.purchaseLL));
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer is closed before the next screen starts, so coming back here finds it
                // shut.
                drawer.closeDrawer(GravityCompat.START);
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.nav_feed:
                        intent = new Intent(activity, MainActivity.class);
                        break;
                    case R.id.nav_bookmarks:
                        intent = new Intent(activity, BookmarksActivity.class);
                        break;
                    case R.id.nav_downloads:
                        intent = new Intent(activity, DownloadActivity.class);
                        break;
                    // Every other item goes to FragmentHostActivity, which picks the fragment by
                    // this id. An id it does not know shows My videos there.
                    default:
                        intent = new Intent(activity, FragmentHostActivity.class);
                        intent.putExtra(FragmentHostActivity.NAV_ITEM, item.getItemId());
                }
                activity.startActivity(intent);
                // Returning true marks the tapped item as selected.
                return true;
            }
        });
    }

    /**
     * Fills and shows the given view with the first native ad that loads.
     */
    protected void initAppodealNative(final NativeAdViewNewsFeed nativeAdView) {
        Appodeal.setNativeCallbacks(new NativeCallbacks() {
            @Override
            public void onNativeLoaded(List<NativeAd> nativeAds) {
                // Only the first ad of a batch is shown. A null or empty batch leaves the view's
                // visibility as it was.
                if (nativeAdView != null && nativeAds != null && nativeAds.size() > 0) {
                    nativeAdView.setNativeAd(nativeAds.get(0));
                    nativeAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNativeFailedToLoad() {
            }

            @Override
            public void onNativeShown(NativeAd nativeAd) {
            }

            @Override
            public void onNativeClicked(NativeAd nativeAd) {
            }
        });
    }

    /**
     * Asks the ad SDK for native ads (their auto-cache is off); the paid version shows none.
     */
    protected void showNativeAds() {
        // The paid version never requests ads, so onNativeLoaded never fills the view.
        if (!AppPreferences.isPaidVersion(this)) {
            Appodeal.cache(this, Appodeal.NATIVE);
        }
    }
}
