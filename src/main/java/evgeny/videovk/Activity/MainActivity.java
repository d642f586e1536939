/*
 * Shows the VK news feed reduced to its videos, in a RecyclerView that grows page by page.
 * requestVideoNews sends newsfeed.get with the start_from cursor, and a new worker thread parses
 * the reply into Item lists. The worker then posts the UI step back through a main-looper Handler,
 * which either builds the RecyclerNewsAdapter or appends to it. Scrolling asks for the next page
 * through a TimerSearchBreaker. The filter dialog stores a sort choice and resets the cursor and
 * adapter so the feed reloads under it, while analytics events and Appodeal native ads are set up
 * alongside.
 */
package evgeny.videovk.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import evgeny.videovk.Activity.core.AnalyticsApplication;
import evgeny.videovk.R;
import evgeny.videovk.adapters.RecyclerNewsAdapter;
import evgeny.videovk.preferences.AppPreferences;
import evgeny.videovk.util.CheckToGooglePlay;
import evgeny.videovk.util.Item;
import evgeny.videovk.util.TimerSearchBreaker;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{

    private RecyclerView listView;
    /** Десериализация этого видео*/
    private Item item;
    private NativeAdViewAppWall nativeAdView;
    /**
     * Paging cursor for newsfeed.get: empty for the first page, then the reply's next_from. It is
     * written on the parsing thread and reset to empty by the filter dialog.
     */
    private String start_from = "";
    private Toolbar toolbar;
    private LinearLayoutManager layoutManager;
    private RecyclerNewsAdapter adapter;
    private int deviceWidth;
    private boolean userScrolled;
    /**
     * Bound to the main looper so the parsing thread can hand its results to the UI thread; the
     * delayed ad display also goes through it.
     */
    private Handler handler;
    /**
     * Set once a reply carries no next_from; while it is true requestVideoNews sends nothing,
     * until the filter dialog clears it.
     */
    private boolean allNewsDownloaded = false;
    private Tracker mTracker;
    private ImageView photoTV;
    private ImageView notDownloadIV;
    private TextView titleTV;
    private TextView likesTV;
    private TextView txtDurationVid;
    private TextView txtViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this call
        // must stay ahead of it; the flag asks for the action bar to overlay the content.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_main_recyclerview);
        initProgressBar();
        // Native icon caching, a disabled network and user interests are all set before
        // Appodeal.initialize runs below.
        Appodeal.setAutoCacheNativeIcons(true);
        Appodeal.disableNetwork(this,"cheetah");
        Appodeal.getUserSettings(this).setInterests("games, movies, cartoon, film, video");
        // The auto-cache and initialize calls take Appodeal ad-type bit masks.
        Appodeal.setAutoCache(Appodeal.NATIVE, false);
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 513);
        listView = (RecyclerView) findViewById(R.id.listView);
        layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Created before the first request is sent, because the reply's parsing thread posts its
        // results through this handler.
        handler = new Handler(Looper.getMainLooper());
        // Starts loading the first page; the list stays empty until that reply builds the adapter.
        requestVideoNews();
        initProgressBar();
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // One analytics event is sent for every creation of this activity, including re-creation.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("StartActivityMain")
                .setAction("Share")
                .build());
        initNavigationView(toolbar, this);
        new CheckToGooglePlay(this);
        initAppodealNative((NativeAdViewNewsFeed) findViewById(R.id.native_ad_view_news_feed));
        // Native ads are shown two seconds after creation; an exception from showNativeAds is
        // caught and printed instead of being thrown on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    showNativeAds();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 2000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        String name = "Возврат на активити мэйн";
        // A screen view is sent on every resume, so the first start counts as well as each return.
        mTracker.setScreenName("Image~" + name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter entry is handled, yet true is returned for every item, so any other item
        // is also reported as consumed.
        switch (item.getItemId()){
            case R.id.filter:
                showFilterDialog();
                break;
        }
        return true;
    }

    /**
     * Builds a dialog with a sort spinner; OK stores the choice and reloads the feed from its
     * first page, Cancel only closes it.
     */
    private void showFilterDialog(){
        View content = getActivity().getLayoutInflater().inflate(R.layout.layout_filter_download, null);
        final AppCompatSpinner spnrSort = (AppCompatSpinner) content.findViewById(R.id.spnrSort);
        // The spinner position is the stored sort value itself, so position 1 is the "all videos"
        // choice tested in requestVideoNews and any other position keeps only downloadable videos.
        spnrSort.setSelection(AppPreferences.getDownloadSort(getApplicationContext()));

        final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
        mMaterialDialog.setView(content);
        mMaterialDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the sort also resets paging. Clearing the cursor, the end flag and the
                // adapter makes the next reply build a fresh adapter and replace the list instead
                // of appending to it.
                AppPreferences.setDownloadSort(getActivity(),spnrSort.getSelectedItemPosition());
                start_from = "";
                allNewsDownloaded = false;
                adapter = null;
                requestVideoNews();
                mMaterialDialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    /** Начальный метод. Вызывает запрос на сервер */
    public void requestVideoNews(){
        // Once the last page has been seen, scroll-triggered and chained calls fall through here
        // without a request.
        if(!allNewsDownloaded){
            // Asks for 6 news entries of type video after the cursor. Each entry can hold several
            // videos, so one page can yield more or fewer than 6 items.
            VKRequest request = new VKRequest("newsfeed.get", VKParameters.from("filters", "video", "return_banned", 0, "count", 6, "start_from", start_from));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(final VKResponse response) {
                    super.onComplete(response);
                    final ArrayList<Item> itemsAll = new ArrayList<>();
                    final ArrayList<Item> itemsDownloadable = new ArrayList<>();
                    // Parsing runs off the main thread; its results reach the views and adapter
                    // only through handler.post, because those must be touched on the main thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //ОБработка случящихся ошибок
                            try {
                                //Создаю модельное видео
                                final JSONObject finalVideo = new JSONObject();
                                // Every entry's own video list is copied into one flat array, so
                                // later steps see a single list of videos.
                                final JSONArray finalVideoItems = new JSONArray();
                                finalVideo.put("items", finalVideoItems);

                                // For example, entries holding 3 and 1 videos give a flat array of
                                // 4, in feed order.
                                for (int i = 0; i < response.json.getJSONObject("response").getJSONArray("items").length(); i++) {
                                    JSONArray videoItems = response.json.getJSONObject("response").getJSONArray("items").getJSONObject(i).getJSONObject("video").getJSONArray("items");
                                    for (int j = 0; j < videoItems.length(); j++) {
                                        finalVideoItems.put(videoItems.get(j));
                                    }
                                }
                                //Проверяю, есть ли новости по запросу next_from. Если нет, то запрос не отправляется.
                                if(response.json.getJSONObject("response").has("next_from")){
                                    start_from = response.json.getJSONObject("response").getString("next_from");
                                }else{
                                    // No next_from means the feed is exhausted; this flag stops
                                    // all later requests.
                                    allNewsDownloaded = true;
                                }

                                finalVideo.put("count", finalVideoItems.length());
                                //Начало десериализации
                                final JSONArray data = finalVideo.getJSONArray("items");
                                // getInt and getString throw JSONException when a field is
                                // missing. That jumps to the catch below, so the whole page is
                                // dropped and nothing is posted to the UI.
                                for (int i = 0; i < data.length(); i++) {
                                    item = new Item();
                                    JSONObject video = data.getJSONObject(i);
                                    item.setOwner_id(video.getInt("owner_id"));
                                    item.setId(video.getInt("id"));
                                    // The 320-pixel thumbnail is preferred, the 130-pixel one is
                                    // the fallback, and with neither the item keeps no photo.
                                    if (video.has("photo_320")) {
                                        item.setPhoto_320(video.getString("photo_320"));
                                    } else if (video.has("photo_130")) {
                                        item.setPhoto_320(video.getString("photo_130"));
                                    }
                                    item.setTitle(video.getString("title"));
                                    item.setDuration(video.getInt("duration"));
                                    item.setViews(video.getInt("views"));
                                    item.setLikes(video.getJSONObject("likes").getInt("count"));
                                    // A video without access_key is still listed.
                                    if (video.has("access_key")) {
                                        item.setAccess_key(video.getString("access_key"));
                                    }
                                    // Every video goes into itemsAll, but only one with no
                                    // platform field also goes into itemsDownloadable; e.g. 4
                                    // videos, 1 with a platform, give 4 and 3.
                                    if (video.has("platform")) {
                                        item.setPlatform(video.getString("platform"));
                                    } else {
                                        itemsDownloadable.add(item);
                                    }
                                    itemsAll.add(item);
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A later page is appended to the existing adapter
                                        // according to the stored sort.
                                        if (adapter != null) {
                                            // Sort 1 shows every video; any other value shows only
                                            // downloadable ones, so the 4-and-3 example adds 4 or
                                            // 3 rows.
                                            if(AppPreferences.getDownloadSort(getApplicationContext()) == 1){
                                                adapter.addItems(itemsAll);
                                            }else{
                                                adapter.addItems(itemsDownloadable);
                                                // A page of external videos only adds nothing, yet the
                                                // feed may go on: the next page is asked for at once.
                                                if (itemsDownloadable.isEmpty()) {
                                                    requestVideoNews();
                                                }
                                            }
                                        } else {
                                            // First reply after start or after the filter reset:
                                            // the adapter is built here with the list the sort
                                            // selects.
                                            if(AppPreferences.getDownloadSort(getApplicationContext()) == 1){
                                                adapter = new RecyclerNewsAdapter(MainActivity.this, itemsAll);
                                            }else{
                                                adapter = new RecyclerNewsAdapter(MainActivity.this, itemsDownloadable);
                                            }
                                            listView.setAdapter(adapter);
                                            // The loading state is left only once the adapter is
                                            // attached.
                                            contentLoaded();
                                            // One TimerSearchBreaker is made per adapter; its
                                            // callback ignores the search text and asks for the
                                            // next page with the current cursor.
                                            final TimerSearchBreaker tsb = new TimerSearchBreaker(getActivity(), new TimerSearchBreaker.ISearchTask() {
                                                @Override
                                                public void searchUpdate(String search) {
                                                    requestVideoNews();
                                                }
                                            });
                                            // Scroll events from the adapter feed the breaker with
                                            // an empty string, which leads to requestVideoNews.
                                            adapter.setOnScrollListener(new RecyclerNewsAdapter.OnScrollListener() {
                                                @Override
                                                public void onScroll() {
                                                    tsb.run("");
                                                }
                                            });
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                // A malformed reply leaves the list and paging state as they were;
                                // on the first page the adapter is not built and contentLoaded is
                                // not called.
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }

                @Override
                public void onError(VKError error) {
                    // start_from moves only on a reply, so the next scroll asks for this page again.
                    contentFailed();
                }
            });
        }
    }


    /**
     * Builds a standalone row from item_layout with a fixed title, thumbnail and duration, hiding
     * the download mark, view and like counters. A tap sends an analytics event and opens an
     * external video with ACTION_VIEW.
     */
    public View initVova(){
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_layout, null);
        photoTV = (ImageView) headerView.findViewById(R.id.photoTV);
        notDownloadIV = (ImageView) headerView.findViewById(R.id.notDownloadIV);
        ImageView imageEye = (ImageView) headerView.findViewById(R.id.imageEye);
        ImageView heartIV = (ImageView) headerView.findViewById(R.id.heartIV);
        titleTV = (TextView) headerView.findViewById(R.id.titleTV);
        likesTV = (TextView) headerView.findViewById(R.id.likesCountTV);
        txtDurationVid = (TextView) headerView.findViewById(R.id.txtDurationVideo);
        txtViews = (TextView) headerView.findViewById(R.id.txViews);
        titleTV.setText("Russian Hackers / Русские Хакеры");
        // The thumbnail loads asynchronously, showing the placeholder until it arrives, and is
        // scaled to fill the view by cropping.
        Picasso.with(this).load("https://pp.vk.me/c638121/v638121373/1abf5/vEENx5oAkw8.jpg").placeholder(R.drawable.ic_ondemand_video_black_48dp).fit().centerCrop().into(photoTV);
        txtDurationVid.setText("00:56");
        // The counters and markers are hidden because this row has no feed data behind them.
        notDownloadIV.setVisibility(View.GONE);
        imageEye.setVisibility(View.GONE);
        heartIV.setVisibility(View.GONE);
        txtViews.setVisibility(View.GONE);
        likesTV.setVisibility(View.GONE);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Youtube hackers")
                        .setAction("Action")
                        .build());
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=Nb7eDLL4Fl0"));
                startActivity(intent);
            }
        });
        return headerView;
    }
}
