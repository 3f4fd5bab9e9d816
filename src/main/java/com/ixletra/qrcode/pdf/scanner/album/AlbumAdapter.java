/*
 * Feeds a RecyclerView grid with the photos of one AlbumBucket, shown as square,
 * corner-transformed thumbnails loaded through Glide. Tapping a thumbnail flips the item's
 * selected flag and tells the presenter to select or unselect it. The selection indicator is shown
 * only after the image has loaded, and its number comes from item.selectNumber. setData swaps in
 * another bucket and refreshes the whole list.
 */
package com.ixletra.qrcode.pdf.scanner.album;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixletra.qrcode.pdf.scanner.GlideManager;
import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    AlbumContract.Presenter presenter;
    List<AlbumItem> items;

    RequestOptions sizeOptions;
    RequestOptions cornerOptions;

    /**
     * Screen width less 20 px, split into three columns: a 1080 px screen gives 1060 / 3 = 353 px
     * per cell, with integer division.
     */
    int itemSize = (DisplayUtil.getScreenWidth(MainApplication.getInstance()) - 20) / 3;

    public AlbumAdapter(AlbumContract.Presenter presenter, AlbumBucket bucket) {
        // Glide decodes each image at this square size instead of at full resolution.
        sizeOptions = new RequestOptions().override(itemSize, itemSize);
        cornerOptions = RequestOptions.bitmapTransform(new CornerTransformation(10));
        this.presenter = presenter;
        setData(bucket);
    }

    public void setData(AlbumBucket bucket) {
        // A null bucket gives an empty list. Otherwise the adapter holds the bucket's own photos
        // list, so items rebuilt in it appear after the next notifyDataSetChanged.
        items = (bucket == null ? new ArrayList<AlbumItem>() : bucket.photos);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album_photo, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // This fills unselectView and selectText and sets up the click listener; without it bind
        // would fail on the null indicator views.
        ButterKnife.bind(holder, itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AlbumItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_album_photo_unselect)
        ImageView unselectView;
        @BindView(R.id.item_album_photo_select)
        TextView selectText;
        public ImageView imageView;
        View itemView;
        AlbumItem item;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The image view is looked up directly rather than through @BindView, so it is set
            // even before ButterKnife binds.
            imageView = itemView.findViewById(R.id.item_album_photo_image_view);

            // A placeholder is shown while a newly created holder waits for its first bind.
            GlideManager.with(itemView).load(R.drawable.placeholder_big)
                    .apply(sizeOptions).apply(cornerOptions).into(imageView);
        }

        public void bind(AlbumItem item) {
            this.item = item;
            // Both indicators stay hidden until the image is ready, so a recycled cell does not
            // show the previous item's state over the new image.
            selectText.setVisibility(View.INVISIBLE);
            unselectView.setVisibility(View.INVISIBLE);
            GlideManager.with(itemView).load(item.path)
                    .apply(sizeOptions).apply(cornerOptions).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    updateSelectState();
                    // Returning false lets Glide go on to put the image into the view.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            }).into(imageView);
            // Selection numbers of three or more digits, 100 and up, use smaller text so they fit
            // the badge.
            if (item.selectNumber > 99) {
                selectText.setTextSize(12);
            } else {
                selectText.setTextSize(15);
            }
            selectText.setText(String.valueOf(item.selectNumber));
        }

        @OnClick(R.id.item_album_photo_image_view)
        void onClick() {
            // The flag is flipped before the presenter is called, so the presenter sees the new
            // state.
            item.selected = !item.selected;
            if (item.selected)
                presenter.selectPhoto(item);
            else
                presenter.unselectPhoto(item);
        }

        private void updateSelectState() {
            if (item.selected) {
                selectText.setVisibility(View.VISIBLE);
                unselectView.setVisibility(View.INVISIBLE);
            } else {
                selectText.setVisibility(View.INVISIBLE);
                unselectView.setVisibility(View.VISIBLE);
            }
        }
    }
}
