/*
 * Drives a camera screen with three capture modes: single page, batch and OCR. mMode holds the
 * view id of the chosen mode button. A shot goes from the camera fragment into mPictureCallback,
 * which shows a thumbnail and hands the bytes to mPresenter to save; the saved path comes back
 * through onPhotoSaved. There OCR shots go to OcrEngine, single shots become one Doc sent to the
 * cropper, and batch shots collect in mDocs until saveDocs writes them in one transaction. Exits
 * pass through finish, which may show an ad first unless a crop was just confirmed.
 */
package com.ixletra.qrcode.pdf.scanner.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ads.sdk.listener.AdListener;
import com.ads.sdk.manager.AdManager;
import com.ads.sdk.model.AdDataModel;
import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.OCR.OcrEngine;
import com.ixletra.qrcode.pdf.scanner.OCR.VideoActivity;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.base.BaseActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.cropper.CropperActivity;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.image.ImageCallback;
import com.ixletra.qrcode.pdf.scanner.image.ImageLoader;
import com.ixletra.qrcode.pdf.scanner.image.ImageOptions;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewOptions;
import com.ixletra.qrcode.pdf.scanner.ui.PreviewActivity;
import com.ixletra.qrcode.pdf.scanner.util.DateUtils;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.util.NetworkUtil;
import com.ixletra.qrcode.pdf.scanner.util.ToastParams;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.view.AppDialog;
import com.ixletra.qrcode.pdf.scanner.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.Locale;

