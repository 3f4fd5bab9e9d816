package com.ixletra.qrcode.pdf.scanner.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.util.DateUtils;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.util.ImageUtil;
import com.ixletra.qrcode.pdf.scanner.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.pqpo.smartcropperlib.SmartCropper;

/**
 * Presenter of the album screen: loads the photo folders, keeps the picks in order and saves them
 * as pages.
 */
public class AlbumSelector implements AlbumContract.Presenter
{
    private final String tag = getClass().getSimpleName();
    private final AlbumContract.View2 view;
    /**
     * The picked photos in the order they were picked; selectNumber is the 1-based rank.
     */
    private final List<AlbumItem> selectedItems = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public AlbumSelector(AlbumContract.View2 view)
    {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadAlbums(Context context, final AlbumContract.View2 albumView)
    {
        final ContentResolver resolver = context.getContentResolver();
        disposables.add(Observable.create((ObservableOnSubscribe<List<AlbumBucket>>) emitter ->
                {
                    emitter.onNext(queryBuckets(resolver));
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(buckets ->
                {
                    // showAlbums rebuilds every item unselected, so the old picks go too.
                    selectedItems.clear();
                    albumView.showAlbums(buckets);
                }, throwable -> Logger.logThrowable(tag, throwable)));
    }

    /**
     * One bucket per folder, newest photo first; fileNames are relative to the folder.
     */
    private static List<AlbumBucket> queryBuckets(ContentResolver resolver)
    {
        Map<String, AlbumBucket> buckets = new LinkedHashMap<>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                File file = new File(cursor.getString(0));
                String dirPath = file.getParent();
                AlbumBucket bucket = buckets.get(dirPath);
                if (bucket == null)
                {
                    bucket = new AlbumBucket(cursor.getString(1), dirPath);
                    buckets.put(dirPath, bucket);
                }
                bucket.fileNames.add(file.getName());
            }
            cursor.close();
        }
        return new ArrayList<>(buckets.values());
    }

    @Override
    public void selectPhoto(AlbumItem item)
    {
        selectedItems.add(item);
        item.selectNumber = selectedItems.size();
        view.notifyDataChanged();
    }

    @Override
    public void unselectPhoto(AlbumItem item)
    {
        selectedItems.remove(item);
        item.selectNumber = 0;
        for (int i = 0; i < selectedItems.size(); i++)
        {
            selectedItems.get(i).selectNumber = i + 1;
        }
        view.notifyDataChanged();
    }

    public List<AlbumItem> getSelectedItems()
    {
        return new ArrayList<>(selectedItems);
    }

    /**
     * Saves the items as pages of doc's folder, or of a new folder when doc is null, and hands the
     * saved docs (null on failure) to the view. With crop, each page is also cropped to the
     * document SmartCropper detects in it.
     */
    public void confirm(final List<AlbumItem> items, final Doc doc, final boolean crop)
    {
        disposables.add(Observable.create((ObservableOnSubscribe<ArrayList<Doc>>) emitter ->
                {
                    emitter.onNext(saveDocs(items, doc, crop));
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::onAlbumSaved, throwable ->
                {
                    Logger.logThrowable(tag, throwable);
                    view.onAlbumSaved(null);
                }));
    }

    private static ArrayList<Doc> saveDocs(List<AlbumItem> items, Doc doc, boolean crop) throws IOException
    {
        long now = System.currentTimeMillis();
        long createTime;
        String folderName;
        if (doc != null)
        {
            createTime = doc.createTime;
            folderName = doc.folderName;
        }
        else
        {
            createTime = now;
            folderName = "doc " + DateUtils.formatDateTime(now);
        }
        // Pages are listed by descending position, so the first pick gets the highest.
        long position = now + items.size();
        ArrayList<Doc> docs = new ArrayList<>();
        for (AlbumItem item : items)
        {
            Doc page = new Doc();
            page.folderName = folderName;
            page.createTime = createTime;
            page.position = position--;
            // A copy in the app's folder: deleting the page must not delete the user's photo.
            File origin = new File(FileUtils.getCameraDir(), page.position + "_" + new File(item.path).getName());
            copyFile(new File(item.path), origin);
            page.originPath = origin.getAbsolutePath();
            if (crop)
            {
                cropPage(page);
            }
            docs.add(page);
        }
        MainApplication.getInstance().getDaoSession().getDocDao().insertInTx(docs);
        return docs;
    }

    private static void copyFile(File from, File to) throws IOException
    {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to))
        {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Writes the part of the page inside the detected corners to crop_<name>, as the crop screen
     * names it.
     */
    private static void cropPage(Doc page) throws IOException
    {
        Bitmap bitmap = ImageUtil.decodeScaledBitmap(page.originPath, 1080);
        if (bitmap == null)
        {
            throw new IOException("cannot decode " + page.originPath);
        }
        // Upright, as the crop screen loads it.
        int rotate = ImageUtil.getExifRotation(page.originPath);
        if (rotate != 0)
        {
            bitmap = ImageUtil.rotateBitmap(bitmap, rotate);
        }
        Bitmap cropped = SmartCropper.crop(bitmap, SmartCropper.scan(bitmap));
        File cropFile = new File(FileUtils.getCameraDir(), "crop_" + FileUtils.getFileName(page.originPath));
        FileUtils.saveBitmap(cropFile, cropped);
        page.cropPath = cropFile.getAbsolutePath();
    }

    @Override
    public void destroy()
    {
        disposables.clear();
    }
}
