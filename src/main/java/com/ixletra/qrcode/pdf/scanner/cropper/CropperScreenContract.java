package com.ixletra.qrcode.pdf.scanner.cropper;

import android.graphics.Bitmap;

import com.ixletra.qrcode.pdf.scanner.base.BaseView;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * Presenter and view of the crop screen (CropperPresenter and CropperFragment).
 */
public interface CropperScreenContract
{
    interface Presenter
    {
        void cropDocument(CropImageView cropView, Doc doc, int angle);

        void loadImage(String path);

        void saveCroppedDocument(CropImageView cropView, Doc doc, int angle);
    }

    /**
     * A null argument means the load, crop or save failed.
     */
    interface View extends BaseView<Presenter>
    {
        void onCropped(Doc doc);

        void onImageLoaded(Bitmap bitmap);

        void onSaved(Doc doc);
    }
}
