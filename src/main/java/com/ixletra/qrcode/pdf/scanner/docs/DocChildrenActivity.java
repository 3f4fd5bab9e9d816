/*
 * Shows the pages of one folder `Doc` in a `DocsFragment` and wraps them with a toolbar, bottom
 * camera/album/word buttons and rating prompts. The `Doc` comes from the launching Intent and is
 * handed to the fragment and to the camera and album screens. The activity listens to the
 * fragment, so a change in selection swaps the toolbar between normal mode (PDF, share, edit,
 * rename by tapping the title) and edit mode (select all). The word button asks for storage
 * permission and then opens a file chooser; the chosen file is imported on a worker thread, and
 * the result is handled back on the main thread. A weakly held Handler delivers a delayed rating
 * prompt after the rename dialog closes, and `onDestroy` detaches the listener, clears pending
 * messages and removes the import task.
 */
package com.ixletra.qrcode.pdf.scanner.docs;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.async.AsyncExecutor;
import com.ixletra.qrcode.pdf.scanner.base.BaseActivity;
import com.ixletra.qrcode.pdf.scanner.camera.CameraActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.ui.AlbumSelectActivity;
import com.ixletra.qrcode.pdf.scanner.util.AppUtils;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.util.RatingDialogUtil;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.view.AppDialog;
import com.ixletra.qrcode.pdf.scanner.view.EditNameDialog;
import com.ixletra.qrcode.pdf.scanner.view.LoadingDialog;
import com.ixletra.qrcode.pdf.scanner.word.WordConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.greendao.DaoException;

/**
 * Registers itself as the fragment's `DocsListener` to follow selection and list changes, and as
 * the rating util's listener to chain further prompts.
 */
public class DocChildrenActivity extends BaseActivity implements DocsFragment.DocsListener, RatingDialogUtil.RatingShownListener {

    @BindView(R.id.v_shadow)
     View vShadow;
    @BindView(R.id.main_word)
     ImageView mainWord;
    @BindView(R.id.main_album)
     ImageView mainAlbum;
    @BindView(R.id.main_camera)
     ImageView mainCamera;
    /**
     * Both entries are checked in `clickWord` and requested together under request code 10087,
     * which `onRequestPermissionsResult` matches.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Shadow and the three bottom buttons, filled once after binding; they are hidden while the
     * fragment is in selection mode and shown again when it leaves.
     */
    private List<View> animatedViews = new ArrayList<>();
    @BindView(R.id.doc_children_content)
     FrameLayout docChildrenContent;
    /**
     * Stays null when the Intent carries no "doc" extra; the title and rename dialog then fall
     * back to an empty string.
     */
    private Doc doc;
    private DocsFragment docsFragment;

    private ActivityHandler handler;

    /**
     * Non-null from the moment an import is posted until the converter's callback finishes on the
     * main thread, so it also marks an import in progress.
     */
    private Runnable importTask;
    private LoadingDialog loadingDialog;
    /**
     * Set from the "show_rating" extra and used on every resume to pick the rating path.
     */
    private boolean showRating;

