/*
 * The launcher screen: it hosts the top-level DocsFragment, reacts to its list and selection
 * changes by rebuilding the toolbar and the three import buttons, and starts the camera, album and
 * settings screens. A Word import needs both storage permissions, then a system file chooser, then
 * a conversion on the worker thread. The conversion's result is posted back to the main thread,
 * which reloads the list and shows a toast. On a fresh start, the launch intent's extras go to
 * PushManager once, from onResume.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.async.AsyncExecutor;
import com.ixletra.qrcode.pdf.scanner.base.BaseActivity;
import com.ixletra.qrcode.pdf.scanner.camera.CameraActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.docs.DocsFragment;
import com.ixletra.qrcode.pdf.scanner.docs.DocsInteractor;
import com.ixletra.qrcode.pdf.scanner.push.PushManager;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.view.LoadingDialog;
import com.ixletra.qrcode.pdf.scanner.word.WordConverter;

import java.util.List;

import kotlin.Unit;

/**
 * The launcher: every document (one entry per folder) in a top-level DocsFragment, with the
 * buttons to scan, import from the album, import a Word file and open the settings.
 */
public class MainActivity extends BaseActivity implements DocsFragment.DocsListener {

    /** PushManager shows nothing while this screen is in the background. */
    public static boolean isForeground;

    /**
     * clickWord checks index 0 and index 1 separately. Both must be granted before the file
     * chooser opens.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private DocsFragment docsFragment;
    private LoadingDialog loadingDialog;
    /** The queued Word import; onDestroy drops it. */
    private Runnable importTask;
    /**
     * Set by onListChanged; setupToolbar offers the edit icon only while this is true.
     */
    private boolean hasDocs;
    /**
     * True only when the activity is created without saved state, so the launch push is not
     * handled again after the activity is recreated.
     */
    private boolean pushPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_children);
        findViewById(R.id.main_camera).setOnClickListener(v -> startCamera());
        findViewById(R.id.main_album).setOnClickListener(v -> startAlbum());
        findViewById(R.id.main_word).setOnClickListener(v -> clickWord());

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up first to avoid adding a second copy.
        docsFragment = (DocsFragment) getSupportFragmentManager().findFragmentById(R.id.doc_children_content);
        if (docsFragment == null) {
            docsFragment = new DocsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.doc_children_content, docsFragment).commit();
        }
        new DocsInteractor(docsFragment);
        // Paired with removeListener in onDestroy.
        docsFragment.addListener(this);
        // Must come after docsFragment is assigned, because setupToolbar calls its isSelecting.
        setupToolbar();
        pushPending = savedInstanceState == null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Handed on once, in front: PushManager shows its dialog only while isForeground.
        if (pushPending) {
            pushPending = false;
            PushManager.getInstance().handleMessage(this, getIntent().getExtras());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    private void startCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("orgin_from_main", true);
        intent.putExtra("function_id", 65537);
        startActivity(intent);
    }

    private void startAlbum() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("orgin_from_main", true);
        startActivity(intent);
    }

    private void clickWord() {
        // If either permission is missing, both are requested with code 10087, and the answer
        // comes back in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, storagePermissions[1]) == PackageManager.PERMISSION_GRANTED) {
            openFileChooser();
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions, 10087);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the chooser only if every result is granted. An empty result array, as when the
        // request is interrupted, does nothing.
        if (requestCode == 10087 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            openFileChooser();
        }
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is offered; the type is not narrowed to Word files here.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 10086);
    }

    /** The chosen file is converted on the worker into a new document. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; only a missing Intent or a different request code stops
        // the import.
        if (requestCode != 10086 || data == null) {
            return;
        }
        // Created once and reused for later imports.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        ViewGroup container = findViewById(R.id.doc_children_content);
        // The lambda runs on the worker. It hops back with postToMain because onWordImported
        // touches views and the fragment. It returns Unit.INSTANCE because the Kotlin callback
        // type expects a Unit result.
        importTask = () -> WordConverter.Companion.handleDocFromFileSystem(this, data, container, null,
                (List<Doc> docs) -> {
                    AsyncExecutor.postToMain(() -> onWordImported(docs));
                    return Unit.INSTANCE;
                });
        // Kept in importTask so that onDestroy can remove it from the worker queue.
        AsyncExecutor.postToWorker(importTask);
    }

    private void onWordImported(List<Doc> docs) {
        // A null or empty list counts as a failed import.
        if (docs != null && !docs.isEmpty()) {
            docsFragment.loadData();
            ToastUtil.showToast(this, getString(R.string.toast_import_doc_success));
        } else {
            ToastUtil.showToast(this, getString(R.string.toast_import_doc_failed));
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Normal mode: the app name, the edit icon (when there are documents) and settings.
     * Selection mode: back leaves it, and the multi-select icon selects or clears all.
     */
    private void setupToolbar() {
        // The toolbar is rebuilt on every call, so the right icons of the previous mode are
        // cleared before the current ones are added.
        clearRightIcons();
        if (docsFragment.isSelecting()) {
            setTitle(R.string.doc_edit);
            setLeftIcon(R.drawable.abc_ic_back_black, v -> docsFragment.setSelecting(false));
            setRightIcon(R.drawable.abc_ic_multiselect, v -> docsFragment.selectAll());
        } else {
            setTitle(R.string.app_name);
            setBackVisible(false);
            // In normal mode, the edit icon is added before the settings icon and only when there
            // are documents.
            if (hasDocs) {
                setRightIcon(R.drawable.abc_ic_edit, v -> docsFragment.setSelecting(true));
            }
            setRightIcon(R.drawable.ic_main_settings, v -> startActivity(new Intent(this, SettingsActivity.class)));
        }
    }

    @Override
    public void onListChanged(List<Doc> list) {
        // A null list counts as empty, which hides the edit icon.
        hasDocs = list != null && !list.isEmpty();
        setupToolbar();
    }

    @Override
    public void onSelectingChanged(boolean selecting) {
        // Selection mode hides the scan, album and Word buttons; leaving it shows them again.
        int visibility = selecting ? View.GONE : View.VISIBLE;
        findViewById(R.id.main_camera).setVisibility(visibility);
        findViewById(R.id.main_album).setVisibility(visibility);
        findViewById(R.id.main_word).setVisibility(visibility);
        setupToolbar();
    }

    @Override
    public void onBackPressed() {
        // While selecting, the first back press only leaves selection mode; the next one reaches
        // super.
        if (docsFragment.isSelecting()) {
            docsFragment.setSelecting(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        docsFragment.removeListener(this);
        // Non-null only after an import has been queued.
        if (importTask != null) {
            AsyncExecutor.removeTask(importTask);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
