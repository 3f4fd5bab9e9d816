package com.ixletra.qrcode.pdf.scanner.cropper;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.async.AsyncExecutor;
import com.ixletra.qrcode.pdf.scanner.base.BaseFragment;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.filter.FilterItem;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewWrapper;
import com.ixletra.qrcode.pdf.scanner.ui.EditActivity;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * Shows a page in the crop frame. Hosted by CropperActivity (a camera shot, argument "doc") and by
 * EditActivity's crop tab (argument "preview_wrapper"); in both the origin image is loaded.
 */
public class CropperFragment extends BaseFragment implements CropperScreenContract.View,
        EditActivity.EditListener
{
    public CropImageView mCropView;

    private CropperScreenContract.Presenter presenter;
    private CropListener cropListener;
    private Doc doc;
    /**
     * The image as loaded; filtered copies passed to updateBitmap are only shown.
     */
    private Bitmap sourceBitmap;
    /**
     * The frame set when the image was loaded: detected, or the whole image.
     */
    private Point[] initialPoints;
    /**
     * The frame cropOrigin used, kept while the view shows the cropped result; updateBitmap puts
     * it back.
     */
    private Point[] framePoints;

    /**
     * Told the total rotation (0, 90, 180 or 270) each time the user rotates.
     */
    public interface CropListener
    {
        void onRotate(int rotation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_cropper, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mCropView = view.findViewById(R.id.crop_view_image);
        view.findViewById(R.id.cropper_rotate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rotate();
            }
        });

        Bundle args = getArguments();
        doc = args.getParcelable("doc");
        // EditActivity passes no doc: the page comes with the preview wrapper.
        if (doc == null)
        {
            PreviewWrapper wrapper = args.getParcelable("preview_wrapper");
            doc = wrapper.doc;
        }

        new CropperPresenter(this);
        presenter.loadImage(doc.originPath);
    }

    @Override
    public void setPresenter(CropperScreenContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            Logger.logWarn(tag, "onImageLoaded: no image for " + doc.originPath);
            ToastUtil.showToast(getActivity(), R.string.file_not_exist);
            finish();
            return;
        }
        sourceBitmap = bitmap;
        framePoints = null;
        // The "open_smart_crop" setting: detect the page corners, or frame the whole image.
        if (AppPrefs.getInstance().getBoolean("open_smart_crop", true))
        {
            mCropView.setImageToCrop(bitmap);
        }
        else
        {
            mCropView.setImageBitmap(bitmap);
            mCropView.setFullImgCrop();
        }
        initialPoints = mCropView.getCropPoints();
    }

    /**
     * Crops the page with the current frame and rotation (CropperActivity's confirm).
     */
    void confirmCrop()
    {
        presenter.cropDocument(mCropView, doc, 0);
    }

    @Override
    public void onCropped(Doc doc)
    {
        if (doc == null)
        {
            ToastUtil.showToast(getActivity(), R.string.save_fail);
            return;
        }
        if (getActivity() instanceof CropperActivity)
        {
            ((CropperActivity) getActivity()).onCropped(doc);
        }
    }

    /**
     * Comes on a worker thread from CropperPresenter.saveCroppedDocument.
     */
    @Override
    public void onSaved(final Doc doc)
    {
        AsyncExecutor.postToMain(new Runnable()
        {
            @Override
            public void run()
            {
                onCropped(doc);
            }
        });
    }

    /**
     * Crops the shown bitmap with the current frame; the callback runs on the main thread.
     */
    void startCrop(SmartCropper.CropCallback callback)
    {
        crop(mCropView.getBitmap(), mCropView.getCropPoints(), callback);
    }

    /**
     * Crops the image as loaded (not a filtered copy) with the current frame; the callback runs on
     * the main thread.
     */
    public void cropOrigin(SmartCropper.CropCallback callback)
    {
        if (!mCropView.canRightCrop())
        {
            callback.onCropFinished(mCropView.getBitmap(), false);
            return;
        }
        framePoints = mCropView.getCropPoints();
        crop(sourceBitmap, framePoints, callback);
    }

    private void crop(final Bitmap source, final Point[] points, final SmartCropper.CropCallback callback)
    {
        final Bitmap shown = mCropView.getBitmap();
        Observable.fromCallable(() -> SmartCropper.crop(source, points))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> callback.onCropFinished(bitmap, true), throwable ->
                {
                    Logger.logThrowable(tag, throwable);
                    callback.onCropFinished(shown, false);
                });
    }

    public void setCropListener(CropListener listener)
    {
        cropListener = listener;
    }

    /**
     * true frames the whole image; false goes back to the frame set on load.
     */
    public void setTrimAll(boolean trimAll)
    {
        if (trimAll)
        {
            mCropView.setFullImgCrop();
        }
        else
        {
            mCropView.setCropPoints(initialPoints);
        }
    }

    /**
     * Shows a filtered copy of the image in the frame (EditActivity, back from the filter tab).
     */
    public void updateBitmap(Bitmap bitmap)
    {
        mCropView.setImageBitmap(bitmap);
        if (framePoints != null)
        {
            mCropView.setCropPoints(framePoints);
            framePoints = null;
        }
    }

    /**
     * Called on a worker thread by EditActivity.
     */
    public Bitmap getSourceBitmap()
    {
        return sourceBitmap;
    }

    public boolean isCropChanged()
    {
        Point[] points = framePoints != null ? framePoints : mCropView.getCropPoints();
        return !Arrays.equals(points, initialPoints);
    }

    /**
     * The shown bitmap inside the frame, not rotated (EditActivity applies its rotation).
     */
    public Bitmap getCroppedBitmap()
    {
        return mCropView.crop();
    }

    /**
     * Turns by 90 degrees. The view is turned to show it; the crop result is rotated later
     * (CropperPresenter by mCropView.getRotateAngle(), EditActivity by the listener's value).
     */
    private void rotate()
    {
        mCropView.rotate();
        int angle = mCropView.getRotateAngle();
        showRotation(angle);
        if (cropListener != null)
        {
            cropListener.onRotate(angle);
        }
    }

    /**
     * Turned sideways, the view is scaled down to stay inside its own bounds.
     */
    private void showRotation(int angle)
    {
        float scale = 1f;
        if (angle % 180 != 0)
        {
            int width = mCropView.getWidth();
            int height = mCropView.getHeight();
            scale = (float) Math.min(width, height) / Math.max(width, height);
        }
        mCropView.setRotation(angle);
        mCropView.setScaleX(scale);
        mCropView.setScaleY(scale);
    }

    /**
     * EditActivity's reset: the origin image is loaded again, unrotated.
     */
    @Override
    public void onTabChanged(String originPath)
    {
        mCropView.setRotateAngle(0);
        showRotation(0);
        presenter.loadImage(originPath);
    }

    @Override
    public void onPreviewChanged(PreviewWrapper wrapper)
    {
    }

    @Override
    public void onFilterChanged(FilterItem filter)
    {
    }
}
