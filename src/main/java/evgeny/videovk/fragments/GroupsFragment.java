/*
 * Pages through the user's communities 50 at a time with groups.get and shows each one's name and
 * photo in a grid. Tapping one opens VideoGroupList with that community's id and name. The offset
 * field advances by 50 before each further request and is given back when a later page fails. The
 * first response creates the adapter and ends the loading state, and later responses are appended.
 * The userScrolled flag limits loading to one page for each user drag.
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
import com.vk.sdk.api.model.VKApiCommunity;
import com.vk.sdk.api.model.VKList;

import evgeny.videovk.Activity.VideoGroupList;
import evgeny.videovk.R;
import evgeny.videovk.adapters.GroupListAdapter;
import evgeny.videovk.util.Item;
import evgeny.videovk.util.L;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class GroupsFragment extends AbstractGroupsFriendsFragment {

    private GroupListAdapter adapter;
    private GridViewWithHeaderAndFooter groupList;
    /**
     * This is the start of the newest page requested. The scroll listener raises it before a
     * request and onError lowers it.
     */
    private int offset = 0;
    private boolean userScrolled = false;

    public static GroupsFragment getInstance(){
        Bundle args = new Bundle();
        GroupsFragment fragment = new GroupsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        view = inflater.inflate(R.layout.activity_group_list, container, false);
        groupList = (GridViewWithHeaderAndFooter) view.findViewById(R.id.listView);
        initProgressBar(view);
        requestGroups();
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoGroupList.class);
                intent.putExtra(VideoGroupList.ADAPTER_ID_GROUP, adapter.getItem(position).getId());
                intent.putExtra(VideoGroupList.ADAPTER_ID_NAME, adapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        setOnScroll();

        return view;
    }

    private void requestGroups(){
        // extended=1 asks groups.get for full community objects rather than bare ids, and the
        // parsing below reads their names and photos.
        final VKRequest request = new VKRequest("groups.get", VKParameters.from("extended", 1,
                VKApiConst.COUNT, 50,
                "offset", offset));
        request.useSystemLanguage = true;
        ArrayList<Item> items = new ArrayList<Item>();
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // The SDK's VKList builds the communities from the raw response, so no JSON
                // parsing is done here.
                VKList<VKApiCommunity> communities = new VKList<VKApiCommunity>(response.json, VKApiCommunity.class);
                for (VKApiCommunity v : communities) {
                    Item item = new Item();
                    item.setId(v.id);
                    item.setName(v.name);
                    item.setPhoto_100(v.photo_100);
                    items.add(item);
                    L.d("request name = " + v.name);
                }
                // The adapter is null only for the first page, which is also the only one that
                // ends the loading state.
                if(adapter == null){
                    adapter = new GroupListAdapter(getActivity(), 0, items);
                    groupList.setAdapter(adapter);
                    contentLoaded();
                }else{
                    adapter.addItems(items);
                }
            }

            @Override
            public void onError(VKError error) {
                // A failed later page gives its offset back, so the next drag asks for it again.
                System.out.println("Ошибка" + error.errorMessage);
                if (adapter != null) {
                    // A failed first page added no offset, so none is taken back.
                    offset -= 50;
                }
                contentFailed();
            }

        });
    }

    public void setOnScroll(){
        groupList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a touch drag sets the flag, so layout passes and flings alone never load a
                // page.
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
                // A load fires once the last visible cell is within 8 of the end, or when the list
                // has 8 or fewer items. With 100 groups, offset 100 and 12 cells shown, it fires
                // from first visible 80, because 80 + 12 >= 92.
                if (userScrolled && totalItemCount != 0 && (totalItemCount >= offset)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 8 || totalItemCount <= 8)) {
                    L.d("request scroll");
                    offset = offset + 50;
                    requestGroups();
                    // Clearing the flag makes the next page wait for another drag.
                    userScrolled = false;
                }
            }

        });
    }
}
