/*
 * Lists the user's bookmarked VK videos, fifty per request, and appends the next page when the
 * list reports a scroll. The SDK's VKList turns each response into video models, whose fields are
 * copied into Item objects for the shared news adapter. Paging is driven by the offset field: it
 * moves forward by 50 before each further request and back by 50 when a later page fails, so it
 * keeps pointing at the last page that loaded.
 */
package evgeny.videovk.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKList;

import evgeny.videovk.R;
import evgeny.videovk.adapters.RecyclerNewsAdapter;
import evgeny.videovk.preferences.AppPreferences;
import evgeny.videovk.util.Item;
import evgeny.videovk.util.TimerSearchBreaker;

import java.util.ArrayList;

public class BookmarksActivity extends BaseActivity {

    private RecyclerView listView;
    private RecyclerNewsAdapter adapter;
    /**
     * Start of the next page of bookmarks; it stays a multiple of 50.
     */
    private int offset = 0;
    private boolean userScrolled = false;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_recyclerview);
        listView = (RecyclerView)findViewById(R.id.listView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        initProgressBar();
        initNavigationView(null, this);
        requestForBookmarks();
    }

    @Override
    protected void onResume() {
        if(!AppPreferences.isPaidVersion(getActivity())) {
        }
        // The native ad view from the shared list layout is passed to the base class before the
        // activity resumes.
        initAppodealNative((NativeAdViewNewsFeed) findViewById(R.id.native_ad_view_news_feed));
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true; home closes the screen.
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    private void requestForBookmarks() {
        // Asks for one page of 50 bookmarks; with offset 50, bookmarks 51 to 100 come back.
        VKRequest request = new VKRequest("fave.getVideos", VKParameters.from(VKApiConst.COUNT, 50, "offset", offset));
        request.useSystemLanguage = true;
        final ArrayList<Item> items = new ArrayList<>();
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // VKList reads the items out of the raw response, and each VKApiVideo supplies the
                // fields copied below, including the player value.
                VKList<VKApiVideo> videos = new VKList<VKApiVideo>(response.json, VKApiVideo.class);
                for(VKApiVideo v : videos) {
                    Item item = new Item();
                    item.setPhoto_320(v.photo_320);
                    item.setTitle(v.title);
                    item.setPlayer(v.player);
                    item.setDuration(v.duration);
                    item.setViews(v.views);
                    item.setLikes(v.likes);
                    item.setOwner_id(v.owner_id);
                    item.setId(v.id);
                    items.add(item);
                }
                // Only the first page creates the adapter, wires scroll events to the timer-driven
                // next-page request and ends the loading state; later pages are appended.
                if(adapter == null) {
                    adapter = new RecyclerNewsAdapter(BookmarksActivity.this, items);
                    listView.setAdapter(adapter);
                    final TimerSearchBreaker tsb = new TimerSearchBreaker(getActivity(), new TimerSearchBreaker.ISearchTask() {
                        @Override
                        public void searchUpdate(String mText) {
                            // Example: after the first page, offset goes from 0 to 50 before the
                            // second request.
                            offset = offset + 50;
                            requestForBookmarks();
                        }

                    });
                    adapter.setOnScrollListener(new RecyclerNewsAdapter.OnScrollListener() {
                        @Override
                        public void onScroll() {
                            tsb.run("");
                        }
                    });
                    contentLoaded();
                } else {
                    adapter.addItems(items);
                }
            }

            @Override
            public void onError(VKError error) {
                // A failed later page gives its offset back, so the next scroll asks for it again.
                if (adapter != null) {
                    offset -= 50;
                }
                contentFailed();
            }
        });

    }
}
