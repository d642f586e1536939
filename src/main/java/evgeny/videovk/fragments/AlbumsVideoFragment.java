/*
 * Loads the user's video albums with a single video.getAlbums request when the view is created and
 * shows them in a grid through GroupListAdapter. Tapping an album opens AlbumsVideosActivity with
 * that album's id and name. The progress panel stays up until the response arrives. A count of
 * zero leaves the grid without an adapter, so its empty view shows, and a request or parse error
 * ends loading with a message. The panel helpers repeat those of AbstractGroupsFriendsFragment,
 * but this class extends Fragment directly and keeps its own fields.
 */
package evgeny.videovk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import evgeny.videovk.Activity.AlbumsVideosActivity;
import evgeny.videovk.R;
import evgeny.videovk.adapters.GroupListAdapter;
import evgeny.videovk.util.Item;
import evgeny.videovk.util.L;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumsVideoFragment extends Fragment {
    private View view;
    private GroupListAdapter albumAdapter;
    private ArrayList<Long> albumIds;
    private GridViewWithHeaderAndFooter videosLV;
    private LinearLayout contentLL;
    private RelativeLayout progressRl;

    public static AlbumsVideoFragment getInstance(){
        Bundle args = new Bundle();
        AlbumsVideoFragment fragment = new AlbumsVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_albums_fragment, container, false);
        videosLV = (GridViewWithHeaderAndFooter) view.findViewById(R.id.listView);
        videosLV.setEmptyView(view.findViewById(R.id.emptyRel));
        // The panels must be found before the request starts, because its callbacks switch them.
        initProgressBar();
        requestForVideos();
        return view;
    }

    private void requestForVideos(){
        // Only the first 50 albums are requested; this screen asks for no further pages.
        VKRequest request = new VKRequest("video.getAlbums", VKParameters.from(VKApiConst.COUNT, 50));
        albumIds = new ArrayList<>();
        request.useSystemLanguage = true;
        // The callbacks switch the panels later, so the screen stays in the loading state when
        // this method returns.
        request.executeWithListener(new VKRequest.VKRequestListener() {

            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try {
                    JSONArray data;
                    ArrayList<Item> albums = new ArrayList<>();
                    L.d("getAlbums response = " + response.json);
                    // With a count of 0 the empty view shows; when parsing fails, the loading state
                    // ends with a message.
                    if(response.json.getJSONObject("response").getInt("count") > 0){
                        data = response.json.getJSONObject("response").getJSONArray("items");
                        // Each album keeps only its id and title; a missing key leaves that Item
                        // field at its default.
                        for (int i = 0; i < data.length(); i ++){
                            Item album = new Item();
                            JSONObject jsonObject = data.getJSONObject(i);
                            if(jsonObject.has("id"))album.setAlbumId(jsonObject.getLong("id"));
                            if(jsonObject.has("title"))album.setName(jsonObject.getString("title"));
                            albums.add(album);
                        }
                        // The response may arrive after the fragment has left its activity. In
                        // that case nothing is shown and the progress panel stays up.
                        if(getActivity() != null){
                            albumAdapter = new GroupListAdapter(getActivity(), 0, albums);
                            videosLV.setAdapter(albumAdapter);
                            // The handler reads albumAdapter when tapped, so a position maps to an
                            // album in the adapter that is current at that moment.
                            videosLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(), AlbumsVideosActivity.class);
                                    intent.putExtra(AlbumsVideosActivity.ALBUM_ID, albumAdapter.getItem(position).getAlbumId());
                                    intent.putExtra(AlbumsVideosActivity.ALBUM_NAME, albumAdapter.getItem(position).getName());
                                    startActivity(intent);
                                }
                            });
                            contentLoaded();
                        }
                        L.d("getAlbums count = " + albumIds.size());
                    } else {
                        contentLoaded();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    contentFailed();
                }
            }

            @Override
            public void onError(VKError error) {
                L.d("getAlbums error = " + error);
                contentFailed();
            }
        });
    }

    /**
     * This reads the view field, so onCreateView must assign it before calling this method.
     */
    protected void initProgressBar(){
        contentLL = (LinearLayout) view.findViewById(R.id.contentLL);
        progressRl = (RelativeLayout)view.findViewById(R.id.progressRl);
        contentProgress();
    }

    protected void contentProgress(){
        contentLL.setVisibility(View.GONE);
        progressRl.setVisibility(View.VISIBLE);
    }

    protected void contentLoaded(){
        contentLL.setVisibility(View.VISIBLE);
        progressRl.setVisibility(View.GONE);
    }

    /**
     * Ends the loading state after a failed request and tells the user so.
     */
    protected void contentFailed(){
        contentLoaded();
        Toast.makeText(view.getContext(), R.string.load_error, Toast.LENGTH_LONG).show();
    }
}
