/*
 * Holds the app-wide list of filter entries and renders with it. initFilters fills the static list
 * once, in a fixed order, and every other method indexes into that list. generatePreview renders
 * one small thumbnail per entry on an IO thread, then notifies the view on the main thread.
 * generatePreview and resetSelection do not call initFilters themselves.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.itextpdf.text.PageSize;
import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.util.ImageUtil;
import com.ixletra.qrcode.pdf.scanner.util.Logger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

public class FilterPrefab
{
    /**
     * Index order matters, not type: index 0 is the original entry and index 1 the auto entry.
     * Types run 1, 2, 4, 5, 6, 3, 7, so an entry's type and its index differ.
     */
    public static List<FilterItem> filters = new ArrayList<>();
    /**
     * Guards only the building and subscribing of the preview pipeline; the rendering runs
     * afterwards on an IO thread, outside this lock.
     */
    private static Object lock=new Object();

    public static void initFilters()
    {
        // Returns early once the list holds entries, so repeated calls do not add duplicates.
        if(filters.size()>0)
            return;

        // The original entry wraps a plain pass-through filter in a group and is the only entry
        // built with the extra true argument.
        GPUImageFilterGroup filter = new GPUImageFilterGroup();
        filter.addFilter(new GPUImageFilter());
        filters.add(new FilterItem(1, MainApplication.getInstance().getString(R.string.filter_original), filter,true));

        filters.add(new FilterItem(2, MainApplication.getInstance().getString(R.string.filter_auto), new AutoFilter()));
        filters.add(new FilterItem(4, MainApplication.getInstance().getString(R.string.filter_black_white), new BlackWhiteFilter()));
        filters.add(new FilterItem(5, MainApplication.getInstance().getString(R.string.filter_lighten), new LightenFilter()));
        filters.add(new FilterItem(6, MainApplication.getInstance().getString(R.string.filter_enhance), new EnhanceFilter()));
        filter = new GPUImageFilterGroup();
        filter.addFilter(new GPUImageGrayscaleFilter());
        filters.add(new FilterItem(3, MainApplication.getInstance().getString(R.string.filter_gray), filter));

        filters.add(new FilterItem(7, MainApplication.getInstance().getString(R.string.filter_detect), new DetectFilter()));
    }

    public static void generatePreview(final Bitmap source, final FilterContract.FilterView target)
    {
        synchronized (lock)
        {
            Logger.logDebug("FilterPrefab", "开始生成预览：" + source);

            //先缩小图片载入显存，速度快
            Observable.create(new ObservableOnSubscribe<Integer>()
            {
                @Override
                public void subscribe(ObservableEmitter<Integer> subscriber)
                {
                    Logger.logDebug("FilterPrefab", "缩小图片:");
                    Bitmap img;
                    int h;
                    int w;
                    // The shorter side is scaled to 140 and the longer side keeps the ratio. A
                    // 1400x2100 portrait gives w 140 and h 2100 / (1400 / 140) = 210; square and
                    // landscape sources take the else branch.
                    int standardSize=140;

                    if (source.getWidth() < source.getHeight())
                    {
                        w = standardSize;
                        h = (int) (source.getHeight() / ((float) source.getWidth() / (float) standardSize));
                    }
                    else
                    {
                        h = standardSize;
                        w = (int) (source.getWidth() / ((float) source.getHeight() / (float) standardSize));
                    }
                    img = Bitmap.createScaledBitmap(source, w, h, true);

                    // One GPUImage is reused for every entry: the small image is set once, and
                    // only the filter changes on each pass.
                    GPUImage gpuImage = new GPUImage(MainApplication.getInstance());
                    gpuImage.setImage(img);
                    for (int i = 0; i < filters.size(); i++)
                    {
                        // The black-white entry, type 4, needs its blend's second input set to
                        // this same scaled image before it renders.
                        if(filters.get(i).type==4)
                        {
                            BlackWhiteFilter bw=(BlackWhiteFilter)filters.get(i).gpuFilter;
                            bw.prepareBitmap(img);
                        }
                        gpuImage.setFilter(filters.get(i).gpuFilter);
                        // Each thumbnail is stored on its entry before its index is emitted, and
                        // the observer receives that index on the main thread.
                        filters.get(i).thumbnail = gpuImage.getBitmapWithFilterApplied();
                        Logger.logDebug("FilterPrefab", "渲染第"+i+"张预览完成");
                        subscriber.onNext(i);
                    }
                    Logger.logDebug("FilterPrefab", "生成预览完成！");
                    gpuImage.deleteImage();
                    subscriber.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>()
            {
                private Disposable disposable;

                @Override
                public void onSubscribe(Disposable d)
                {
                    disposable = d;
                }

                @Override
                public void onComplete()
                {
                    disposable.dispose();
                    if (target != null)
                        target.onPreviewCreated();
                }

                @Override
                public void onError(Throwable e)
                {
                    // The target is told as on completion; thumbnails not rendered stay empty.
                    if (target != null)
                        target.onPreviewCreated();
                }

                @Override
                public void onNext(Integer index) {
                    onPreviewRendered(index);
                }

                public void onPreviewRendered(Integer index)
                {

                }
            });
        }
    }

    public static void resetSelection()
    {
        for (int i = 0; i < filters.size(); i++)
            filters.get(i).selected = false;
        // Assumes initFilters has run; on an empty list, get(0) throws IndexOutOfBoundsException.
        filters.get(0).selected = true;
    }

    public static Bitmap applyAutoFilter(Context context, Bitmap source)
    {
        Logger.logDebug("FilterPrefab", "autoFilter:");
        // Unlike the preview path, this makes sure the list exists before index 1, the auto entry,
        // is read.
        initFilters();
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(source);
        gpuImage.setFilter(filters.get(1).gpuFilter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    public static Bitmap applyAutoFilterFromFile(Context context, String imgFile)
    {
        Logger.logDebug("FilterPrefab", "autoFilter:"+imgFile);
        long t=System.currentTimeMillis();
        // Decodes the file through ImageUtil with a size argument taken from the right edge of
        // iText's A3 page size. The decode is timed for the debug log.
        Bitmap bmp = ImageUtil.decodeScaledBitmap(imgFile, (int) PageSize.A3.getRight());
        Logger.logDebug("FilterPrefab", "bitmap decode time:"+(System.currentTimeMillis()-t));
        return applyAutoFilter(context, bmp);
    }
}
