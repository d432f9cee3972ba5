/*
 * Binds each ThumbnailItem to a padded, centre-cropped ImageView and remembers one tapped
 * position; a tap rebinds every row so that only the selected one keeps its dark frame.
 */
package com.quametor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * The thumbnails of AppSetWallpaper; a tap selects one and frames it.
 */
public final class ImageChoiceAdapter extends RecyclerView.Adapter<ImageChoiceAdapter.Holder> {

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }

    private final Context context;
    private final List<ThumbnailItem> items;
    private int selectedPosition = -1;

    public ImageChoiceAdapter(Context context, List<ThumbnailItem> items) {
        this.context = context;
        this.items = items;
    }

    /** -1 until a thumbnail is tapped. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // The 12-pixel padding leaves a band of background colour round the picture, and that band
        // is what shows as the frame.
        view.setPadding(12, 12, 12, 12);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ThumbnailItem item = items.get(position);
        ImageView view = (ImageView) holder.itemView;
        view.setLayoutParams(new RecyclerView.LayoutParams(item.size, item.size));
        view.setImageResource(item.drawableId);
        // Set on every bind, since recycled views keep the colour of their last item.
        view.setBackgroundColor(position == selectedPosition ? Color.DKGRAY : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, not the bound one, stays right after items move;
                // it is -1 (RecyclerView.NO_POSITION) for a row being removed, which leaves
                // nothing selected.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
