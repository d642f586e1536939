/*
 * Serves as the base for the list fragments and switches their screen between a progress panel and
 * a content panel. A subclass assigns view, calls initProgressBar on it to find both panels and
 * start in the loading state, and later calls contentLoaded or contentFailed. Those two methods
 * use the panel fields, so they fail if called before initProgressBar.
 */
package evgeny.videovk.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import evgeny.videovk.R;

public class AbstractGroupsFriendsFragment extends Fragment {
    protected LinearLayout contentLL;
    protected RelativeLayout progressRl;
    protected View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // The subclasses shown override this method and inflate the same layout themselves,
        // keeping the view field set.
        view = inflater.inflate(R.layout.activity_group_list, container, false);
        return view;
    }

    protected void initProgressBar(View view){
        contentLL = (LinearLayout)view.findViewById(R.id.contentLL);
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
