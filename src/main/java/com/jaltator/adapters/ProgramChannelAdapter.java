/*
 * ListView adapter for channels. Rows are numbered from 1 and show the name, a Picasso-loaded
 * logo, an archive marker and a highlight on selectedIndex. After updateEpgItems supplies a
 * non-empty list, each row also shows the EPG entry at the same index with an elapsed-time bar;
 * otherwise the EPG block is hidden. Rows are recycled through a ViewHolder kept in the view's
 * tag, so every bind resets each field it uses.
 */
package com.jaltator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.playerTVPRO.R;
import com.squareup.picasso.Picasso;
import com.jaltator.models.EPGItem;
import com.jaltator.vos.ChannelVo;

import java.util.ArrayList;
import java.util.List;

public class ProgramChannelAdapter extends BaseAdapter {
    private List<ChannelVo> list;
    private Context context;
    /**
     * -1 means no channel is highlighted. Row indices start at 0, so -1 never matches.
     */
    private int selectedIndex = -1;

    private final LayoutInflater mInflater;
    /**
     * The adapter's own list, matched to `list` by index: entry i describes channel i. While it is
     * empty, the EPG block stays hidden for every row.
     */
    private List<EPGItem> epgItems = new ArrayList<>();

    public ProgramChannelAdapter(Context context, List<ChannelVo> list, int selectedIndex, boolean showProgress) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
    }

    /**
     * The entries are copied into the adapter's own list, replacing any earlier ones, so later
     * changes to the caller's list have no effect here. Rows redraw only after the adapter's
     * data-changed notification.
     */
    public void updateEpgItems(List<EPGItem> epgItems) {
        this.epgItems.clear();
        this.epgItems.addAll(epgItems);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // A null channel list counts as zero rows, so getView is never asked for a row.
        return list != null ? list.size() : 0;
    }

    @Override
    public ChannelVo getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the row's subviews. The EPG views are included, and their shared parent container is
     * shown or hidden as a whole.
     */
    class ViewHolder {
        TextView position;
        TextView channelName;
        ImageView imageView;
        ImageView archiveImageView;

        TextView epgTitleTextView;
        TextView epgStartTimeTextView;
        TextView epgEndTimeTextView;
        ProgressBar epgProgressBar;

        public ViewHolder(View view) {
            position = view.findViewById(R.id.tv_program_position);
            channelName = view.findViewById(R.id.tv_program_channel_name);
            imageView = view.findViewById(R.id.tv_program_imageView);
            archiveImageView = view.findViewById(R.id.tv_program_archive_imageView);

            epgTitleTextView = view.findViewById(R.id.row_epg_title_textView);
            epgStartTimeTextView = view.findViewById(R.id.row_epg_start_time_textView);
            epgEndTimeTextView = view.findViewById(R.id.row_epg_end_time_textView);
            epgProgressBar = view.findViewById(R.id.row_epg_progressBar);
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ProgramChannelAdapter.ViewHolder holder;

        // A view is reused only if it carries a holder tag. Anything else is inflated anew, and
        // its holder is stored in the tag for later reuse.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.program_channel_item, null);
            holder = new ProgramChannelAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProgramChannelAdapter.ViewHolder) convertView.getTag();
        }

        // The displayed number is 1-based: row 0 shows "1" and row 9 shows "10".
        holder.position.setText(String.valueOf(i + 1));
        // The channel name comes from ChannelVo's toString.
        holder.channelName.setText(getItem(i).toString());

        String logoString = getItem(i).getLogo();

        holder.archiveImageView.setVisibility(getItem(i).hasArchive() ? View.VISIBLE : View.GONE);
        // The previous image is cleared before any load, so a recycled row for a channel with an
        // empty logo shows no image instead of the last channel's logo.
        holder.imageView.setImageDrawable(null);

        if (!logoString.isEmpty()) {
            Picasso.with(context)
                    .load(logoString)
                    .into(holder.imageView);
        }

        // A selected row gets the special selector and all other rows get the normal one. Both are
        // set on every bind so a recycled row drops an old highlight.
        convertView.setBackgroundResource(i == selectedIndex ?
                R.drawable.list_item_selector_special :
                R.drawable.list_item_selector_normal);

        // Show EPG info if we have epg items available
        if (!epgItems.isEmpty()) {
            // Make the EPG container visible
            ((View) holder.epgTitleTextView.getParent()).setVisibility(View.VISIBLE);

            // Whenever the EPG list is non-empty, it must have an entry at every channel index. A
            // null entry is allowed and shows "No EPG".
            EPGItem epgItem = epgItems.get(i);

            if (epgItem != null) {
                holder.epgTitleTextView.setText(epgItem.getTitle());
                holder.epgStartTimeTextView.setText(epgItem.getStartTime());
                holder.epgEndTimeTextView.setText(epgItem.getEndTime());

                // Uses the same elapsed-over-total percentage as the EPG row. For example, a
                // 30-minute programme that started 15 minutes ago gives 50, and ProgressBar clamps
                // values outside 0 to 100.
                long totalDurationMs = epgItem.getEndTimeStamp() - epgItem.getStartTimeStamp();
                double currentDurationMs = System.currentTimeMillis() - epgItem.getStartTimeStamp();
                holder.epgProgressBar.setProgress((int) (currentDurationMs / totalDurationMs * 100));
            } else {
                holder.epgTitleTextView.setText("No EPG");
                holder.epgStartTimeTextView.setText("");
                holder.epgEndTimeTextView.setText("");
                // Progress is reset to 0 so a recycled row does not keep the previous channel's
                // bar.
                holder.epgProgressBar.setProgress(0);
            }
        } else {
            ((View) holder.epgTitleTextView.getParent()).setVisibility(View.GONE);
        }

        return convertView;
    }
}