    private boolean toolbarBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_children);
        // Binding must come before `addAnimatedViews`, which reads the bound fields; done the
        // other way round, the list would hold nulls.
        ButterKnife.bind(this);

        readIntent();
        addAnimatedViews();

        setLeftIcon(R.drawable.abc_ic_back_black, this::onBackClicked);
        setTitle(doc == null ? "" : doc.getFolderName());

        setBackEnabled(true);

        handler = new ActivityHandler(this);
        // After recreation the FragmentManager has already restored the fragment, so it is reused
        // instead of added a second time; only a new fragment receives the "children" flag and the
        // doc.
        docsFragment = (DocsFragment) getSupportFragmentManager().findFragmentById(R.id.doc_children_content);
        if (docsFragment == null) {
            docsFragment = new DocsFragment();
            Bundle args = new Bundle();
            args.putBoolean("children", true);
            args.putParcelable("doc", doc);
            docsFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.doc_children_content, docsFragment).commit();
        }
        // Built on every `onCreate`, including when the fragment was restored, and not kept in a
        // field.
        new DocsInteractor(docsFragment);
        // Paired with `removeListener` in `onDestroy`.
        docsFragment.addListener(this);
        Analytics.getInstance().track("doc_page_show");
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void addAnimatedViews() {
        animatedViews.add(vShadow);
        animatedViews.add(mainAlbum);
        animatedViews.add(mainWord);
        animatedViews.add(mainCamera);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkRatingPrompt();
    }

    /**
     * Two paths. When launched with `show_rating` and the capture prompt has not been recorded, it
     * tries the SHOW_NOTIFY trigger after 1000 ms. Otherwise, after 1200 ms, it tries the
     * install-age trigger if the app is over a day old and the first-open flag is still true, or
     * else the SHOW_NOTIFY trigger if the user has previewed or shared.
     */
    private void checkRatingPrompt() {
        if (showRating && !AppPrefs.getInstance().getBoolean("showed_rating_after_capture", false)) {
            AsyncExecutor.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable can fire after the user has left the screen, and
                    // showing a dialog on a finishing activity must be avoided.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (RatingDialogUtil.showRatingDialogIfNeeded(DocChildrenActivity.this, RatingDialogUtil.RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES, DocChildrenActivity.this) != null) {
                        // The pref is written only when the util returned a dialog, so a prompt it
                        // declined can be tried again on a later resume.
                        AppPrefs.getInstance().putBoolean("showed_rating_after_capture", true);
                    }
                }
            }, 1000L);
        } else {
            AsyncExecutor.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (AppUtils.isOlderThanOneDay(AppPrefs.getInstance().getLong("install_time", 0L))
                            && AppPrefs.getInstance().getBoolean("install_app_over_day_frist_open", true)) {
                        RatingDialogUtil.showRatingDialogIfNeeded(DocChildrenActivity.this, RatingDialogUtil.RatingTrigger.INSTALL_TIME_IS_MORE_THAN_24_HOURS, DocChildrenActivity.this);
                    } else if (AppPrefs.getInstance().getBoolean("is_previewd", false) ||
                            AppPrefs.getInstance().getBoolean("is_shared", false)) {
                        RatingDialogUtil.showRatingDialogIfNeeded(DocChildrenActivity.this, RatingDialogUtil.RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES, DocChildrenActivity.this);
                    }
                }
            }, 1200L);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            doc = intent.getParcelableExtra("doc");
            showRating = intent.getBooleanExtra("show_rating", false);
        }
    }

    @OnClick(R.id.main_word)
    void clickWord() {
        // Both permissions must be granted; if either is missing, both are requested.
        boolean permissionGranted = ContextCompat.checkSelfPermission(this,
                storagePermissions[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, storagePermissions[1]) == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            openFileChooser();
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions, 10087);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array comes from an interrupted request and is ignored. The loop stops
        // at the first denial: for {GRANTED, DENIED} the flag ends false and the chooser is not
        // opened, with no message to the user.
        if (requestCode == 10087 && grantResults.length > 0) {
            boolean permissionGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                } else {
                    permissionGranted = true;
                }
            }
            if (permissionGranted) {
                openFileChooser();
            }
        }
    }

    /**
     * Accepts any MIME type, limited to openable content; the pick returns to `onActivityResult`
     * under code 10086.
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 10086);
    }

    /**
     * Changes only the in-memory doc and the title; nothing is written to the database here. A
     * null or empty name, or a missing doc, is ignored.
     */
    public void renameDoc(String folderName) {
        if (!TextUtils.isEmpty(folderName) && doc != null) {
            doc.setFolderName(folderName);
            setTitle(folderName);
        }
    }

    @OnClick(R.id.main_camera)
    void clickCamera() {
        Analytics.getInstance().track("doc_camera_click");

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("orgin_from_main", false);
        intent.putExtra("doc", doc);
        // Code 512 is accepted by `onActivityResult` but nothing is done with its result.
        startActivityForResult(intent, 512);
    }

    private void hideAnimatedViews() {
        for (View v : animatedViews) {
            v.setVisibility(View.GONE);
        }
    }

    private void showAnimatedViews() {
        for (View v : animatedViews) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.main_album)
    void clickAlbum() {
        Analytics.getInstance().track("doc_local_click");

        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("orgin_from_main", false);
        intent.putExtra("doc", doc);
        // Started without a request code, so the album screen reports nothing back here.
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves selection mode; a second one closes the screen.
        if (docsFragment != null && docsFragment.isSelecting()) {
            docsFragment.setSelecting(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first so later fragment callbacks no longer rebuild this
        // activity's toolbar.
        if (docsFragment != null) {
            docsFragment.removeListener(this);
        }
        if (handler != null) {
            // A null token drops every pending message, including a queued rating prompt from the
            // rename dialog.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (importTask != null) {
            AsyncExecutor.removeTask(importTask);
        }
        // Dismisses the loading dialog so it is not left attached to a window that is going away.
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onSelectingChanged(boolean selecting) {
        if (selecting) {
            hideAnimatedViews();
        } else {
            showAnimatedViews();
        }
        updateToolbar();
    }

    @Override
    public void onListChanged(List<Doc> newData) {
        // Icons are always cleared first. An empty or null list leaves the toolbar without PDF,
        // share and edit actions, while a non-empty list rebuilds the toolbar for the current
        // mode.
        clearRightIcons();
        if (newData == null || newData.isEmpty()) {
            clearRightIcons();
        } else {
            updateToolbar();
        }
    }

    private void showRenameDialog() {
        final EditNameDialog editDialog = new EditNameDialog(this);
        // Auto-dismiss is off so that an empty or invalid name keeps the dialog open for
        // correction; only a valid save or cancel closes it.
        editDialog.setAutoDismiss(false);
        editDialog.setMessage(doc == null ? "" : doc.folderName);
        editDialog.setPositiveText(R.string.save);
        editDialog.setListener(new AppDialog.DialogCallback() {
            @Override
            public void onCancel() {
                editDialog.dismiss();
            }

            @Override
            public void onConfirm(String name) {
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showLongToast(DocChildrenActivity.this, R.string.doc_name_empty);
                    return;
                }
                Logger.logDebug(tag, "change folder name:" + name);
                if (!FileUtils.isValidFileName(name)) {
                    ToastUtil.showToast(DocChildrenActivity.this, R.string.not_available_filename);
                } else {
                    // The parent doc and every child doc from the fragment get the new name and
                    // are written in one transaction. If the write fails the error is only logged,
                    // and the title still changes and the dialog still closes.
                    doc.setFolderName(name);
                    List<Doc> docs = docsFragment.getChildDocs();
                    for (Doc d : docs) {
                        d.folderName = name;
                    }
                    try {
                        MainApplication.getInstance().getDaoSession()
                                .getDocDao()
                                .updateInTx(docs);
                    } catch (DaoException e) {
                        Logger.logErrorWithMessage(tag, "db do not contains this data", e);
                    } catch (Exception e) {
                        Logger.logThrowable(tag, e);
                    }
                    getTopBar().setTitle(name);
                    editDialog.dismiss();
                    Analytics.getInstance().track("doc_name_sure");
                }
            }
        });
        // Any dismissal, whether save, cancel or an outside touch, schedules message 1 on the
        // handler.
        editDialog.setOnDismissListener(dialog -> onNameDialogDismissed(editDialog, dialog));
        editDialog.show();
    }

    private void onNameDialogDismissed(EditNameDialog editDialog, DialogInterface dialog) {
        Logger.logDebug(tag, "showing:" + editDialog.isShowing());
        Logger.logDebug(tag, "onDismiss");

        if (handler != null) {
            // The short delay lets the rename dialog finish closing before the handler asks for a
            // rating dialog.
            handler.sendEmptyMessageDelayed(1, 50);
        }
    }

    /**
     * Rebuilds the whole toolbar from the fragment's current selection state, so callers need not
     * know which mode was showing before.
     */
    private void updateToolbar() {
        if (docsFragment != null && docsFragment.isSelecting()) {
            setupEditToolbar();
        } else {
            setupNormalToolbar();
        }
    }

    private void setupNormalToolbar() {
        setupBackButton();
        setTitle(doc == null ? "" : doc.getFolderName());
        setTitleTextSize(20);
        setupTitleEdit();
        // Cleared before re-adding so repeated calls do not stack duplicate PDF, share and edit
        // icons.
        clearRightIcons();
        setRightIcon(R.drawable.abc_ic_pdf, this::onPdfClicked);
        setRightIcon(R.drawable.icon_share, this::onShareClicked);
        setRightIcon(R.drawable.abc_ic_edit, this::onEditClicked);
        // Re-enables the title that `setupEditToolbar` disabled.
        getTopBar().getTitleView().setEnabled(true);
    }

    private void onPdfClicked(View v) {
        docsFragment.createPdf();
        Analytics.getInstance().track("doc_pdf_preview");
    }

    private void onShareClicked(View v) {
        docsFragment.shareFiles();
    }

    private void onEditClicked(View v) {
        if (docsFragment != null) {
            Analytics.getInstance().track("doc_edit_click");
            docsFragment.setSelecting(true);
        }
    }

    private void setupTitleEdit() {
        TextView titleView = getTopBar().getTitleView();
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_write_black);
        // `setCompoundDrawables` uses the drawable's bounds, so without this call the pencil icon
        // would not be drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, drawable, null);

        titleView.setOnClickListener(this::onTitleClicked);
    }

    private void onTitleClicked(View v) {
        // Renaming is blocked while pages are selected.
        if (docsFragment.isSelecting()) {
            return;
        }
        Logger.logDebug(tag, "click title,change title");
        showRenameDialog();
        Analytics.getInstance().track("doc_name_click");
    }

    private void setupEditToolbar() {
        getTopBar().getTitleView().setEnabled(false);

        setupBackButton();
        setTitle(R.string.doc_edit);
        // Removes the pencil icon added by `setupTitleEdit` so the title does not look editable in
        // selection mode.
        getTopBar().getTitleView().setCompoundDrawables(null, null, null, null);

        clearRightIcons();
        setRightIcon(R.drawable.abc_ic_multiselect, this::onMultiSelectClicked);
    }

    private void onMultiSelectClicked(View v) {
        if (docsFragment != null) {
            docsFragment.selectAll();
        }
    }

    private void setupBackButton() {
        setLeftIcon(R.drawable.abc_ic_back_black, this::onBackButtonClicked);
    }

    private void onBackButtonClicked(View v) {
        if (docsFragment != null && docsFragment.isSelecting()) {
            docsFragment.setSelecting(false);
            Analytics.getInstance().track("doc_edit_back");
        } else {
            Analytics.getInstance().track("doc_page_back");
            finish();
        }
    }

    /**
     * Only code 10086 (file chooser) starts work; code 512 is ignored and code 20 is checked after
     * the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 512:
                break;
            case 10086:
                if (data != null) {
                    // Loading is shown before the task is posted and hidden only by the callback
                    // or `onDestroy`.
                    showLoading();
                    // A new Runnable is built only when no import is pending; otherwise the
                    // existing task is posted again.
                    if (importTask == null) {
                        importTask = new Runnable() {
                            @Override
                            public void run() {
                                WordConverter.Companion.handleDocFromFileSystem(DocChildrenActivity.this,
                                        data,
                                        docChildrenContent,
                                        doc,
                                        new Function1<List<Doc>, Unit>() {
                                            @Override
                                            public Unit invoke(List<Doc> docs) {
                                                // The converter's callback may run off the main
                                                // thread, so fragment reloads, toasts and dialog
                                                // changes are posted to the main thread. A null or
                                                // empty result list counts as a failed import.
                                                AsyncExecutor.postToMain(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (docs != null && docs.size() > 0) {
                                                            if (docsFragment != null) {
                                                                docsFragment.loadData();
                                                            }
                                                            ToastUtil.showToast(
                                                                    DocChildrenActivity.this,
                                                                    getString(R.string.toast_import_doc_success));
                                                        } else {
                                                            ToastUtil.showToast(
                                                                    DocChildrenActivity.this,
                                                                    getString(R.string.toast_import_doc_failed));
                                                        }
                                                        // Cleared so the next pick builds a fresh task
                                                        // around its own Intent data.
                                                        importTask = null;
                                                        hideLoading();
                                                    }
                                                });
                                                return null;
                                            }
                                        });
                            }
                        };
                    }
                    AsyncExecutor.postToWorker(importTask);
                }
                break;
            default:
                break;
        }

        // Code 20 finishes this screen when the caller returns RESULT_OK with "pre_delete_doc" set
        // to true.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK && data.getBooleanExtra("pre_delete_doc", false)) {
                finish();
            }
        }
    }

    @Override
    public void onRatingDialogShown() {
        AsyncExecutor.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                showRatingDialog();
            }
        }, 50L);
    }

    /**
     * Shows the rating prompt when RatingDialogUtil's limits allow it.
     */
    private void showRatingDialog() {
        RatingDialogUtil.showRatingDialogIfNeeded(this, RatingDialogUtil.RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES, this);
    }

    private void showLoading() {
        // Created lazily and reused, so `hideLoading` and `onDestroy` always dismiss the same
        // instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** Message 1 shows the rating dialog once the rename dialog is gone. */
    private static class ActivityHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding a destroyed activity in memory;
         * `handleMessage` returns early if the activity is gone or reports itself dead.
         */
        private final WeakReference<DocChildrenActivity> activityRef;

        private ActivityHandler(DocChildrenActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DocChildrenActivity activity = activityRef.get();
            if (activity == null || activity.isActivityDead()) {
                return;
            }
            if (msg.what == 1) {
                activity.showRatingDialog();
            }
        }
    }
}
