/*
 * Pages through the user's friends 50 at a time with friends.get and shows each one's name and
 * photo in a grid. Tapping a friend opens VideoGroupList with that friend's id and name and
 * ISFRIEND set to true. The offset field is shared state: the scroll listener advances it by 50
 * before each further request, and onError takes it back for later pages. The first response
 * creates the adapter and ends the loading state; later responses go through
 * GroupListAdapter.addItems. The userScrolled flag lets only a user's drag start a load.
 */
package evgeny.videovk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import evgeny.videovk.Activity.VideoGroupList;
import evgeny.videovk.R;
import evgeny.videovk.adapters.GroupListAdapter;
import evgeny.videovk.util.Item;
import evgeny.videovk.util.L;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends AbstractGroupsFriendsFragment {

    private GroupListAdapter adapter;
    private GridViewWithHeaderAndFooter friendList;
    /**
     * This is the start of the newest page requested, raised by 50 just before each further
     * request. The third page is therefore fetched with offset 100.
     */
    private int offset = 0;
    /**
     * A touch drag sets this flag and starting a request clears it, so one drag loads at most one
     * page.
     */
    private boolean userScrolled = false;

    public static FriendsFragment getInstance(){
        Bundle args = new Bundle();
        FriendsFragment fragment = new FriendsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        view = inflater.inflate(R.layout.activity_group_list, container, false);
        friendList = (GridViewWithHeaderAndFooter) view.findViewById(R.id.listView);
        initProgressBar(view);
        requestFriends();
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoGroupList.class);
                // The friend's id goes under the ADAPTER_ID_GROUP key, the same key GroupsFragment
                // uses for a group id.
                intent.putExtra(VideoGroupList.ADAPTER_ID_GROUP, adapter.getItem(position).getId());
                intent.putExtra(VideoGroupList.ADAPTER_ID_NAME, adapter.getItem(position).getName());
                intent.putExtra(VideoGroupList.ISFRIEND, true);
                startActivity(intent);
            }
        });
        setOnScroll();


        return view;
    }

    private void requestFriends(){
        // The offset is read when the request is built, so a later change to the field does not
        // affect a request already in flight.
        final VKRequest request = new VKRequest("friends.get", VKParameters.from(VKApiConst.FIELDS, "photo_50",
                VKApiConst.COUNT, 50,
                "offset", offset));
        request.useSystemLanguage = true;
        // This is a fresh list for each page. It is filled inside the callback and then either
        // becomes the first adapter's data or is appended.
        ArrayList<Item> items = new ArrayList<Item>();
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                JSONArray friends;
                try {
                    // A JSON error stops the loop, but the catch only logs it. The friends parsed
                    // so far still reach the adapter below, and a failed first page still ends the
                    // loading state.
                    friends = response.json.getJSONObject("response").getJSONArray("items");
                    for (int i = 0; i < friends.length(); i++) {
                        JSONObject friend = friends.getJSONObject(i);
                        Item item = new Item();
                        if(friend != null && friend.has("id"))item.setId(friend.getInt("id"));
                        // The name is set only when both parts are present, joined with one space.
                        if(friend != null && friend.has("first_name") && friend.has("last_name")){
                            item.setName(friend.getString("first_name") + " " + friend.getString("last_name"));
                        }
                        if(friend != null && friend.has("photo_50")){
                            // The 50 px photo URL is stored through setPhoto_100.
                            item.setPhoto_100(friend.getString("photo_50"));
                        }
                        items.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is null only for the first page, which also takes the screen out of
                // the loading state.
                if(adapter == null){
                    adapter = new GroupListAdapter(getActivity(), 0, items);
                    friendList.setAdapter(adapter);
                    contentLoaded();
                }else{
                    adapter.addItems(items);
                }
            }

            @Override
            public void onError(VKError error) {
                // A failed later page gives its offset back, so the next drag asks for it again.
                System.out.println("Ошибка" + error.errorMessage);
                // A failed first page added no offset, so none is taken back.
                if (adapter != null) {
                    offset -= 50;
                }
                contentFailed();
            }

        });
    }

    public void setOnScroll(){
        friendList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a touch drag sets the flag. Flings and idle states leave it as it is.
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        userScrolled = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                L.d("request firstVisibleItem = " + firstVisibleItem +
                        ", visibleItemCount = " + visibleItemCount +
                        ", totalItemCount = " + totalItemCount);
                // A page loads once per drag, when the last visible item comes within 8 of the end
                // or the whole list is 8 or fewer. With 50 items loaded, offset 50 and 10 cells
                // shown, it fires from first visible 32.
                if (userScrolled && totalItemCount != 0 && (totalItemCount >= offset)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 8 || totalItemCount <= 8)) {
                    L.d("request scroll");
                    // The totalItemCount >= offset check stops loading once offset runs ahead of
                    // the count. If a later page brings 30 friends, the total is 80. The next drag
                    // asks with offset 100, gets nothing, and from then on 80 < 100 blocks further
                    // requests.
                    offset = offset + 50;
                    requestFriends();
                    // After this, the next page needs a new drag, even while this page is still
                    // loading.
                    userScrolled = false;
                }
            }

        });
    }
}
