/*
 * Shows a RecyclerView list of page thumbnails, one for each PreviewWrapper in the list given to
 * the constructor, which is kept by reference rather than copied. Binding loads the image from the
 * wrapper's document file through ImageLoader, colors the row by its selected flag and attaches a
 * click listener that hands the wrapper to the SelectListener. The adapter never changes the
 * selected flag itself.
 */
package com.ixletra.qrcode.pdf.scanner.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.image.ImageLoader;
import com.ixletra.qrcode.pdf.scanner.image.ImageOptions;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewWrapper;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.view.AppRecyclerView;

import java.util.ArrayList;

public class PreviewAdapter extends AppRecyclerView.Adapter {

    private SelectListener listener;
    private ArrayList<PreviewWrapper> previews;
    private Context context;

    class PreviewViewHolder extends AppRecyclerView.ViewHolder {
        public ImageView image;

        public PreviewViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_pre_img);
        }
    }

    public PreviewAdapter(Context context, ArrayList<PreviewWrapper> previews, SelectListener listener) {
        this.context = context;
        this.previews = previews;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createItemViewHolder, so every row uses the PreviewViewHolder type whatever
        // viewType is.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppRecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof PreviewViewHolder) {
            final PreviewViewHolder viewHolder = (PreviewViewHolder) holder;
            final PreviewWrapper preview = previews.get(position);
            ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                    .filePath(FileUtils.getDocFilePath(preview.doc))
                    .build();
            ImageLoader.getInstance().load(context, viewHolder.image, options);
            // Both branches set a color because holders are reused; without the else branch, a
            // recycled row would keep the highlight of a page selected earlier.
            if (preview.selected) {
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.pre_item_bolder));
            } else {
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.windowBackground));
            }
            // The tag marks the row as bound to a preview, and onItemClick checks it before
            // notifying.
            viewHolder.itemView.setTag(preview);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(preview, v);
                }
            });
        }
    }

    private void onItemClick(PreviewWrapper preview, View v) {
        if (v.getTag() != null && v.getTag() instanceof PreviewWrapper) {
            // The preview captured at bind time is passed rather than the tag; both are the same
            // object, because each bind sets the tag and the listener together.
            listener.onSeletePic(preview);
        }
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    @Override
    public AppRecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new
                PreviewViewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.pre_list_item, parent,
                false));
    }

    public interface SelectListener {
        void onSeletePic(PreviewWrapper preview);
    }
}
