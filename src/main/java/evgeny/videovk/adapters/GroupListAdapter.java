/*
 * Binds Item entries to grid cells, showing each name and loading each photo in the background
 * through Picasso, with a folder placeholder until the image arrives; further pages are appended
 * through addItems.
 */
package evgeny.videovk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import evgeny.videovk.R;
import evgeny.videovk.util.Item;

import java.util.ArrayList;

/**
 * Grid cells of friends, groups or albums: photo and name.
 */
public class GroupListAdapter extends ArrayAdapter<Item> {

    public GroupListAdapter(Context context, int resource, ArrayList<Item> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled cell is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_group, parent, false);
        }
        Item item = getItem(position);
        ((TextView) convertView.findViewById(R.id.nameTV)).setText(item.getName());
        // Picasso cancels an earlier request into the same ImageView, so a recycled cell doesn't
        // end up with the previous item's photo.
        Picasso.with(getContext()).load(item.getPhoto_100()).placeholder(R.mipmap.ic_folder_image)
                .into((ImageView) convertView.findViewById(R.id.photoIV));
        return convertView;
    }

    /**
     * Appends a page of items.
     */
    public void addItems(ArrayList<Item> items) {
        // ArrayAdapter.addAll appends after the current items and, by default, notifies the grid,
        // so it grows without being rebuilt.
        addAll(items);
    }
}
