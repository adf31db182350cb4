/*
 * ListView adapter for EPG programme rows. Each row always shows the title. With showProgress set,
 * it also shows start and end times and a bar for how much of the programme has elapsed; otherwise
 * it shows a single time frame with the bar hidden. A null entry shows "No EPG", and getItem
 * returns the position rather than the EPGItem.
 */
package com.jaltator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.playerTVPRO.R;
import com.jaltator.models.EPGItem;

import java.util.List;

public class ChannelEPGAdapter extends BaseAdapter {
    private List<EPGItem> epgItems;
    private LayoutInflater layoutInflater;
    /**
     * Set once in the constructor. It picks the progress layout or the time-frame layout for every
     * row.
     */
    private boolean showProgress;

    public ChannelEPGAdapter(Context context, List<EPGItem> epgItems, boolean showProgress) {
        this.layoutInflater = LayoutInflater.from(context);
        this.epgItems = epgItems;
        this.showProgress = showProgress;
    }

    @Override
    public int getCount() {
        return epgItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. Nothing from an earlier
        // row carries over, such as a bar hidden by the time-frame branch.
        convertView = layoutInflater.inflate(R.layout.row_epg, parent, false);

        TextView titleTextView = convertView.findViewById(R.id.row_epg_title_textView);
        TextView startTimeTextView = convertView.findViewById(R.id.row_epg_start_time_textView);
        TextView endTimeTextView = convertView.findViewById(R.id.row_epg_end_time_textView);
        ProgressBar progressBar = convertView.findViewById(R.id.row_epg_progressBar);

        EPGItem epgItem = epgItems.get(position);

        if (epgItem != null) {
            titleTextView.setText(epgItem.getTitle());

            if (showProgress) {
                startTimeTextView.setText(epgItem.getStartTime());
                endTimeTextView.setText(epgItem.getEndTime());

                // Progress is elapsed time divided by total duration. For example, start 1,000,000
                // ms, end 1,600,000 ms and now 1,300,000 ms gives 300,000 / 600,000 * 100 = 50.
                // Keeping the elapsed time as a double makes the division floating point. Before
                // the start the value is negative, and after the end it exceeds 100; ProgressBar
                // clamps both to its range.
                long totalDurationMs = epgItem.getEndTimeStamp() - epgItem.getStartTimeStamp();
                double currentDurationMs = System.currentTimeMillis() - epgItem.getStartTimeStamp();
                progressBar.setProgress((int) (currentDurationMs / totalDurationMs * 100));
            } else {
                startTimeTextView.setText(epgItem.getTimeFrame());
                progressBar.setVisibility(View.GONE);
                endTimeTextView.setText("");
            }
        } else {
            // Only a null list entry reaches this branch. The progress bar keeps its default state
            // here.
            titleTextView.setText("No EPG");
            startTimeTextView.setText("");
            endTimeTextView.setText("");
        }

        return convertView;
    }

    private int selectedPosition = -1;
}
