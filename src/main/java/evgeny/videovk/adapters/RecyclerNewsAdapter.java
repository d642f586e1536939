/*
 * Shows a list of video items in a RecyclerView, one row each with a formatted duration, a title
 * and a preview image sized to the screen width. A tap on a row starts ChoseQualityActivity with
 * the row item's getOwner_id, getId and getAccess_key values as string extras. The constructor
 * works out the preview size once, and each new view holder applies it. Binding a row near the end
 * of the list, or any row while the list is short, calls the registered OnScrollListener so the
 * owner can fetch more items. The owner then hands them to addItems.
 */
package evgeny.videovk.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import evgeny.videovk.Activity.ChoseQualityActivity;
import evgeny.videovk.R;
import evgeny.videovk.util.ConverterUtil;
import evgeny.videovk.util.Item;
import evgeny.videovk.util.L;

import java.util.ArrayList;
import java.util.List;

public class RecyclerNewsAdapter extends RecyclerView.Adapter<RecyclerNewsAdapter.MyViewHolder> {
    /**
     * This is the caller's own list, not a copy made here. addItems appends to it, and getItem,
     * getItemCount and the click handler all read from it.
     */
    private final List<Item> mItems;
    private final Activity mContext;
    private int adPosition = 0;
    /**
     * The preview size in pixels is fixed at construction: the display width less 20 dp, with a
     * height of 0.56 times that width. On a 1080 px display where 20 dp is 60 px, screenWidth is
     * 1020 and previewHeight is (int)(1020 * 0.56) = 571.
     */
    private int screenWidth;
    private int previewHeight;
    private OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public RecyclerNewsAdapter(Activity activity, ArrayList<Item> newsArrayList)
    {
        mContext = activity;
        this.mItems = newsArrayList;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels - (int)ConverterUtil.convertDpToPixel(20, mContext);
        previewHeight = (int) (screenWidth * 0.56);
    }


    /**
     * onBindViewHolder calls this when a row near the end is bound, so the owner can load and add
     * more items.
     */
    public interface OnScrollListener{
        void onScroll();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_recycler, parent, false);
        return new MyViewHolder(itemView);
    }

    public Item getItem(int position){
        return mItems.get(position);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Item news = getItem(position);
        L.d("adapter position = " + position);
        L.d("adapter holder.getAdapterPosition() = " + holder.getAdapterPosition());
        // A null item leaves the holder showing whatever it last bound, but the load-more check
        // below still runs.
        if(news != null){
            final int sec = news.getDuration();
            L.d("added view position = " + position);

            int min;
            int hours;
            // Seconds always come last. An hour or more gives HH:MM:SS and less gives MM:SS, with
            // any field under 10 padded by one zero. 3725 s gives 01:02:05 and 125 s gives 02:05;
            // hours of 10 or more print without padding.
            int secOut = sec % 60;
            int minOut;
            String outDuration;
            if(sec >= 3600){
                hours = Math.round(sec / 3600);
                minOut =(sec % 3600) / 60;
                outDuration = (hours < 10 ? "0" + hours : hours) + ":" +
                        (minOut < 10 ? "0" + minOut : minOut) + ":" +
                        (secOut < 10 ? "0" + secOut : secOut);
            }else{
                min = Math.round(sec / 60);
                outDuration = (min < 10 ? "0" + min : min) + ":" + (secOut < 10 ? "0" + secOut : secOut);
            }
            holder.txtDurationVid.setText(outDuration);

            holder.titleTV.setText(news.getTitle());

            Picasso.with(mContext).load(news.getPhoto_320()).fit().centerCrop().into(holder.previewIV);
            holder.rootLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.d("clicked on position = " + position + " holder.position = " + holder.getAdapterPosition());
                    // The extras read the item at holder.getAdapterPosition() when the row is
                    // tapped, not the position it was bound at. This way they follow the row if
                    // items above it move.
                    Intent intent = new Intent(mContext, ChoseQualityActivity.class);
                    intent.putExtra(ChoseQualityActivity.OWNER_ID, "" +getItem(holder.getAdapterPosition()).getOwner_id());
                    intent.putExtra(ChoseQualityActivity.ITEM_ID, "" +getItem(holder.getAdapterPosition()).getId());
                    intent.putExtra(ChoseQualityActivity.ACCESS_TOKEN, "" + getItem(holder.getAdapterPosition()).getAccess_key());
                    mContext.startActivity(intent);
                }
            });
        }
        // && binds tighter than ||, so this fires when a listener is set and either the row is
        // among the last 12 or the list has fewer than 20 items. With 50 items, binding positions
        // 38 to 49 calls it, once for each bind.
        if (onScrollListener != null && position >= getItemCount() - 12 || onScrollListener !=
                null && getItemCount() < 20) {
            onScrollListener.onScroll();
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Appends the new items to the list passed to the constructor, so the caller's list grows too,
     * and then redraws every row. An empty page redraws nothing, since the rebind would only ask
     * for another page.
     */
    public void addItems(ArrayList<Item> items){
        if (items.isEmpty()) {
            return;
        }
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        ImageView previewIV;
        LinearLayout rootLL;
        TextView txtDurationVid;

        public MyViewHolder(View view) {
            super(view);
            previewIV = (ImageView) view.findViewById(R.id.photoTV);
            titleTV = (TextView) view.findViewById(R.id.titleTV);
            txtDurationVid = (TextView) view.findViewById(R.id.txtDurationVideo);
            rootLL = (LinearLayout) view.findViewById(R.id.rootLL);
            // This replaces any layout params from the XML with RelativeLayout params of the
            // precomputed size. The image keeps the fixed 0.56 ratio whatever shape the photo has.
            previewIV.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, previewHeight));
        }
    }
}
