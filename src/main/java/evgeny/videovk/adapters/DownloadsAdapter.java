/*
 * Turns a list of downloaded file paths into grid cells, each with a video icon and the file's
 * name, and hands a tapped path back to its DownloadActivity through showDialogAlert.
 */
package evgeny.videovk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evgeny.videovk.Activity.DownloadActivity;
import evgeny.videovk.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells of the downloaded video files; a tap offers the players for that file.
 */
public class DownloadsAdapter extends ArrayAdapter<String> {
    /**
     * Typed as DownloadActivity rather than Context because the cells call its showDialogAlert.
     */
    private final DownloadActivity activity;

    public DownloadsAdapter(DownloadActivity activity, int resource, ArrayList<String> paths) {
        super(activity, resource, paths);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and only a new one is inflated, from the same item_group
        // layout the group grid uses.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_group, parent, false);
        }
        // final so the click listener below captures this position's path.
        final String path = getItem(position);
        ((ImageView) convertView.findViewById(R.id.photoIV)).setImageResource(R.drawable.ic_ondemand_video_black_48dp);
        ((TextView) convertView.findViewById(R.id.nameTV)).setText(new File(path).getName());
        // The listener is set again on every bind, so a recycled cell never keeps the previous
        // file's path.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDialogAlert(path);
            }
        });
        return convertView;
    }
}
