/*
 * ListView adapter that lists series entries by title. Each row has a marker shown only for
 * watched entries, and even-numbered rows are shaded. A new row is inflated on every call.
 */
package com.jaltator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.playerTVPRO.R;
import com.jaltator.models.SeriesInfoItem;

import java.util.List;

public class SeriesInfoAdapter extends BaseAdapter {
    private List<SeriesInfoItem> items;
    private LayoutInflater inflater;

    public SeriesInfoAdapter(Context context, List<SeriesInfoItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters here, this returns the SeriesInfoItem itself rather than its
        // position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fresh inflation matters because the shading below is only ever applied, never cleared. A
        // reused shaded view could otherwise keep its shade on an odd row.
        convertView = inflater.inflate(R.layout.row_series_info_item, parent, false);

        TextView textView = convertView.findViewById(R.id.series_info_item_textView);
        ImageView imageView = convertView.findViewById(R.id.series_info_item_imageView);

        SeriesInfoItem seriesInfoItem = items.get(position);

        textView.setText(seriesInfoItem.getTitle());
        // INVISIBLE keeps the marker's space in the layout, so titles line up whether or not an
        // entry is watched.
        imageView.setVisibility(seriesInfoItem.isWatched() ? View.VISIBLE : View.INVISIBLE);

        if (position % 2 == 0) {
            // Positions 0, 2, 4 and so on get a faint black overlay with alpha 0x11, about 7%
            // opacity. Odd rows keep the layout's own background.
            convertView.setBackgroundColor(0x11000000);
        }

        return convertView;
    }
}
