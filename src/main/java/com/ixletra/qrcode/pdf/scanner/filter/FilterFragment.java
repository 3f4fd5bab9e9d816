/*
 * Shows one document image with a chosen GPU filter and saves the filtered result. onViewCreated
 * reads a Doc from the arguments, either directly or through a PreviewWrapper. It decodes the file
 * via ImageUtil with a 1080 limit, has FilterPrefab build thumbnails, and binds the bitmap to the
 * GLSurfaceCompatView through GPUImage. When thumbnails are ready, onPreviewCreated builds the
 * PaletteAdapter, whose taps come back through onFilterSelected to swap the GPU filter.
 * filterBitmap, gpuImage, glSurfaceView and currentFilter are shared by later calls, so
 * onTabChanged, onCropBack and saveFilter rely on onViewCreated having run.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.base.BaseFragment;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewWrapper;
import com.ixletra.qrcode.pdf.scanner.system.AppIntent;
import com.ixletra.qrcode.pdf.scanner.ui.EditActivity;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.util.ImageUtil;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.view.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FilterFragment extends BaseFragment implements FilterContract.FilterView, EditActivity.EditListener {

    @BindView(R.id.palette_recycler_view)
    RecyclerView paletteView;

    /**
     * Created on the first onPreviewCreated and null until then, so each caller checks it before
     * use.
     */
    private PaletteAdapter paletteAdapter;

    /**
     * Created on the first showLoading and reused afterwards; onDetach dismisses it.
     */
    LoadingDialog loadingView;

    /**
     * Set through setPresenter, or defaulted to a PreviewListener in onViewCreated; onTabChanged
     * returns early while it is null.
     */
    private FilterContract.FilterBitmapListener bitmapListener;

    private Unbinder unbinder;
    /**
     * Working image fed to GPUImage and used as the filter source; onTabChanged and onCropBack
     * replace it, and saveFilter recycles it when a filter is set.
     */
    private Bitmap filterBitmap;

    private Doc doc;


    /**
     * When true, a successful save opens DocChildrenActivity before the screen finishes.
     */
    private boolean fromMain = false;

    private String TAG = "FilterFragment";
    private PreviewWrapper previewWrapper;

    GPUImage gpuImage;
    private GLSurfaceCompatView glSurfaceView;

    /**
     * Filter that gpuImage applies now; onViewCreated starts it at the first FilterPrefab entry.
     */
    FilterItem currentFilter;

    /**
     * Only the PreviewWrapper factory sets this; onFilterSelected passes each pick to it.
     */
    private FilterSelectionListener listener;

    public FilterFragment() {

    }

    /**
     * Factory for a page already wrapped in a PreviewWrapper; onViewCreated takes the Doc from the
     * wrapper, and only this path gives onTabChanged the wrapper it needs.
     */
    public static FilterFragment newInstance(PreviewWrapper previewWrapper, FilterSelectionListener selectionListener) {
        FilterFragment fragment = new FilterFragment();
        fragment.listener = selectionListener;
        Bundle bundle = new Bundle();
        bundle.putParcelable("preview_wrapper", previewWrapper);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory for a bare Doc, stored under the "bitmap" key, which onViewCreated reads back as the
     * Doc.
     */
    public static FilterFragment newInstance(Doc doc, boolean fromMain) {
        FilterFragment fragment = new FilterFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("from_main", fromMain);
        bundle.putParcelable("bitmap", doc);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before anything reads FilterPrefab.filters, as the get(0) below and the adapter's
        // constructor both do.
        FilterPrefab.initFilters();

        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();

        if (bundle != null) {
            previewWrapper = bundle.getParcelable("preview_wrapper");
            doc = bundle.getParcelable("bitmap");
            fromMain = bundle.getBoolean("from_main", false);
        }

        // A Doc passed directly wins; otherwise it comes from the wrapper.
        if (doc == null && previewWrapper != null) {
            doc = previewWrapper.doc;
        }

        if (doc == null) {
            Logger.logWarn(TAG, "init: doc is null, finish.");
            finish();
            return;
        }

        // A listener given through setPresenter before this point is kept.
        if (bitmapListener == null) {
            bitmapListener = new PreviewListener(this);
        }
        // The dialog stays up until onPreviewCreated hides it, or until a failed decode below
        // hides it at once.
        showLoading();

        String docFilePath = FileUtils.getDocFilePath(doc);

        if (TextUtils.isEmpty(docFilePath)) {
            ToastUtil.showToast(getActivity(), R.string.file_not_exist);
            finish();
            return;
        }
        // Here the orientation is only logged; onTabChanged is where it is applied to the bitmap.
        int exifRotation = ImageUtil.getExifRotation(docFilePath);
        Logger.logDebug(TAG, "exifOrientation:" + exifRotation);

        currentFilter = FilterPrefab.filters.get(0);

        // A bitmap already present, for example from onCropBack, is reused rather than decoded
        // again.
        if(filterBitmap==null){
            filterBitmap = ImageUtil.decodeScaledBitmap(docFilePath, 1080);
        }
        if (filterBitmap != null) {
            FilterPrefab.resetSelection();
            FilterPrefab.generatePreview(filterBitmap, this);

            gpuImage = new GPUImage(getActivity());
            glSurfaceView = getActivity().findViewById(R.id.filter_view);

            // The surface gets the image size before GPUImage attaches, so its first measure keeps
            // the bitmap's aspect ratio.
            glSurfaceView.setImageSize(filterBitmap.getWidth(), filterBitmap.getHeight());

            gpuImage.setGLSurfaceView(glSurfaceView);
            gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            gpuImage.setImage(filterBitmap);
        } else {
            hideLoading();
        }


        Logger.logDebug(TAG, "onViewCreated");
    }


    /**
     * Loads another page file into the same screen: it decodes the file, applies its EXIF
     * rotation, rebuilds thumbnails, shows the new image and moves the selection back to the type
     * 1 filter.
     */
    @Override
    public void onTabChanged(String docFilePath) {

        if (bitmapListener == null) {
            Logger.logWarn(TAG, "mPresenter is null.");
            return;
        }
        showLoading();
        // Rotation is zeroed first, so the sum below is the EXIF angle alone; a file tagged 90 is
        // turned 90 degrees.
        previewWrapper.setRotation(0);

        Bitmap originBitmap = ImageUtil.decodeScaledBitmap(docFilePath, 1080);
        Logger.logDebug(TAG, "rotate:" + previewWrapper.getRotation());

        int exifRotation = ImageUtil.getExifRotation(docFilePath);

        if (exifRotation + previewWrapper.getRotation() != 0) {
            filterBitmap = ImageUtil.rotateBitmap(originBitmap, exifRotation + previewWrapper.getRotation());//按设定旋转
            // If the rotated image's top-left pixel is opaque black, the method stops here.
            // filterBitmap is already replaced, but the thumbnails and the GPU image stay as they
            // were.
            int pixel = filterBitmap.getPixel(0, 0);
            int alpha = Color.alpha(pixel);
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            if (alpha == 255 && red == 0 && green == 0 && blue == 0) {
                hideLoading();
                return;
            }
        } else {
            filterBitmap = originBitmap;
        }
        FilterPrefab.generatePreview(filterBitmap, this);

        Logger.logDebug(TAG, "resetView");
        // The GL image is swapped only once the surface exists; setting the size and forcing a
        // layout lets the view remeasure to the new aspect ratio.
        if (filterBitmap != null && glSurfaceView != null) {


            glSurfaceView.setImageSize(filterBitmap.getWidth(), filterBitmap.getHeight());
            glSurfaceView.forceLayout();
            gpuImage.deleteImage();
            gpuImage.setImage(filterBitmap);

            // currentFilter follows the type 1 item; gpuImage itself switches when
            // onPreviewCreated applies currentFilter after the thumbnails are rebuilt.
            for (FilterItem item : FilterPrefab.filters) {
                if (item.type == 1) {
                    item.selected = true;
                    currentFilter = item;
                } else {
                    item.selected = false;
                }
            }

            if (paletteAdapter != null) {
                paletteAdapter.notifyDataSetChanged();
                // The adapter points its own selectedFilter at the first list entry.
                paletteAdapter.resetSelection();
            }
        }

    }

    private void showLoading() {
        if (loadingView == null) {
            loadingView = new LoadingDialog(getActivity());
        }
        loadingView.show();
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    /**
     * On the first call this builds the horizontal palette; on later calls it refreshes the
     * palette and reapplies currentFilter to gpuImage. A null paletteView means the views were
     * unbound in onDestroyView, so the callback is dropped.
     */
    @Override
    public void onPreviewCreated() {
        hideLoading();

        if (paletteView == null) {
            Logger.logWarn(TAG, "createPreviewComplete: paletteView is null. Ignore it.");
            return;
        }

        if (paletteAdapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            paletteView.setLayoutManager(manager);
            paletteAdapter = new PaletteAdapter();
            paletteAdapter.setListener(this);
            paletteView.setAdapter(paletteAdapter);
        } else {
            paletteAdapter.notifyDataSetChanged();
            if (currentFilter != null) {
                gpuImage.setFilter(currentFilter.gpuFilter);
            }
        }
    }

    public Bitmap getFilteredBitmap() {
        return renderFilteredBitmap(filterBitmap);
    }

    /**
     * Renders selectedBitmap off screen through gpuImage's current filter. It then encodes the
     * output as JPEG at quality 100 and decodes those bytes, so the caller gets a new Bitmap.
     * Calls to this method are serialized on gpuImage.
     */
    public Bitmap renderFilteredBitmap(Bitmap selectedBitmap) {
        synchronized (gpuImage) {

            // type 4 filters need the source bitmap before rendering
            if(currentFilter.type == 4){
                BlackWhiteFilter filter = (BlackWhiteFilter) currentFilter.gpuFilter;
                filter.prepareBitmap(selectedBitmap);
                // The prepared filter is set again so that gpuImage renders with the bitmap it was
                // given.
                gpuImage.setFilter(currentFilter.gpuFilter);
            }

            Bitmap outputBitmap = gpuImage.getBitmapWithFilterApplied(selectedBitmap);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
    }


    /**
     * Palette tap handler. A type 4 filter first receives filterBitmap, and the wrapper records
     * the pick. gpuImage switches only when the type differs from currentFilter's, so a second
     * item with the same type keeps the first one's GPU filter. The outside listener, if set, is
     * told of every pick.
     */
    @Override
    public void onFilterSelected(FilterItem item) {
        if(item.type == 4){
            BlackWhiteFilter filter = (BlackWhiteFilter) item.gpuFilter;
            filter.prepareBitmap(filterBitmap);
        }
        if (previewWrapper != null) {
            previewWrapper.filter = item;
        }
        if (currentFilter == null || currentFilter.type != item.type) {
            currentFilter = item;
            gpuImage.setFilter(item.gpuFilter);

        }
        if (listener != null) {
            listener.onFilterChanged(item);
        }
    }

    /**
     * Calling this before onViewCreated stops the default PreviewListener from being created.
     */
    @Override
    public void setPresenter(FilterContract.FilterBitmapListener listener) {
        this.bitmapListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears paletteView, which onPreviewCreated checks for null.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissed here so the dialog is not left showing once the fragment leaves its activity.
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    /**
     * Renders and writes the image on the io scheduler, then stores the Doc and closes the screen
     * on the main thread. When a filter is set, the filtered copy is written and filterBitmap is
     * recycled, so the working image cannot be drawn again after a save. The file goes to
     * doc.cropPath, which is rewritten in its absolute form.
     */
    public void saveFilter() {
        Logger.logDebug(TAG, "save filter");
        showLoading();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                Bitmap bitmap;
                if(currentFilter!=null){
                    bitmap = getFilteredBitmap();
                    filterBitmap.recycle();
                }else{
                    bitmap = filterBitmap;
                }
                // A null render goes to onError, which hides the dialog and shows the save failure
                // toast.
                if (bitmap == null) {
                    emitter.onError(new Exception("export image error"));
                    return;
                }
                Logger.logDebug(TAG, "save filter bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight());
                File cropFile = new File(doc.cropPath);
                doc.cropPath = cropFile.getAbsolutePath();

                FileUtils.saveBitmap(cropFile, bitmap);
                bitmap.recycle();
                emitter.onNext(0);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.showToast(getActivity(), R.string.save_fail);
            }

            @Override
            public void onNext(Integer integer) {
                hideLoading();
                new AppIntent().putExtra("CROP_BACK", doc);
                MainApplication.getInstance().getDaoSession().getDocDao().insert(doc);
                setResult(Activity.RESULT_OK);
                if (fromMain) {
                    Intent intent = new AppIntent(getActivity(), DocChildrenActivity.class);
                    intent.putExtra("doc", doc);
                    intent.putExtra("show_rating", fromMain);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onFilterChanged(FilterItem item) {
    }

    /**
     * Only the incoming wrapper's rotation is copied into this fragment's own wrapper.
     */
    @Override
    public void onPreviewChanged(PreviewWrapper wrapper) {
        if (previewWrapper != null) {
            previewWrapper.setRotation(wrapper.getRotation());
        }
    }

    /**
     * Takes a bitmap from the crop step as the working image and copies the wrapper rotation. If
     * the surface exists, it hands the bitmap to bitmapListener and shows it in GPUImage at its
     * new size. Thumbnails are not rebuilt here.
     */
    public void onCropBack(Bitmap filterBitmap, PreviewWrapper previewWrapper) {
        Logger.logDebug(TAG, "cropBack");
        this.filterBitmap = filterBitmap;

        if (this.previewWrapper != null) {
            this.previewWrapper.setRotation(previewWrapper.getRotation());
        }

        if (this.filterBitmap != null && glSurfaceView != null) {

            bitmapListener.onBitmapReady(this.filterBitmap);

            glSurfaceView.setImageSize(this.filterBitmap.getWidth(), this.filterBitmap.getHeight());
            glSurfaceView.forceLayout();
            gpuImage.deleteImage();
            gpuImage.setImage(this.filterBitmap);
        }
    }

    public FilterItem getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Outside hook told of each palette pick; only the PreviewWrapper factory sets it.
     */
    public interface FilterSelectionListener {
        void onFilterChanged(FilterItem item);
    }
}
