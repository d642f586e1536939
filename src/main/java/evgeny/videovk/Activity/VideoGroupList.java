/*
 * Lists the videos of one owner, a friend or a group, passed in through intent extras.
 * requestForVideos fetches 50 videos at a time with video.get at the current offset. The first
 * reply builds the RecyclerNewsAdapter and hooks scrolling to a TimerSearchBreaker whose callback
 * moves the offset by 50 and asks again. Later replies are appended, and a failed later page gives
 * its offset step back.
 */
package evgeny.videovk.Activity;

import android.content.Intent;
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
import evgeny.videovk.util.TimerSearchBreaker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoGroupList extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView videoLV;
    /**
     * Index of the first video asked for; it moves in steps of 50, matching the page size in
     * requestForVideos.
     */
    private int offset = 0;
    private RecyclerNewsAdapter adapter;
    /**
     * Owner id sent to video.get: positive for a friend, negated for a group.
     */
    private int groupID;
    private boolean isFriend;
    /**
     * Intent extra keys: the owner's id, the title shown in the toolbar and whether the owner is a
     * friend.
     */
    public static final String ADAPTER_ID_GROUP = "owner_id_group";
    public static final String ADAPTER_ID_NAME = "owner_name";
    public static final String ISFRIEND = "ISFRIEND";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_recyclerview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        videoLV = (RecyclerView) findViewById(R.id.listView);
        setSupportActionBar(toolbar);
        initProgressBar();
        initNavigationView(null, this);
        final Intent intent = getIntent();
        isFriend = intent.getBooleanExtra(ISFRIEND, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        videoLV.setLayoutManager(layoutManager);
        // A friend's id is used as given; a group id is negated, so 123 becomes -123, while a
        // missing extra gives "-0", which parses to 0.
        if(isFriend){
            groupID = intent.getIntExtra(ADAPTER_ID_GROUP,0);
        }else{
            groupID = Integer.parseInt("-"+intent.getIntExtra(ADAPTER_ID_GROUP,0));
        }
        setTitle(intent.getStringExtra(ADAPTER_ID_NAME));

        requestForVideos();
        enableHomeUpBack();
        initAppodealNative((NativeAdViewNewsFeed) findViewById(R.id.native_ad_view_news_feed));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void requestForVideos(){
        // Asks for 50 videos from the current offset with extended data, in the device's language.
        VKRequest request = new VKRequest("video.get", VKParameters.from("owner_id", groupID, "count", 50,"extended", 1, "offset", offset));
        // A fresh list per call, so each reply adds only its own page.
        final ArrayList<Item> items = new ArrayList<>();
        request.useSystemLanguage = true;
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // A missing field throws JSONException and ends parsing there, and the videos read
                // before it are still shown below.
                try{
                    JSONArray data = response.json.getJSONObject("response").getJSONArray("items");
                    for(int i = 0; i < data.length(); i++){
                        Item item = new Item();
                        JSONObject video = data.getJSONObject(i);
                        item.setOwner_id(video.getInt("owner_id"));
                        item.setId(video.getInt("id"));
                        if(video.has("photo_320")){
                            item.setPhoto_320(video.getString("photo_320"));
                        }else if(video.has("photo_130")){
                            item.setPhoto_320(video.getString("photo_130"));
                        }
                        item.setTitle(video.getString("title"));
                        item.setDuration(video.getInt("duration"));
                        item.setViews(video.getInt("views"));
                        item.setLikes(video.getJSONObject("likes").getInt("count"));
                        // Here access_key and platform are optional, so an entry without them
                        // is still listed.
                        if(video.has("access_key")){
                            item.setAccess_key(video.getString("access_key"));
                        }
                        if(video.has("platform")){
                            item.setPlatform(video.getString("platform"));
                        }
                        items.add(item);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The first reply, even an empty one, builds and attaches the adapter; later
                // replies only append.
                if(adapter == null){
                    adapter = new RecyclerNewsAdapter(VideoGroupList.this, items);
                    videoLV.setAdapter(adapter);
                    contentLoaded();
                    // The offset is advanced inside the callback, just before each follow-up
                    // request, so the first request always starts at 0.
                    final TimerSearchBreaker tsb = new TimerSearchBreaker(getActivity(),new TimerSearchBreaker.ISearchTask(){
                        @Override
                        public void searchUpdate(String search) {
                            offset+=50;
                            requestForVideos();
                        }
                    });
                    adapter.setOnScrollListener(new RecyclerNewsAdapter.OnScrollListener() {
                        @Override
                        public void onScroll() {
                            tsb.run("");
                        }
                    });
                }else{
                    adapter.addItems(items);
                }
            }

            @Override
            public void onError(VKError error) {
                // A failed later page gives its offset back, so the next scroll asks for it again.
                if (adapter != null) {
                    // The first page was asked for at offset 0 and never advanced, so only a later
                    // page has a step to give back.
                    offset -= 50;
                }
                contentFailed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow, enabled by enableHomeUpBack, closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
