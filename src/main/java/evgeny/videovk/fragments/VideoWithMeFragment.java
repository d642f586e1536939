/*
 * Shows videos fetched with the VK API method video.getUserVideos in the same layout and list as
 * the user's own videos, fifty per request. onCreateView builds the vertical list, shows the
 * spinner and sends the first request. Each response is parsed item by item into Item objects; the
 * first one creates the adapter and ties its scroll callback to a task that moves offset one page
 * forward and requests again, while later ones are appended. The adapter field separates first
 * from later pages, and offset is shared between the scroll task and the error handler.
 */
package evgeny.videovk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

public class VideoWithMeFragment extends Fragment {

    private RecyclerView videosLV;
    private View view;
    private LinearLayout contentLL;
    private RelativeLayout progressRl;
    private RecyclerNewsAdapter adapter;
    /**
     * offset is the index of the first video asked for; it rises in steps of 50, matching the
     * literal count sent in each request.
     */
    private boolean userScrolled = false;
    private int offset = 0;

    /**
     * Returns a new fragment with an empty argument bundle, which this class never reads.
     */
    public static VideoWithMeFragment getInstance() {

        Bundle args = new Bundle();
        VideoWithMeFragment fragment = new VideoWithMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the layout of the own-videos screen, so the view ids looked up below are the
        // same.
        view = inflater.inflate(R.layout.fragment_my_video, container, false);
        videosLV = (RecyclerView) view.findViewById(R.id.videosLV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        videosLV.setLayoutManager(layoutManager);
        // Panel fields must be set before the request is sent, because both callbacks end up in
        // contentLoaded.
        initProgressBar();
        requestForVideos();
        return view;
    }

    private void requestForVideos() {
        // The page size is written as a literal here, so it has to match the step used in the
        // scroll task.
        VKRequest request = new VKRequest("video.getUserVideos", VKParameters.from("count", 50, "offset", offset));
        // Each request fills its own list, which becomes either the adapter's initial data or an
        // appended page.
        final ArrayList<Item> items = new ArrayList<>();
        request.useSystemLanguage = true;
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                JSONObject resp = null;
                try {
                    resp = response.json.getJSONObject("response");
                    JSONArray array = resp.getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        Item item = new Item();
                        JSONObject object = array.getJSONObject(i);
                        item.setOwner_id(object.getInt("owner_id"));
                        item.setId(object.getInt("id"));
                        // The 320 thumbnail wins when both are present; the 130 one fills the same
                        // field otherwise.
                        if (object.has("photo_320")) {
                            item.setPhoto_320(object.getString("photo_320"));
                        } else {
                            if (object.has("photo_130")) {
                                item.setPhoto_320(object.getString("photo_130"));
                            }
                        }
                        // A missing title, duration or views key throws here; the items already
                        // collected stay in the list and are still delivered.
                        item.setTitle(object.getString("title"));
                        item.setDuration(object.getInt("duration"));
                        item.setViews(object.getInt("views"));
                        // A missing comments count becomes 0 rather than an exception.
                        item.setLikes(object.optInt("comments"));
                        if (object.has("access_key")) {
                            item.setAccess_key(object.getString("access_key"));
                        }
                        JSONObject obj = null;
                        if (object.has("files")) {
                            obj = object.getJSONObject("files");
                            if (obj.has("external")) {
                                item.setPlatform(obj.getString("external"));
                            }
                        }
                        items.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only a first response with an attached activity builds the adapter; if the
                // activity is gone, nothing is created and later scrolls cannot happen.
                if (getActivity() != null && adapter == null) {
                    adapter = new RecyclerNewsAdapter(getActivity(), items);
                    videosLV.setAdapter(adapter);
                    contentLoaded();
                    // scrolling requests the next page of videos
                    final TimerSearchBreaker tsb = new TimerSearchBreaker(getActivity(), new TimerSearchBreaker.ISearchTask() {
                        @Override
                        public void searchUpdate(String text) {
                            // Example: after the first page the offset goes from 0 to 50, so the
                            // next request returns items 50 to 99.
                            offset += 50;
                            requestForVideos();
                        }
                    });
                    adapter.setOnScrollListener(new RecyclerNewsAdapter.OnScrollListener() {
                        @Override
                        public void onScroll() {
                            tsb.run("");
                        }
                    });
                } else if (adapter != null) {
                    // Pages after the first are added to the end of the current list.
                    adapter.addItems(items);
                }
            }

            @Override
            public void onError(VKError error) {
                // A failed later page gives its offset back, so the next scroll asks for it again.
                if (adapter != null) {
                    // When the first request fails the adapter is still null, so the offset is
                    // left at 0.
                    offset -= 50;
                }
                // The spinner is removed even on failure, and the toast reports the error.
                contentLoaded();
                Toast.makeText(view.getContext(), R.string.load_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Finds the two panels in the inflated view and starts in the loading state.
     */
    protected void initProgressBar() {

        contentLL = (LinearLayout) view.findViewById(R.id.contentLL);
        progressRl = (RelativeLayout) view.findViewById(R.id.progressRl);
        contentProgress();
    }

    protected void contentProgress() {

        contentLL.setVisibility(View.GONE);
        progressRl.setVisibility(View.VISIBLE);
    }

    protected void contentLoaded() {

        contentLL.setVisibility(View.VISIBLE);
        progressRl.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Unlike the own-videos screen, nothing is reattached here; only the default behaviour
        // runs.
        super.onResume();
    }
}
