/*
 * Shows the video files found in the chosen download folder as a grid and lets the user open one
 * in the app's own player or an outside one. onCreate makes sure a download folder is stored,
 * falling back to FileManager's video folder. It then asks FileManager for the file paths and
 * hands them to DownloadsAdapter; with no list, the grid shows its empty view. showDialogAlert
 * lets the user pick a player for a given path.
 */
package evgeny.videovk.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;

import evgeny.videovk.R;
import evgeny.videovk.adapters.DownloadsAdapter;
import evgeny.videovk.preferences.AppPreferences;
import evgeny.videovk.util.FileManager;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

public class DownloadActivity extends BaseActivity {

    private GridViewWithHeaderAndFooter downloadGV;
    private ArrayList<String> paths;

    private String path;
    private TextView textTV;
    private DownloadsAdapter downloadsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        initNavigationView(null, this);
        downloadGV = (GridViewWithHeaderAndFooter) findViewById(R.id.downloadGV);
        textTV = (TextView) findViewById(R.id.textTV);
        // The grid shows emptyRel whenever it has no adapter or its adapter holds no items.
        downloadGV.setEmptyView(findViewById(R.id.emptyRel));
        // On the first visit, the default folder is stored so the lookup below has a path to read.
        if(AppPreferences.getDownloadPath(getApplicationContext()) == null) {
            AppPreferences.setDownloadPath(getApplicationContext(), FileManager.getVideoFolderPath());
        }
        if(AppPreferences.getDownloadPath(getActivity()) != null) {
            // The label reads "videos from the last chosen folder", followed by the stored path.
            textTV.setText("Видео из последней выбранной папки: " + AppPreferences.getDownloadPath(getActivity()));
            paths = FileManager.getListOfFilesPreferences(getActivity());
        }
        // When no list was produced, no adapter is set and the empty view stays visible.
        if(paths!=null) {
            downloadsAdapter = new DownloadsAdapter(this, 0, paths);
            downloadGV.setAdapter(downloadsAdapter);
        }

    }

    @Override
    protected void onResume() {
        // An Appodeal ad is shown on resume only when preferences allow it; any exception from the
        // ad SDK is printed and the screen carries on.
        if(AppPreferences.isShowAd(getActivity())) {
            try {
                Appodeal.show(this, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initAppodealNative((NativeAdViewNewsFeed) findViewById(R.id.native_ad_view_news_feed));

        super.onResume();
    }

    /**
     * Builds a dialog with two choices for the given file path: VideoPlayerActivity, which
     * receives the path under its URI extra, or an outside player through intentToNativePlayer. If
     * the outside launch throws, the error is printed and the dialog stays open, so the user can
     * pick the other player or cancel.
     */
    public void showDialogAlert(final String path) {
        View content = getActivity().getLayoutInflater().inflate(R.layout.alert_chose_native_player, null);
        Button myPlayerBtn = (Button) content.findViewById(R.id.myPlayerBtn);
        Button nativePlayerBtn = (Button) content.findViewById(R.id.nativePlayerBtn);
        final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
        mMaterialDialog.setView(content);
        myPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra(VideoPlayerActivity.URI, path);
                startActivity(intent);
                mMaterialDialog.dismiss();
            }
        });
        nativePlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    intentToNativePlayer(path);
                    mMaterialDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        mMaterialDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item returns true; home closes the screen.
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

}
