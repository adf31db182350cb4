/*
 * ListView adapter that shows category names in the channel row layout. The position number and
 * logo views are hidden, and the row whose index equals selectedIndex is highlighted. Rows are
 * built anew on every call rather than recycled.
 */
package com.jaltator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.playerTVPRO.R;
import com.jaltator.models.Category;

import java.util.List;

public class ProgramCategoryAdapter extends BaseAdapter {
    private List<Category> categories;
    private Context context;

    public ProgramCategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated each time and the passed-in view is ignored, so the hidden views
        // and the background are always set on a fresh view.
        view = LayoutInflater.from(context).inflate(R.layout.program_channel_item, null);

        TextView name = view.findViewById(R.id.tv_program_channel_name);
        view.findViewById(R.id.tv_program_position).setVisibility(View.GONE);
        view.findViewById(R.id.tv_program_imageView).setVisibility(View.GONE);

        name.setText(categories.get(i).getName());
        // The background is chosen per row. The default of -1 matches no row, so nothing is
        // highlighted until a selection is set.
        view.setBackgroundResource(selectedIndex == i ? R.drawable.list_selector_pressed : R.drawable.list_item_selector_normal);

        return view;
    }

    private int selectedIndex = -1;

    /**
     * This only stores the index. Visible rows repaint only when the adapter's data-changed
     * notification is sent.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
