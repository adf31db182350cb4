/*
 * Shows carousel items as image rows. Each item's image URL is loaded with Picasso, and a
 * placeholder drawable shows until the image loads. A click reports only the adapter position to
 * ItemClickListener, so the caller looks the item up in the same list it passed in.
 */
package com.jaltator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.playerTVPRO.R;
import com.squareup.picasso.Picasso;
import com.jaltator.models.ICarouselItem;

import java.util.List;

/**
 * The adapter is declared with a raw type, so onBindViewHolder has to cast back to the inner
 * ViewHolder. The cast holds because onCreateViewHolder creates only that type.
 */
public class CarouselRecyclerViewAdapter extends RecyclerView.Adapter {
    private List<ICarouselItem> carouselItems;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    public CarouselRecyclerViewAdapter(Context context, List<ICarouselItem> carouselItems, ItemClickListener itemClickListener) {
        this.carouselItems = carouselItems;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_carousel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String imageUrlString = carouselItems.get(position).getImageUrl();

        // A null or empty URL is replaced with a fixed non-empty string, because Picasso rejects
        // an empty path. The row keeps showing the placeholder in that case.
        if (imageUrlString == null || imageUrlString.isEmpty()) {
            imageUrlString = "sample";
        }

        Picasso.with(inflater.getContext())
                .load(imageUrlString)
                .placeholder(R.drawable.no_image)
                .into(viewHolder.imageView);

        // The ImageView is tagged with the position it was bound to, so code holding only the view
        // can tell which row it belongs to.
        viewHolder.imageView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return carouselItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.row_carousel_imageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reports the holder's current adapter position at tap time, not the
                    // position from bind time, so the index stays correct after the list shifts.
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Receives the index of the tapped row in the list given to the constructor.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
