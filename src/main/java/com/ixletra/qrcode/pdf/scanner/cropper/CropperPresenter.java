/*
 * Drives the crop screen: it loads a photo for display, then crops, rotates and writes the chosen
 * region to a JPEG whose path is stored on the Doc. loadImage decodes off the main thread with
 * RxJava and hands the bitmap, or null on failure, to the view on the main thread. cropDocument
 * works through the CropperFragment's asynchronous crop callback and reports with onCropped.
 * saveCroppedDocument crops synchronously on an io thread and reports with onSaved. Both crop
 * paths add the crop view's rotation to the caller's angle and use the same output file naming
 * under the camera directory.
 */
package com.ixletra.qrcode.pdf.scanner.cropper;

import android.graphics.Bitmap;

import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.util.ImageUtil;
import com.ixletra.qrcode.pdf.scanner.util.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

public class CropperPresenter implements CropperScreenContract.Presenter {

    private final CropperScreenContract.View view;

    public CropperPresenter(CropperScreenContract.View view) {
        this.view = view;
        // Registers itself with the view during construction, so the view has its presenter as
        // soon as this object exists.
        view.setPresenter(this);
    }

    @Override
    public void cropDocument(final CropImageView cropView, final Doc doc, final int angle) {
        // When the crop points do not form a valid region, nothing happens and the view gets no
        // callback.
        if (cropView.canRightCrop()) {
            // Relies on the view being the CropperFragment, whose crop view and startCrop are used
            // directly.
            final CropperFragment fragment = (CropperFragment) view;
            fragment.mCropView.setCanDrawPL(false);
            fragment.startCrop(new SmartCropper.CropCallback() {
                @Override
                public void onCropFinished(Bitmap bitmap, boolean cropSuccess) {
                    // The returned bitmap is shown even when cropSuccess is false; only a
                    // successful crop is rotated and saved.
                    fragment.mCropView.setImageBitmap(bitmap);
                    if (cropSuccess) {
                        // Total rotation is the crop view's angle plus the caller's, e.g. 90 + 180
                        // = 270; a sum of 0 skips the rotation step.
                        int rotate = cropView.getRotateAngle() + angle;
                        Logger.logDebug("CropperPresenter", "rotate:" + rotate);
                        if (rotate != 0) {
                            bitmap = ImageUtil.rotateBitmap(Bitmap.createBitmap(bitmap), rotate);
                        }
                        String filename = FileUtils.getFileName(doc.originPath);
                        // The file is named crop_ plus the origin file name, so cropping the same
                        // document again overwrites the earlier file.
                        File cropFile = new File(FileUtils.getCameraDir(), "crop_" + filename);
                        try {
                            FileOutputStream fos = new FileOutputStream(cropFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            // cropPath is set only after the file has been written and closed, so
                            // a failed write leaves the previous value.
                            doc.cropPath = cropFile.getAbsolutePath();
                            view.onCropped(doc);
                        } catch (IOException e) {
                            Logger.logThrowable("CropperPresenter", e);
                            // A write failure reaches the view as a null document.
                            view.onCropped(null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadImage(final String path) {
        // decodeBitmap runs on an io thread; its result or error is observed on the main thread.
        Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> decodeBitmap(path, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        view.onImageLoaded(bitmap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onLoadError(throwable);
                    }
                });
    }

    private static void decodeBitmap(String path, ObservableEmitter<Bitmap> emitter) {
        Bitmap bitmap = ImageUtil.decodeScaledBitmap(path, 1080);
        if (bitmap != null) {
            Logger.logDebug("CropperPresenter", "originBitmap height：" + bitmap.getHeight() + "\n" + " width:" + bitmap.getWidth());
            // The EXIF orientation is applied so the image is upright; the unrotated bitmap is
            // recycled only when a rotated copy replaced it.
            int rotate = ImageUtil.getExifRotation(path);
            Bitmap rotateBitmap = null;
            if (rotate != 0) {
                rotateBitmap = ImageUtil.rotateBitmap(bitmap, rotate);
            }
            if(rotateBitmap != null){
                bitmap.recycle();
            }
            emitter.onNext(rotateBitmap == null ? bitmap : rotateBitmap);
        } else {
            // A null decode becomes an error, which loadImage turns into onImageLoaded(null).
            emitter.onError(new Throwable());
        }
        emitter.onComplete();
    }

    private void onLoadError(Throwable throwable){
        // The throwable is dropped, so the view sees a load failure only as a null bitmap.
        view.onImageLoaded(null);
    }

    @Override
    public void saveCroppedDocument(final CropImageView cropView, final Doc doc, final int angle) {
        // Cropping and writing run on an io thread.
        Observable.create((ObservableOnSubscribe<Doc>) emitter -> cropAndWrite(cropView, angle, doc, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Doc>() {
                    @Override
                    public void accept(Doc doc) {
                        view.onSaved(doc);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onSaveError(throwable);
                    }
                });
    }

    /**
     * Crops synchronously from the crop view, rotates by the view's angle plus angle, writes
     * crop_<name> as JPEG and stores its path on doc. The view is told through onSaved from this
     * method, with null when writing fails. If the region is invalid the view gets no call, and
     * the stream only completes.
     */
    private void cropAndWrite(final CropImageView cropView, int angle, final Doc doc, ObservableEmitter<Doc> emitter) {
        if (cropView.canRightCrop()) {
            Bitmap cropBitmap = cropView.crop();
            int rotate = cropView.getRotateAngle() + angle;
            Logger.logDebug("CropperPresenter", "rotate:" + rotate);
            if (rotate != 0) {
                cropBitmap = ImageUtil.rotateBitmap(cropBitmap, rotate);
            }
            String filename = FileUtils.getFileName(doc.originPath);
            File cropFile = new File(FileUtils.getCameraDir(), "crop_" + filename);
            try {
                FileOutputStream fos = new FileOutputStream(cropFile);
                cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // The cropped bitmap is recycled once it is written, so it must not be used after
                // this point.
                cropBitmap.recycle();
                doc.cropPath = cropFile.getAbsolutePath();
                view.onSaved(doc);
            } catch (IOException e) {
                Logger.logThrowable("CropperPresenter", e);
                view.onSaved(null);
            }
        }
        emitter.onComplete();
    }

    private void onSaveError(Throwable throwable){
        // Any stream error reaches the view as a null document.
        view.onSaved(null);
    }

}
