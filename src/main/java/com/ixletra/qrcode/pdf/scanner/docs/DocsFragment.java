/*
 * Shows a three-column grid of documents: either the top-level list or, when the arguments ask for
 * children mode, the pages inside one parent document. A presenter injected through setPresenter
 * loads data on every onResume and answers through showDocs and removeDocs. One docs list is
 * shared by the adapter, drag sorting, getChildDocs and the PDF and share actions. A finished drag
 * switches into selecting mode, where a bottom bar counts the adapter's selection, and deletions
 * pass through a confirm dialog to the presenter. Two pending flags carry a deferred call across a
 * trip to another screen and replay it one second after the next resume.
 */
package com.ixletra.qrcode.pdf.scanner.docs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.async.AsyncExecutor;
import com.ixletra.qrcode.pdf.scanner.base.BaseFragment;
import com.ixletra.qrcode.pdf.scanner.comom.AdDoc;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfCallbacks;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfJob;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfManager;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewOptions;
import com.ixletra.qrcode.pdf.scanner.system.AppIntent;
import com.ixletra.qrcode.pdf.scanner.ui.PreviewActivity;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.util.VibrationUtil;
import com.ixletra.qrcode.pdf.scanner.view.AppDialog;
import com.ixletra.qrcode.pdf.scanner.view.DocsDragCallback;
import com.ixletra.qrcode.pdf.scanner.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class DocsFragment extends BaseFragment implements DocsAdapter.ItemListener, DocsContract.DocsView {

    /**
     * Filled by ButterKnife.bind in onCreateView; the bottom bar and its counter are shown only
     * while selecting.
     */
    @BindView(R.id.documents_data) RecyclerView mDataView;
    @BindView(R.id.docs_bottombar) View mBottomBarView;
    @BindView(R.id.docs_bottombar_count) TextView mCountView;
    @BindView(R.id.empty_bg_layout) View mEmptyBgView;
    /**
     * Created on the first showDocs, so it stays null until data arrives; every method that uses
     * it checks for that.
     */
    private DocsAdapter adapter;
    /**
     * Created on the first addListener; null entries are skipped when notifying.
     */
    private List<DocsListener> listeners;
    /**
     * While null, loading, deleting and reordering all do nothing.
     */
    private DocsContract.DocsPresenter presenter;
    private LoadingDialog loadingDialog;
    private ShareDialog shareHelper;
    /**
     * Built once around the adapter on the first showDocs; whether it allows dragging follows
     * childrenMode.
     */
    private DocsDragCallback dragCallback;
    /**
     * Refilled on each showDocs; may contain AdDoc entries, which are skipped when collecting file
     * paths or matching ids.
     */
    private List<Doc> docs;
    /**
     * Keeps the ItemTouchHelper from being attached to the grid more than once across repeated
     * showDocs calls.
     */
    private boolean touchAttached = false;
    /**
     * Both come from the arguments in loadArguments; parentDoc also supplies the name of the
     * generated PDF.
     */
    private boolean childrenMode;
    private Doc parentDoc;
    private boolean selecting;
    /**
     * Set when the user leaves for another screen, so the following onResume runs the deferred
     * call once.
     */
    private boolean pendingBackLog = false;
    private boolean pendingPreviewLog = false;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Read before anything else, because loadData and the adapter built in showDocs both
        // depend on childrenMode and parentDoc.
        loadArguments();
        View root = inflater.inflate(R.layout.fragment_docs, container, false);
        ButterKnife.bind(this, root);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mDataView.setLayoutManager(layoutManager);
        mDataView.addItemDecoration(new TopSpaceDecoration());
        loadingDialog = new LoadingDialog(getContext(), true);
        // The share dialog reports back whether sharing completed, which setPendingBackLog turns
        // into either an immediate or a deferred call.
        shareHelper = new ShareDialog(getContext(), this::setPendingBackLog);
        return root;
    }

    /**
     * When shareCompleted is false the call is made now and the flag is cleared. When it is
     * true, the call waits for the next onResume.
     */
    private void setPendingBackLog(boolean shareCompleted) {
        // Set first so the completed case leaves it raised for onResume; the other case lowers it
        // again straight away.
        pendingBackLog = true;
        if (!shareCompleted) {
            pendingBackLog = false;
            com.b.a.e.a_2.a().a("17505_88048", null);
        }
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments the fragment stays in top-level mode and parentDoc stays null.
            childrenMode = arguments.getBoolean("children", false);
            parentDoc = arguments.getParcelable("doc");
        }
    }

    @Override public void onResume() {
        // Each flag is cleared before its call is posted, so a later resume does not repeat it;
        // both calls run one second after the resume.
        if (pendingPreviewLog) {
            pendingPreviewLog = false;
            AsyncExecutor.postDelayed(new Runnable() {
                @Override public void run() {
                    com.b.a.e.a_2.a().a("17505_16053", null);
                }
            }, 1000);
        }
        if (pendingBackLog) {
            pendingBackLog = false;
            AsyncExecutor.postDelayed(new Runnable() {
                @Override public void run() {
                    com.b.a.e.a_2.a().a("17505_88048", null);
                }
            }, 1000);
        }
        super.onResume();
        // Reloading on every resume makes changes made in other screens appear when the user
        // returns.
        loadData();
    }

    public void loadData() {
        // Until setPresenter has run nothing loads; the first resume after injection does the
        // loading.
        if (presenter == null) {
            return;
        }
        if (childrenMode) {
            presenter.loadChildren(parentDoc);
        } else {
            presenter.loadDocs();
        }
    }

    @Override public void setPresenter(DocsContract.DocsPresenter presenter) {
        this.presenter = presenter;
    }

    public boolean isSelecting() {
        return selecting;
    }

    public void setSelecting(boolean selecting) {
        // Unchanged values return early, so listeners hear only real transitions.
        if (selecting == this.selecting) {
            return;
        }
        this.selecting = selecting;
        if (adapter != null) {
            adapter.setSelectionMode(this.selecting);
        }
        // The counter resets to zero on every switch, in either direction; the adapter's selection
        // callbacks update it afterwards.
        mCountView.setText(String.valueOf(0));
        mBottomBarView.setVisibility(this.selecting ? View.VISIBLE : View.GONE);
        if (listeners != null) {
            for (DocsListener listener : listeners) {
                if (listener != null) {
                    listener.onSelectingChanged(this.selecting);
                }
            }
        }
        updateDragMode();
    }

    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
    }

    public void createPdf() {
        // Does nothing before data has loaded or when the list is empty.
        if (docs == null || docs.isEmpty()) {
            return;
        }
        List<String> filePaths = new ArrayList<>(docs.size());
        for (Doc f : docs) {
            // AdDoc entries have no file and are left out, so the path list can be shorter than
            // docs.
            if (f instanceof AdDoc) {
                continue;
            }
            filePaths.add(FileUtils.getDocFilePath(f));
        }
        // generate pdf now
        loadingDialog.showLoading(0, new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                PdfManager.clearJobs();
            }
        });
        // parentDoc must be present here. The file name is the folder name cut to 30 characters
        // plus ".pdf", so a 35-character name keeps its first 30 characters and gives a
        // 34-character file name.
        String name = parentDoc.getFolderName();
        if (name.length() > 30) {
            name = name.substring(0, 30);
        }
        PdfManager.addJob(new PdfJob(filePaths, name + ".pdf", new PdfCallbacks.ResultCallback() {
            @Override public void onFinished(boolean success, String pdfPath) {
                loadingDialog.dismissLoading();
                if (success) {
                    com.b.a.e.a_2.a().a("17505_16053", "17505_16053", null, 3);
                    // Records under the is_previewd preference that a preview has been shown.
                    AppPrefs.getInstance().putBoolean("is_previewd", true);
                    PdfManager.openPdf(getContext(), pdfPath);
                    // Raised after the viewer opens, so the deferred call runs when the user comes
                    // back to this fragment.
                    pendingPreviewLog = true;
                } else {
                    ToastUtil.showToast(getActivity(), R.string.pdf_create_error);
                }
            }
        }));
    }

    public void shareFiles() {
        if (docs == null || docs.isEmpty()) {
            return;
        }
        // Collects paths the same way as createPdf, but passes the full folder name to the share
        // dialog without the 30-character cut.
        List<String> filePaths = new ArrayList<>(docs.size());
        for (Doc f : docs) {
            if (f instanceof AdDoc) {
                continue;
            }
            filePaths.add(FileUtils.getDocFilePath(f));
        }
        shareHelper.createPdf(filePaths, parentDoc.getFolderName());
        Analytics.getInstance().track("doc_pdf_share");
    }

    @OnClick(R.id.docs_bottombar_back) void clickBottomBack() {
        // Leaving selection mode also hides the bottom bar; the analytics event name depends on
        // which list this is.
        setSelecting(false);
        if (childrenMode) {
            Analytics.getInstance().track("doc_edit_back");
        } else {
            Analytics.getInstance().track("main_docedit_back");
        }
    }

    @OnClick(R.id.docs_bottombar_delete) void clickBottomDelete() {
        if (adapter == null) {
            return;
        }
        // Each selected id is matched back to a Doc by scanning docs and skipping AdDoc entries.
        // Ids with no match are dropped, and if none match, no dialog is shown.
        final List<Long> deletedIds = adapter.getSelectedIds();
        if (deletedIds != null) {
            final List<Doc> deletedDocs = new ArrayList<>(deletedIds.size());
            for (long id : deletedIds) {
                for (Doc d : docs) {
                    if (d instanceof AdDoc) {
                        continue;
                    }
                    if (d.getId() == id) {
                        deletedDocs.add(d);
                        break;
                    }
                }
            }
            if (deletedDocs.isEmpty()) {
                return;
            }
            // The fragment may no longer be attached, in which case no dialog can be built.
            if (getContext() == null) {
                return;
            }
            if (childrenMode) {
                Analytics.getInstance().track("doc_edit_delete");
            } else {
                Analytics.getInstance().track("main_docedit_delete");
            }
            AppDialog dialog = new AppDialog(getContext());
            dialog.setMessage(R.string.doc_delete_prompt_text);
            dialog.setPositiveText(R.string.delete);
            dialog.setListener(new AppDialog.DialogCallback() {
                // The docs to delete were captured when the dialog opened, so later list changes
                // do not alter what is deleted.
                @Override public void onConfirm(String editedText) {
                    if (presenter == null) {
                        return;
                    }
                    presenter.deleteDocs(childrenMode, deletedDocs);
                }

                @Override public void onCancel() {
                    // ignore
                }
            });
            dialog.show();
        }
    }

    @Override public void showDocs(List<Doc> list) {
        com.b.a.e.a_2.a().a("17505_88048", "17505_88048", null, 3);
        // In children mode the title follows the folder name of the first item, so a rename made
        // elsewhere shows after the reload.
        if (childrenMode && list != null && !list.isEmpty()) {
            Doc doc = list.get(0);
            if (doc != null) {
                updateTitle(doc.getFolderName());
            }
        }
        if (docs == null) {
            docs = new ArrayList<>();
        }
        // The same list instance is kept and refilled rather than replaced. getChildDocs and
        // onDocMoved use this instance.
        docs.clear();
        // list must not be null, since addAll rejects null; an empty list is the way to show
        // nothing.
        docs.addAll(list);
        // The first call creates the adapter; later calls reuse it with a full refresh.
        if (adapter == null) {
            adapter = new DocsAdapter(getActivity(), docs, childrenMode, this);
            mDataView.setAdapter(adapter);
        } else {
            adapter.setDocs(docs);
            adapter.notifyDataSetChanged();
        }
        if (listeners != null) {
            for (DocsListener l : listeners) {
                if (l != null) {
                    // Listeners receive the presenter's list, not the internal docs copy.
                    l.onListChanged(list);
                }
            }
        }
        updateEmptyView();
        // The drag helper wraps the adapter, so it can only be built once the adapter exists.
        if (!touchAttached) {
            dragCallback = new DocsDragCallback(adapter);
            updateDragMode();
            new ItemTouchHelper(dragCallback).attachToRecyclerView(mDataView);
            touchAttached = true;
        }
    }

    private void updateEmptyView() {
        // The empty background shows whenever docs is null or empty; the view null checks cover
        // views that have already been unbound.
        if (docs != null && !docs.isEmpty()) {
            if (mEmptyBgView != null) {
                mEmptyBgView.setVisibility(View.GONE);
            }
        } else {
            if (mEmptyBgView != null) {
                mEmptyBgView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateDragMode() {
        if (dragCallback != null) {
            // Reordering by drag is allowed only in children mode, whatever the selection state.
            dragCallback.setDragEnabled(childrenMode);
        }
    }

    @Override public void removeDocs(List<Doc> list) {
        if (childrenMode) {
            Analytics.getInstance().track("doc_edit_deletesure");
        } else {
            Analytics.getInstance().track("main_docedit_deletesure");
        }
        // The removed list itself is not used: selection ends and the whole list reloads from the
        // presenter.
        setSelecting(false);
        // reload data
        loadData();
    }

    @Override public void onDocClick(Doc doc) {
        if (getActivity() == null) {
            return;
        }
        // In children mode a tap opens the preview at the page's position in docs; otherwise the
        // tapped folder opens in its own children screen.
        if (childrenMode) {
            Analytics.getInstance().track("editor_page_show", new AnalyticsEvent("editor_page_show", 2));
            Analytics.getInstance().track("doc_photo_click");
            Intent intent = new AppIntent(getActivity(), PreviewActivity.class);
            // indexOf relies on Doc equality and yields -1 if the doc is not in the current list.
            intent.putExtra("TO_PREVIEW_OPTIONS", new PreviewOptions.Builder().setMode(1).setDocs(docs).setPosition(docs.indexOf(doc)).build());
            // onActivityResult matches this request code to read the preview's result.
            startActivityForResult(intent, 0x14);
        } else {
            Intent intent = new AppIntent(getActivity(), DocChildrenActivity.class);
            Analytics.getInstance().track("main_doc_click");
            intent.putExtra("doc", doc);
            startActivity(intent);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null) {
            switch (requestCode) {
                case 0x14:
                    // One result can report both a deletion and a new name; the deletion is
                    // handled first.
                    boolean docDeleted = data.getBooleanExtra("pre_delete_doc", false);
                    if (docDeleted) {
                        onDocDeleted();
                    }
                    String newName = data.getStringExtra("new_name");
                    // Without a new name the method ends here. A new name is passed to the host
                    // only when the host is a DocChildrenActivity.
                    if (TextUtils.isEmpty(newName)) {
                        return;
                    }
                    Activity a = getHostActivity();
                    if (a instanceof DocChildrenActivity) {
                        ((DocChildrenActivity) a).renameDoc(newName);
                    }
                    break;
                default:
                    // ignore
                    break;
            }
        }
    }

    /**
     * The preview deleted the whole doc: children mode closes its screen, the top-level list
     * reloads.
     */
    private void onDocDeleted() {
        if (childrenMode) {
            finish();
        } else {
            loadData();
        }
    }

    @Override public void onDocSelected(Doc doc) {
        updateCount();
    }

    @Override public void onAllSelected(List<Doc> docs) {
        updateCount();
    }

    @Override public void onDocDeselected(Doc doc) {
        updateCount();
    }

    @Override public void onSelectionCleared() {
        updateCount();
    }

    @Override public void onDragFinished() {
        // A finished drag enters selection mode with a vibration, but only when selection is not
        // already on.
        if (selecting) {
            return;
        }
        VibrationUtil.vibrate();
        setSelecting(true);
    }

    private void updateCount() {
        if (adapter != null) {
            // Above 99 the counter shows 99 with a superscript plus in 9sp text, so 150 selected
            // reads "99+", while 99 selected reads "99" at 15sp.
            int totalCount = adapter.getSelectedIds() == null ? 0 : adapter.getSelectedIds().size();
            if (totalCount > 99) {
                mCountView.setTextSize(9);
            } else {
                mCountView.setTextSize(15);
            }
            mCountView.setText(totalCount > 99 ? Html.fromHtml("99<sup>+</sup>") : String.valueOf(totalCount));
        }
    }

    @Override public void onDocMoved() {
        if (presenter == null) {
            return;
        }
        // Passes the current docs list to the presenter after a drag; does nothing before a
        // presenter is set.
        presenter.sortDocs(docs);
    }

    public List<Doc> getChildDocs() {
        // Returns the live list, not a copy, and only in children mode; the top-level list gives
        // null.
        if (childrenMode) {
            return docs;
        }
        return null;
    }

    public void addListener(DocsListener l) {
        // Duplicates are not filtered, so a listener added twice is called twice, and
        // removeListener removes only one occurrence.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(l);
    }

    public void removeListener(DocsListener l) {
        if (listeners == null) {
            return;
        }
        listeners.remove(l);
    }

    /**
     * Receives each new list from showDocs and each switch of selecting mode.
     */
    public interface DocsListener {

        public void onListChanged(List<Doc> list);

        public void onSelectingChanged(boolean selecting);

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Closes any visible loading dialog and clears queued PDF jobs, the same step that
        // cancelling the dialog takes.
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
        PdfManager.clearJobs();
    }
}