public class CameraActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,
        CameraPresenterContract.CameraPresenterView {

    @BindView (R.id.taken_pic)
    AppCompatImageView mTakenView;
    @BindView (R.id.take_picture)
    ImageView mTakePicView;
    @BindView (R.id.pic_number_view)
    TextView mNumberView;
    @BindView (R.id.ocr_view)
    TextView mOCRView;
    @BindView (R.id.single_view)
    TextView mSingleView;
    @BindView (R.id.batch_view)
    TextView mBatchView;
    @BindView (R.id.light_setting)
    ImageView mLightView;
    @BindView (R.id.camera_save_doc)
    View mSaveView;
    @BindView (R.id.close_iv)
    ImageView mCloseView;
    @BindView (R.id.rl_ocr_layout)
    RelativeLayout mOcrLayout;
    @BindView (R.id.ll_ocr_times)
    LinearLayout mOcrTimesLayout;
    @BindView (R.id.tv_ocr_ad)
    TextView mOcrAd;
    @BindView (R.id.tv_ocr_times)
    TextView mOcrTimes;
    @BindView (R.id.tv_ocr_tencent)
    TextView mOcrTencent;

    @BindView (R.id.tv_ocr_google)
    TextView mOcrGoogle;

    /**
     * The class's simple name, used as the log tag.
     */
    private final String mTag = this.getClass().getSimpleName();

    /**
     * The camera fragment; it is cast to CameraContract for capture, flash and callback calls.
     */
    private Fragment mCameraFragment;

    /**
     * Assigned only through setPresenter; while it is null, shots are displayed but never saved.
     */
    private CameraPresenterContract.PhotoCallback mPresenter;

    /**
     * True when the activity was started with "orgin_from_main". It decides whether pages start a
     * new folder and whether DocChildrenActivity opens after saving.
     */
    private boolean mFromMain = false;
    /**
     * Read from the "function_id" extra, which defaults to 65537; only 65538 makes the screen open
     * in OCR mode.
     */
    private int mFunctionId;
    /**
     * Holds a view id rather than an enum, so every mode check compares against R.id.single_view,
     * R.id.batch_view or R.id.ocr_view.
     */
    private int mMode = R.id.single_view;
    /**
     * The chosen OCR provider, also stored as a view id. Google runs cost one stored credit;
     * Tencent runs do not.
     */
    private int mOcrProvider = R.id.tv_ocr_tencent;

    /**
     * Pages captured but not yet saved, newest at index 0; in single mode it holds at most one
     * page.
     */
    ArrayList<Doc> mDocs = new ArrayList<>();
    /**
     * Set when the cropper returns RESULT_OK so that finish skips the ad; finish's else branch
     * clears it again.
     */
    private boolean mCropped;

    /**
     * The document that new pages join. It comes from the "doc" extra when not started from main,
     * or saveDocs sets it to the first saved page.
     */
    private Doc mDoc;



    /**
     * Created lazily by runOcr and released in onDestroy.
     */
    private OcrEngine mOcrEngine;
    /**
     * Receives the captured bytes from the camera fragment, which is registered with it in
     * initCameraFragment.
     */
    private PictureCallback mPictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes) {
            Logger.logDebug(mTag, "onPictureTaken " + bytes.length);
            ImageLoader.getInstance().load(CameraActivity.this, mTakenView,
                    new ImageOptions.ImageOptionsBuilder().bytes(bytes).build(),
                    new ImageCallback());

            // After the first shot the other mode buttons are hidden, so a single or batch session
            // can't switch mode partway through.
            hideUnusedModeViews();
            if (mPresenter == null) {
                Logger.logDebug(mTag, "mPresenter is null");
            } else {
                long timeStamp = System.currentTimeMillis();
                String name = null;

                // The file name depends on the mode. Single and batch names end with the capture
                // time in milliseconds, while every OCR shot uses the same fixed name "ocr_pic".
                if (isSingleMode()) {
                    name = "single_pic_" + timeStamp;
                } else if (mMode == R.id.ocr_view) {
                    name = "ocr_pic";
                } else {
                    name = "multiple_pic_" + timeStamp;
                }
                mPresenter.savePicture(bytes, name);
            }

        }
    };
    /**
     * Taken when the activity object is constructed; every page of a new document started from
     * main shares this createTime and the folder name built from it.
     */
    long mStartTime = System.currentTimeMillis();

    /**
     * Resets the mode buttons to the starting mode implied by mFunctionId. The disabled button
     * marks the selected mode, and the OCR provider panel is hidden.
     */
    private void refreshModeViews(){


        mOCRView.setEnabled(true);
        mBatchView.setEnabled(true);
        mSingleView.setEnabled(true);
        mOcrLayout.setVisibility(View.GONE);

        if(mFunctionId != 65538){
            mMode = R.id.single_view;
            mSingleView.setEnabled(false);
            mTakePicView.setImageResource(R.drawable.ic_seletor_camera_single);

        }else {
            mMode = R.id.ocr_view;
            mOCRView.setEnabled(false);
            mTakePicView.setImageResource(R.drawable.ic_seletor_camera_ocr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // readIntent runs before any view is used. ButterKnife.bind must come before
        // bindClickListeners and refreshModeViews, which read the bound fields.
        readIntent();
        ButterKnife.bind(this);

        // The PhotoSaver instance is not kept here; mPresenter is filled only when setPresenter is
        // called.
        new PhotoSaver(this);

        bindClickListeners();
        initCameraFragment();

        refreshModeViews();
        Analytics.getInstance().track("cemera_page_show");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent lets readIntent see the new extras instead of the launch ones, and the mode is
        // then reset to match them.
        setIntent(intent);
        readIntent();
        refreshModeViews();
    }

    /**
     * After recreation the fragment manager restores the old fragment into camera_layout, so a new
     * one is added only when none is found. The callback is set in both cases so that shots reach
     * this activity instance.
     */
    private void initCameraFragment() {
        mCameraFragment = getSupportFragmentManager().findFragmentById(R.id.camera_layout);
        if (mCameraFragment == null) {
            mCameraFragment = new CameraFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.camera_layout, mCameraFragment)
                    .commit();
        }

        ((CameraContract) mCameraFragment).setPictureCallback(mPictureCallback);
    }

    /**
     * mDoc is read only when not started from main, so a later intent from main leaves any earlier
     * mDoc in place.
     */
    private void readIntent() {
        mFunctionId = getIntent().getIntExtra("function_id",
                65537);

        mFromMain = getIntent().getBooleanExtra("orgin_from_main", false);
        if (!mFromMain) {
            mDoc = getIntent().getParcelableExtra("doc");
        }
    }

    /**
     * Google OCR credits are persisted under "ocr_times" in AppPrefs; getOcrTimes returns 0 when
     * nothing has been stored.
     */
    private void onOcrTimesChanged(int ocrTimes){
        AppPrefs.getInstance().putInt("ocr_times", ocrTimes);
    }

    private int getOcrTimes() {


        return AppPrefs.getInstance().getInt("ocr_times", 0);
    }

    /**
     * Stores the new count, then displays the stored value. The "+1" button stays visible only
     * while at least one credit remains.
     */
    private void updateOcrTimes(int ocrTimes){

        onOcrTimesChanged(ocrTimes);

        mOcrTimes.setText(String.valueOf(getOcrTimes()));

        if(getOcrTimes() > 0){
           mOcrAd.setVisibility(View.VISIBLE);
        }else {
            mOcrAd.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        mTakePicView.setOnClickListener(this);
        mTakenView.setOnClickListener(this);
        mOCRView.setOnClickListener(this);
        mSingleView.setOnClickListener(this);
        mBatchView.setOnClickListener(this);
        mCloseView.setOnClickListener(this);
        mLightView.setOnClickListener(this);
        mSaveView.setOnClickListener(this);
        mOcrTencent.setOnClickListener(this);
        mOcrGoogle.setOnClickListener(this);
        // The "+1" button opens a video screen with request code 102; a RESULT_OK from it adds one
        // credit in onActivityResult.
        mOcrAd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                VideoActivity.start(CameraActivity.this, 102);
            }
        });
    }

    /**
     * One engine is reused across shots; later calls only switch its provider before recognizing
     * the file at path.
     */
    private void runOcr(String path, boolean googleProvider){
        if(mOcrEngine == null){
            mOcrEngine = new OcrEngine(this,OcrEngine.DEFAULT_MODE,googleProvider);
        }else {
            mOcrEngine.setGoogleProvider(googleProvider);
        }

        mOcrEngine.recognize(path);

    }

    @Override
    public void finish() {
        // Show an ad before closing, unless a crop has just been confirmed.
        if (!mCropped && AdManager.getInstance().isReady("YOUR_AD_PLACEMENT_ID")) {
            AdManager.getInstance().show("YOUR_AD_PLACEMENT_ID", new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdDataLoaded(AdDataModel adDataModel) {

                }

                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdClosed() {
                    CameraActivity.this.finish();
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onStateChanged(String state) {

                }
            });
        } else {
            // Cleared so that a later finish on this instance goes back through the ad check.
            mCropped = false;
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mOcrEngine != null){
            mOcrEngine.release();
        }
    }

    /**
     * With no pending pages it just closes. Otherwise all pages are inserted in a single
     * transaction.
     */
    private void saveDocs() {
        Logger.logDebug(mTag, "saveDoc");
        if (mDocs == null || mDocs.isEmpty()) {
            Logger.logWarn(mTag, "saveDoc: docs is null or empty.");
            finish();
        } else {
            try {
                // A failed insert keeps the pages and the screen, so the user can save again.
                MainApplication.getInstance().getDaoSession().getDocDao().insertInTx(mDocs);
            } catch (Exception e) {
                Logger.logDebug(mTag, e.toString());
                ToastUtil.showToast(this, R.string.save_fail);
                return;
            }

            // When the screen was opened for a new document, the newest page stands in for that
            // document so DocChildrenActivity has one to show.
            if(mDoc == null){
                mDoc = mDocs.get(0);
            }

            // The list is emptied before finish, so if an ad keeps the screen open, a back press
            // won't ask to save again.
            mDocs.clear();
            setDocListVisible(false);
            if(mFromMain){
                Intent intent = new Intent(this, DocChildrenActivity.class);
                intent.putExtra("show_rating", true);
                intent.putExtra("doc",mDoc);
                startActivity(intent);
            }

            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.taken_pic:
                Analytics.getInstance().track("cemera_batch_photo");
                openPreview();
                break;
            // takePicture returns before the shot arrives in mPictureCallback. The save button is
            // hidden in single mode, shown in batch mode and left unchanged in OCR mode.
            case R.id.take_picture:
                ((CameraContract) mCameraFragment).takePicture();
                if (mMode == R.id.single_view) {
                    mSaveView.setVisibility(View.GONE);

                    Analytics.getInstance().track("cemera_photo_click", new AnalyticsEvent("cemera_photo_click", getString(R.string.single)));
                } else if(mMode == R.id.batch_view){

                    Analytics.getInstance().track("cemera_photo_click", new AnalyticsEvent("cemera_photo_click", getString(R.string.batch)));
                    mSaveView.setVisibility(View.VISIBLE);
                }  else {
                    Analytics.getInstance().track("cemera_photo_click", new AnalyticsEvent("cemera_photo_click", getString(R.string.ocr)));
                }
                break;
            case R.id.ocr_view:
                mMode = R.id.ocr_view;
                mOCRView.setEnabled(false);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(true);
                mTakePicView.setImageResource(R.drawable.ic_seletor_camera_ocr);
                break;
            case R.id.single_view:
                mMode = R.id.single_view;
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(false);
                mTakePicView.setImageResource(R.drawable.ic_seletor_camera_single);
                mOcrLayout.setVisibility(View.GONE);
                break;
            case R.id.batch_view:
                mMode = R.id.batch_view;
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(false);
                mSingleView.setEnabled(true);
                mOcrLayout.setVisibility(View.GONE);
                mTakePicView.setImageResource(R.drawable.ic_seletor_camera_batch);
                break;
            // The tag starts as null, so the first press takes the else branch, shows the light
            // icon and sends 1. The next press finds the light tag, switches to the closed icon
            // and sends 0, and later presses keep alternating.
            case R.id.light_setting:
                Analytics.getInstance().track("cemera_page_flash");
                Logger.logDebug(mTag, "set light");
                int light = 1;
                if (mLightView.getTag() != null
                        && (!(mLightView.getTag() instanceof Integer)
                        || (Integer) mLightView.getTag() != R.drawable.abc_ic_light_close)) {
                    mLightView.setTag(R.drawable.abc_ic_light_close);
                    mLightView.setImageResource(R.drawable.abc_ic_light_close);
                    light = 0;
                } else {
                    mLightView.setTag(R.drawable.abc_ic_light);
                    mLightView.setImageResource(R.drawable.abc_ic_light);

                }
                ((CameraContract) mCameraFragment).setFlash(light);
                break;

            case R.id.close_iv:
                Analytics.getInstance().track("cemera_page_back");
                onBackPressed();

                break;
            case R.id.camera_save_doc:
                saveDocs();
                Analytics.getInstance().track("cemera_batch_sure");
                break;

            // Tencent OCR needs no credits, so the credit counter and the "+1" button are hidden.
            case R.id.tv_ocr_tencent:
                mOcrProvider = R.id.tv_ocr_tencent;

                mOcrTimesLayout.setVisibility(View.GONE);
                mOcrAd.setVisibility(View.GONE);
                mOcrTencent.setEnabled(false);
                mOcrGoogle.setEnabled(true);

                break;
            // Google OCR shows the stored credit count, and offers the "+1" button only while
            // credits exceed 0.
            case R.id.tv_ocr_google:
                mOcrProvider = R.id.tv_ocr_google;

                mOcrTimesLayout.setVisibility(View.VISIBLE);
                if(getOcrTimes() > 0){
                    mOcrAd.setVisibility(View.VISIBLE);
                }else {
                    mOcrAd.setVisibility(View.GONE);
                }

                mOcrTencent.setEnabled(true);
                mOcrGoogle.setEnabled(false);

                mOcrTimes.setText(String.valueOf(getOcrTimes()));
                // Formatted with the default locale as "+1", matching the single credit that one
                // video adds.
                mOcrAd.setText(String.format(Locale.getDefault(),"+%d", 1));
                break;
        }
    }

    /**
     * Leaves every button in OCR mode. In single mode the batch and OCR buttons are hidden; in
     * batch mode the single and OCR buttons are hidden.
     */
    private void hideUnusedModeViews() {
        if (mMode != R.id.ocr_view) {
            if (mMode == R.id.single_view) {
                mBatchView.setVisibility(View.GONE);
                mOCRView.setVisibility(View.GONE);
            } else {
                mSingleView.setVisibility(View.GONE);
                mOCRView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only batch pages open in PreviewActivity; taps in single mode do nothing. keepDocs follows
     * mFromMain, and a RESULT_OK under request 101 closes this screen.
     */
    private void openPreview() {
        if (isSingleMode()) {
            return;
        } else {
            Analytics.getInstance().track("editor_page_show", new AnalyticsEvent("editor_page_show", 1));
        }
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("TO_PREVIEW_OPTIONS",new PreviewOptions.Builder()
                .setMode(0)
                .setDocs(mDocs)
                .setKeepDocs(mFromMain)
                .build());
        startActivityForResult(intent, 101);
    }

    private boolean isSingleMode() {
        return mMode == R.id.single_view;
    }

    @Override
    public void setPresenter(CameraPresenterContract.PhotoCallback presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onPhotoSaved(String path) {
        // An empty path means saving failed; it is only logged, and the page count stays the same.
        if (TextUtils.isEmpty(path)) {
            Logger.logDebug(mTag, "take pic failed");
        } else {

            if(mMode == R.id.ocr_view){
                // OCR without a network stops here with a toast and an analytics event tagged
                // "nonet", so no credit is spent.
                if(!NetworkUtil.isNetworkAvailable(this)){
                    ToastUtil.showToast(this,R.string.network_off,new ToastParams.Builder()
                            .setGravity(Gravity.CENTER)
                            .build());
                    if(mOcrProvider == R.id.tv_ocr_google){
                        Analytics.getInstance().track("cemera_googleocr_return", new AnalyticsEvent("cemera_googleocr_return","nonet"));
                    }else {
                        Analytics.getInstance().track("cemera_ocr_return", new AnalyticsEvent("cemera_ocr_return","nonet"));
                    }

                    return;
                }

                // Google OCR spends a credit after starting recognition. With 3 credits it runs
                // and stores 2; with 0 it shows a toast and runs nothing.
                if(mOcrProvider == R.id.tv_ocr_google){
                    if("dev".equals("gp") || getOcrTimes() > 0){
                        runOcr(path,true);
                        updateOcrTimes(getOcrTimes() - 1);
                    }else {
                        ToastUtil.showToast(this, R.string.not_enough_ocr_usage, new ToastParams.Builder()
                                .setGravity(Gravity.CENTER)
                                .build());
                    }

                }else {
                    runOcr(path, false);
                }


                // OCR shots return here, so they never enter mDocs or the page count.
                return;
            }

            Doc doc = new Doc();
            doc.originPath = path;

            // A new document from main takes its createTime and its "doc " plus formatted-time
            // folder name from mStartTime. Otherwise the page copies both from mDoc, so it lands
            // in the existing folder.
            if(mFromMain && mDoc == null) {
                doc.createTime = mStartTime;
                doc.folderName = "doc " + DateUtils.formatDateTime(mStartTime);
            } else {
                doc.createTime = mDoc.createTime;
                doc.folderName = mDoc.folderName;
            }

            // The current time in milliseconds becomes the page's position value.
            doc.position = System.currentTimeMillis();
            Logger.logDebug(mTag, "doc :" + doc.toString());
            // Single mode keeps only the latest page and goes straight to the cropper. Batch mode
            // prepends, so index 0 is always the newest page.
            if (isSingleMode()) {
                mDocs.clear();
                mDocs.add(0, doc);
                startCrop(doc);
            } else {
                mDocs.add(0, doc);
            }

            // After three batch shots this shows 3. The thumbnail and the count appear only in
            // batch mode.
            mNumberView.setText(String.valueOf(mDocs.size()));
            if (!isSingleMode()) {
                setDocListVisible(true);
            }
        }
    }

    /**
     * Sends the page, the mode and the origin to CropperActivity under request 100. A RESULT_OK
     * from it sets mCropped and closes this screen without an ad.
     */
    private void startCrop(Doc doc) {

        Analytics.getInstance().track("cemera_single_crop");


        mBatchView.setVisibility(View.GONE);
        Intent intent = new Intent(this, CropperActivity.class);
        intent.putExtra("single_mode", isSingleMode());
        intent.putExtra("doc", doc);
        intent.putExtra("from_main",mFromMain);
        startActivityForResult(intent, 100);
        setDocListVisible(false);
    }

    private void setDocListVisible(boolean visible) {
        if (visible) {
            mTakenView.setVisibility(View.VISIBLE);
            mNumberView.setVisibility(View.VISIBLE);
        } else {
            mTakenView.setVisibility(View.GONE);
            mNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 100 and 101 are handled before super, and 102 after it. A result other than
        // RESULT_OK changes nothing for any of them.
        if (requestCode == 100) {
            Logger.logDebug(mTag, "crop result, finish");
            if (resultCode == RESULT_OK) {
                mCropped = true;
                finish();
            }
        } else if (requestCode == 101) {
            Logger.logDebug(mTag, "preview result, finish");
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != RESULT_OK){
            return;
        }

        if(requestCode == 102){
            // One watched video adds one credit, so 0 becomes 1, which also brings back the "+1"
            // button.
            updateOcrTimes(getOcrTimes() + 1);
        }

    }

    @Override
    public void onBackPressed() {
        // Single mode closes at once. Batch or OCR mode with unsaved pages asks first; otherwise
        // it may reopen the document list before the default back handling.
        if (isSingleMode()) {
            finish();
        } else {
            if (mDocs != null && mDocs.size() > 0) {
                showUnsavedDialog();
            } else {
                if(mFromMain && mDoc != null){
                    Intent intent = new Intent(this, DocChildrenActivity.class);
                    intent.putExtra("show_rating", true);
                    intent.putExtra("doc",mDoc);
                    startActivity(intent);
                }

                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and consumed, so the unsaved-pages dialog
        // applies to it as well.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Save runs saveDocs, which keeps the screen open if the insert fails; cancel deletes the page
     * files and closes.
     */
    public void showUnsavedDialog() {
        AppDialog appDialog = new AppDialog(this);
        appDialog.setPositiveText(R.string.save);
        appDialog.setNegativeText(R.string.cancel);
        appDialog.setMessage(R.string.un_save_file);
        appDialog.setListener(new AppDialog.DialogCallback() {
            @Override
            public void onConfirm(String path) {
                saveDocs();
            }

            @Override
            public void onCancel() {
                deleteTempFiles();
                finish();
            }
        });
        appDialog.show();
    }

    /**
     * Only the image files are deleted; mDocs itself is not cleared. Pages with an empty
     * originPath are skipped.
     */
    private void deleteTempFiles() {
        Log.d(mTag, "deleteFiles:" + mDocs.toString());

        ArrayList<String> paths = new ArrayList<>();
        if (mDocs != null && mDocs.size() > 0) {
            for (Doc doc : mDocs) {
                if (!TextUtils.isEmpty(doc.originPath)) {
                    paths.add(doc.originPath);
                }
            }
        }
        FileUtils.deleteFiles(paths);
    }
}
