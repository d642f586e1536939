/*
 * Loads pages of fifty videos with the VK API method video.get and shows them in a vertical
 * RecyclerView, with a progress panel until the first response. onCreateView builds the list,
 * switches to the loading state and sends the first request; the response listener turns each JSON
 * item into an Item. The adapter field marks the first page: while it is null, a response creates
 * the adapter and hooks its scroll callback to a task that raises offset and requests again; once
 * it exists, each response is appended to it. offset and adapter are the state these callbacks
 * share, and onResume puts the stored adapter back on the list.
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

public class MyVideoFragment extends Fragment {

    private RecyclerView videosLV;
    private View view;
    private LinearLayout contentLL;
    private RelativeLayout progressRl;
    private RecyclerNewsAdapter adapter;
    /**
     * Page size sent with each request; the scroll task advances offset by a literal 50, so this
     * value and that step must change together or pages would overlap or skip items.
     */
    private int countVideos = 50;
    /**
     * Index of the first video asked for: 0 for the first page, 50 after one scroll, 100 after
     * two.
     */
    private int offset = 0;
    private boolean userScrolled = false;

    /**
     * The argument bundle is empty and nothing in this class reads it.
     */
    public static MyVideoFragment getInstance() {

        Bundle args = new Bundle();
        MyVideoFragment fragment = new MyVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_my_video, container, false);
        videosLV = (RecyclerView) view.findViewById(R.id.videosLV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        videosLV.setLayoutManager(layoutManager);
        // Must run before requestForVideos, since both response callbacks call contentLoaded,
        // which uses the two panel fields assigned here.
        initProgressBar();
        requestForVideos();
        return view;
    }

    @Override
    public void onResume() {

        // The adapter is null until the first response arrives, so there is nothing to reattach
        // before then.
        if (adapter != null && videosLV != null) {
            videosLV.setAdapter(adapter);
        }
        super.onResume();
    }

    private void requestForVideos() {
        VKRequest request = new VKRequest("video.get", VKParameters.from("count", countVideos, "offset", offset));
        // A fresh list per request: the first page's list is handed to the adapter constructor,
        // each later one to addItems.
        final ArrayList<Item> items = new ArrayList<>();
        request.useSystemLanguage = true;
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try {
                    JSONObject resp = response.json.getJSONObject("response");
                    JSONArray array = resp.getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        Item item = new Item();
                        JSONObject object = array.getJSONObject(i);
                        item.setOwner_id(object.getInt("owner_id"));
                        item.setId(object.getInt("id"));
                        // photo_320 is preferred and photo_130 is stored in the same field as a
                        // fallback; with neither key the thumbnail stays unset.
                        if (object.has("photo_320")) {
                            item.setPhoto_320(object.getString("photo_320"));
                        } else {
                            if (object.has("photo_130")) {
                                item.setPhoto_320(object.getString("photo_130"));
                            }
                        }
                        // getString and getInt throw JSONException on a missing key, which ends
                        // the loop; the catch only logs, so items parsed before the failure are
                        // still shown below.
                        item.setTitle(object.getString("title"));
                        item.setDuration(object.getInt("duration"));
                        item.setViews(object.getInt("views"));
                        // optInt gives 0 when the count is absent instead of throwing, so this
                        // field alone never aborts the parse.
                        item.setLikes(object.optInt("comments"));
                        if (object.has("access_key")) {
                            item.setAccess_key(object.getString("access_key"));
                        }
                        JSONObject obj = null;
                        // The platform is set only when both files and its external key exist.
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

                // A null adapter means this is the first page; when getActivity is null the
                // response is dropped and the adapter stays null.
                if (getActivity() != null && adapter == null) {
                    adapter = new RecyclerNewsAdapter(getActivity(), items);
                    videosLV.setAdapter(adapter);
                    contentLoaded();
                    // scrolling requests the next page of videos
                    final TimerSearchBreaker tsb = new TimerSearchBreaker(getActivity(), new TimerSearchBreaker.ISearchTask() {
                        @Override
                        public void searchUpdate(String text) {
                            // The offset is raised before the request is built, so it reads the
                            // next page: from 0 to 50 asks for items 50 to 99.
                            offset += 50;
                            requestForVideos();
                        }
                    });
                    adapter.setOnScrollListener(new RecyclerNewsAdapter.OnScrollListener() {
                        @Override
                        public void onScroll() {
                            // Every scroll event the adapter reports goes through the task object
                            // with an empty text argument.
                            tsb.run("");
                        }
                    });
                } else if (adapter != null) {
                    // Later pages are appended to the existing list instead of replacing it.
                    adapter.addItems(items);
                }
            }

            @Override
            public void onError(VKError error) {
                // A failed later page gives its offset back, so the next scroll asks for it again.
                if (adapter != null) {
                    // On a failed first page the adapter is still null, so offset stays at 0.
                    offset -= 50;
                }
                // The progress panel is hidden on failure too, so the screen is not left on the
                // spinner.
                contentLoaded();
                Toast.makeText(view.getContext(), R.string.load_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void initProgressBar() {

        // Both panels come from the inflated view, so this works only after onCreateView has
        // assigned view.
        contentLL = (LinearLayout) view.findViewById(R.id.contentLL);
        progressRl = (RelativeLayout) view.findViewById(R.id.progressRl);
        contentProgress();
    }

    /**
     * Exactly one of the two panels is visible at a time; this shows the spinner.
     */
    protected void contentProgress() {

        contentLL.setVisibility(View.GONE);
        progressRl.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of contentProgress: the list content becomes visible and the spinner is removed.
     */
    protected void contentLoaded() {

        contentLL.setVisibility(View.VISIBLE);
        progressRl.setVisibility(View.GONE);
    }

}
