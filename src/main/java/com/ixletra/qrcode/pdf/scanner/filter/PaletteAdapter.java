/*
 * Lists the shared FilterPrefab filters as tappable thumbnails in the palette strip. Each row
 * shows an item's name and thumbnail and draws a border when its selected flag is set. A tap
 * clears the previous pick, marks the new one, informs the view and rebinds every row.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.R;

import java.util.List;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.ViewHolder> {

    FilterContract.FilterView listener;
    /**
     * Same list object as FilterPrefab.filters, so selection flags the fragment changes show up on
     * the next notify.
     */
    List<FilterItem> filters = FilterPrefab.filters;

    public Drawable borderDrawable = MainApplication.getInstance().getResources().getDrawable(R.drawable.bg_border);

    public FilterItem selectedFilter;

    /**
     * The list must be non-empty here, since get(0) throws otherwise.
     */
    public PaletteAdapter() {
        selectedFilter = filters.get(0);
    }

    public void resetSelection() {
        selectedFilter = filters.get(0);
    }

    public void setListener(FilterContract.FilterView listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.setAdapter(this);
        ButterKnife.bind(holder, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(filters.get(position));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_palette_image_view)
        ImageView imageView;

        @BindView(R.id.item_palette_text_view)
        TextView filterText;

        private PaletteAdapter adapter;
        private FilterItem filter;

        public ViewHolder(View itemView) {
            super(itemView);
            // Clicks use adapter and filter, which setAdapter and bind fill in before the row can
            // be tapped.
            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * Ignored until setListener has run. The old pick's flag is cleared through
         * selectedFilter, so that field must always point at the last pick, as the lines below
         * keep it.
         */
        private void onItemClick(View v) {
            if (listener != null) {
                if(adapter.selectedFilter!=null){
                    adapter.selectedFilter.selected = false;
                }
                filter.selected = true;
                adapter.selectedFilter = filter;
                listener.onFilterSelected(filter);
                // Every row is rebound because both the old and the new row change their border.
                adapter.notifyDataSetChanged();
            }
        }

        public void setAdapter(PaletteAdapter adapter) {
            this.adapter = adapter;
        }

        public void bind(FilterItem filter) {
            this.filter = filter;
            filterText.setText(filter.name);
            updateSelection();
            imageView.setImageBitmap(filter.thumbnail);
        }

        /**
         * The border uses the adapter's shared drawable and is set only on the selected row.
         */
        private void updateSelection() {
            if(filter.selected){
                imageView.setBackground(adapter.borderDrawable);
            }else{
                imageView.setBackground(null);
            }
        }
    }
}
