/*
 * Shows landing tiles, each with a name, an optional drawable and a click listener supplied by the
 * item itself, so the adapter holds no click logic of its own. The nested ItemDecoration puts
 * equal spacing around every tile, sized in density-independent pixels.
 */
package com.jaltator.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.playerTVPRO.R;
import com.jaltator.models.MoviesLandingItem;

import java.util.List;

/**
 * The adapter uses a raw type, so onBindViewHolder casts to the inner ViewHolder. Only that type
 * is ever created.
 */
public class MoviesLandingRecyclerViewAdapter extends RecyclerView.Adapter {
    private List<MoviesLandingItem> moviesLandingItems;
    private LayoutInflater inflater;


    public MoviesLandingRecyclerViewAdapter(Context context, List<MoviesLandingItem> moviesLandingItems) {
        this.inflater = LayoutInflater.from(context);
        this.moviesLandingItems = moviesLandingItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_movies_landing, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MoviesLandingItem moviesLandingItem = moviesLandingItems.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.textView.setText(moviesLandingItem.getName());

        // 0 or below means the tile has no image.
        if (moviesLandingItem.getImageResId() > 0) {
            viewHolder.imageView.setImageResource(moviesLandingItem.getImageResId());
            // Visibility is set back to VISIBLE explicitly because a recycled holder may have been
            // set to GONE by an earlier tile that had no image.
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        // The listener is reassigned on every bind, so a recycled holder never keeps the previous
        // tile's action. If the item's listener is null, a tap does nothing.
        viewHolder.itemView.setOnClickListener(moviesLandingItem.getOnClickListener());
    }

    @Override
    public int getItemCount() {
        return moviesLandingItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView imageView;


        public ViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.row_movies_landing_textView);
            imageView = itemView.findViewById(R.id.row_movies_landing_imageView);
        }
    }

    /**
     * Adds the same margin on all four sides of each tile. Neighbouring tiles therefore sit twice
     * that margin apart.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        private Context context;

        public ItemDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Converts 2 dp to pixels, and the int cast truncates. For example, density 3.0 gives
            // 6 px, density 1.5 gives 3 px and density 0.75 gives 1 px.
            int spacing = (int) (2 * context.getResources().getDisplayMetrics().density);

            outRect.set(spacing, spacing, spacing, spacing);
        }
    }
}
