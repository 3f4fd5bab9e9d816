/*
 * Feeds a ViewPager one PreviewImageView for each PreviewWrapper and loads each page image from
 * the wrapper's document file through ImageLoader. Views stay in viewCache, keyed by their
 * wrapper, from instantiateItem until destroyItem, which empties the image, recycles its bitmap,
 * removes the view and drops it from the cache. Because getItemPosition answers POSITION_NONE,
 * notifyDataSetChanged makes the pager destroy and rebuild every page.
 */
package com.ixletra.qrcode.pdf.scanner.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixletra.qrcode.pdf.scanner.image.ImageLoader;
import com.ixletra.qrcode.pdf.scanner.image.ImageOptions;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewWrapper;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.view.PreviewImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviewPagerAdapter extends PagerAdapter {

    private HashMap<PreviewWrapper, PreviewImageView> viewCache;
    private Context context;
    private ArrayList<PreviewWrapper> previews;
    private PagerListener listener;

    public PreviewPagerAdapter(Context context, ArrayList<PreviewWrapper> previews, PagerListener listener) {
        viewCache = new HashMap<>();
        this.context = context;
        this.previews = previews;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PreviewWrapper preview = previews.get(position);
        // A view still cached for this wrapper is reused and its image loaded again; otherwise a
        // new view is made.
        PreviewImageView imageView = viewCache.get(preview);
        if (imageView == null) {
            imageView = new PreviewImageView(context);
        }
        ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                .filePath(FileUtils.getDocFilePath(preview.doc))
                .build();
        ImageLoader.getInstance().load(context, imageView, options);
        container.addView(imageView);
        viewCache.put(preview, imageView);
        // The view itself is the page key, which isViewFromObject compares by identity.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's own view is removed, even when its preview has left the list.
        ImageView view = (ImageView) object;
        if (view != null) {
            view.setImageBitmap(null);
            recycleImage(view);
            container.removeView(view);
            viewCache.values().remove(view);
        }
    }

    /**
     * Only a BitmapDrawable's bitmap is recycled, and only if it is not recycled already; a
     * garbage collection is then requested.
     */
    public void recycleImage(ImageView image) {
        if (image != null) {
            Drawable d = image.getDrawable();
            if (d != null && (d instanceof BitmapDrawable)) {
                Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }

            }
            System.gc();

        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return previews.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone leaves no stale page after the list changes, at the cost of
        // reloading every visible image.
        return POSITION_NONE;
    }


    public interface PagerListener {

    }
}
