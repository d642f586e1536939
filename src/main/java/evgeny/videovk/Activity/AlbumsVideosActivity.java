/*
 * Shows the videos of one VK album as a vertical list and loads fifty more each time the list
 * reports a scroll. onCreate reads the album name and id from the launching intent and makes the
 * first video.get call. Each response is parsed into Item objects, which either create the adapter
 * or are appended to it. The offset field is the shared page cursor: the scroll task moves it
 * forward before each request and the error handler moves it back, so after a failure it again
 * points at the last page that loaded.
 */
package evgeny.videovk.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import evgeny.videovk.R;
import evgeny.videovk.adapters.RecyclerNewsAdapter;
import evgeny.videovk.util.Item;
import evgeny.videovk.util.L;
import evgeny.videovk.util.TimerSearchBreaker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumsVideosActivity extends BaseActivity {

    private RecyclerView videosLV;
    private RecyclerNewsAdapter adapter;
    private boolean userScrolled = false;
    private Long albumId;
    private String albumName;
    /**
     * Index of the first video of the next page; it starts at 0 and moves in steps of 50 to match
     * the count sent with each request.
     */
    private int offset = 0;
    /**
     * Intent extra keys the caller fills; a missing album id reads as 0 in onCreate.
     */
    public static final String ALBUM_NAME = "ALBUM_NAME";
    public static final String ALBUM_ID = "ALBUM_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_recyclerview);
        albumName = getIntent().getStringExtra(ALBUM_NAME);
        videosLV = (RecyclerView)findViewById(R.id.listView);
        initProgressBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        setTitle(albumName);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        videosLV.setLayoutManager(layoutManager);
        // Defaults to 0 when the extra is absent, and that 0 is then sent as album_id.
        albumId = getIntent().getLongExtra(ALBUM_ID, 0);
        requestGetVideos();
    }

    private void requestGetVideos() {
        // Each call asks for one page of 50 starting at offset; for example, offset 100 returns
        // the album's 101st to 150th videos.
        VKRequest vkRequest = new VKRequest("video.get", VKParameters.from("album_id", albumId, "count", 50, "extended", 1, "offset", offset));
        // Collected per request, so each page reaches the adapter as its own batch.
        final ArrayList<Item> items = new ArrayList<>();
        vkRequest.useSystemLanguage = true;
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                L.d("getAlbums getVideo response = " + response.json);
                try {
                    // title, duration, views and likes.count are read with strict getters. A video
                    // missing any of them throws, which ends the loop, and the catch below drops
                    // the whole page without touching the adapter or the offset.
                    JSONArray videosJSON = response.json.getJSONObject("response").getJSONArray("items");
                    for (int i = 0; i < videosJSON.length(); i++) {
                        Item video = new Item();
                        JSONObject videoJson = videosJSON.getJSONObject(i);
                        video.setOwner_id(videoJson.getInt("owner_id"));
                        video.setId(videoJson.getInt("id"));
                        // The thumbnail falls back from photo_320 to photo_130; with neither
                        // present, the item keeps no thumbnail.
                        if(videoJson.has("photo_320")) {
                            video.setPhoto_320(videoJson.getString("photo_320"));
                        } else if (videoJson.has("photo_130")) {
                            video.setPhoto_320(videoJson.getString("photo_130"));
                        }
                        video.setTitle(videoJson.getString("title"));
                        video.setDuration(videoJson.getInt("duration"));
                        video.setViews(videoJson.getInt("views"));
                        video.setLikes(videoJson.getJSONObject("likes").getInt("count"));
                        if (videoJson.has("access_key")) {
                            video.setAccess_key(videoJson.getString("access_key"));
                        }
                        // Only videos whose files object has an external entry get a platform
                        // value.
                        if(videoJson.has("files") && videoJson.getJSONObject("files").has("external")) {
                            video.setPlatform(videoJson.getJSONObject("files").getString("external"));
                        }
                        items.add(video);
                    }

                    // The first successful page sets up the adapter, the loaded state and the
                    // scroll-driven paging; every later page is only appended.
                    if (adapter == null) {
                        adapter = new RecyclerNewsAdapter(AlbumsVideosActivity.this, items);
                        videosLV.setAdapter(adapter);
                        contentLoaded();
                        // Each scroll the adapter reports is handed to this object, whose task
                        // moves offset on by 50 and requests the next page, e.g. from 0 to 50
                        // after the first page; the text it receives is not used.
                        TimerSearchBreaker tsb = new TimerSearchBreaker(getActivity(), new TimerSearchBreaker.ISearchTask() {
                            @Override
                            public void searchUpdate(String mText) {
                                offset = offset + 50;
                                requestGetVideos();
                            }

                        });
                        adapter.setOnScrollListener(new RecyclerNewsAdapter.OnScrollListener() {
                            @Override
                            public void onScroll() {
                                tsb.run("");
                            }
                        });
                    } else {
                        adapter.addItems(items);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    protected void onResume() {
        // The native ad view from the shared list layout is handed to the base class on every
        // resume, before the activity resumes.
        initAppodealNative((NativeAdViewNewsFeed) findViewById(R.id.native_ad_view_news_feed));
        super.onResume();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only home does anything, and it closes the
        // screen.
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }
}
