/*
 * Shows a bar of single characters in a RecyclerView, each paired with a position in some other
 * list. Tapping a character passes its stored position to the Scroller, so another list can jump
 * there. Both binding and clicks look items up by adapter position, so `items` must match what the
 * adapter was last told it holds.
 */
package com.jaltator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.playerTVPRO.R;

import java.util.List;

public class AlphabeticalBarAdapter extends RecyclerView.Adapter<AlphabeticalBarAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<Item> items;
    private Scroller scroller;

    public AlphabeticalBarAdapter(Context context, List<Item> items, Scroller scroller) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.scroller = scroller;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.alphabetical_bar_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = items.get(position);
        holder.textView.setText(String.valueOf(item.getCharacter()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Item {
        private char character;
        /**
         * This is an index in the scrolled list, not in this bar. It has no getter and is read
         * directly by the ViewHolder's click handler.
         */
        private int position;

        public Item(char character, int position) {
            this.character = character;
            this.position = position;
        }

        public char getCharacter() {
            return character;
        }
    }

    /**
     * The class is non-static so the click handler can reach the enclosing adapter's `items` and
     * `scroller`.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.alphabetical_bar_textView);

            // The item is looked up when the tap happens, using the holder's current adapter
            // position. A recycled holder therefore scrolls to the target of the row it now shows.
            // For example, tapping the row bound to Item('C', 42) calls scrollToPosition(42).
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Let's scroll the list
                    scroller.scrollToPosition(items.get(getAdapterPosition()).position);
                }
            });
        }
    }

    /**
     * The owner of the target list implements this. It receives the Item's stored position, not
     * the bar index.
     */
    public interface Scroller {
        void scrollToPosition(int position);
    }
}
