/*
 * Shows the pages of one doc in a swipeable pager with a synced horizontal strip of thumbnails,
 * and lets the user edit, OCR or delete the current page and rename the folder all pages share.
 * The launching intent supplies the docs, a start page and a mode; onCreate builds one
 * PreviewWrapper per doc, and both adapters read that same wrappers list, so any removal or
 * selection change must be followed by notify calls on both. currentPage, skipPageSync and each
 * wrapper's selected flag together keep the pager and the thumbnails pointing at the same page.
 * Edits are held as tempPath and deletions in deletedDocs until saveAndExit writes them through
 * the DocDao and finishes with a result.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.OCR.OcrEngine;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.base.BaseActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewContract;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewOptions;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewPresenter;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewWrapper;
import com.ixletra.qrcode.pdf.scanner.ui.adapter.PreviewAdapter;
import com.ixletra.qrcode.pdf.scanner.ui.adapter.PreviewPagerAdapter;
import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.util.NetworkUtil;
import com.ixletra.qrcode.pdf.scanner.util.ToastParams;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.view.AppDialog;
import com.ixletra.qrcode.pdf.scanner.view.AppRecyclerView;
import com.ixletra.qrcode.pdf.scanner.view.EditNameDialog;
import com.ixletra.qrcode.pdf.scanner.view.TopBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Preview of a doc's pages.
 *
 * <p> The pages come from the camera, the album or the docs.</p>
 * <p> A page can be edited, recognized by OCR or deleted; the folder can be renamed.</p>
 */

public class PreviewActivity extends BaseActivity implements View.OnClickListener,PreviewContract.View2,
        PreviewPagerAdapter.PagerListener {
    /**
     * Full-size page pager; its adapter reads the same wrappers list as the thumbnail adapter.
     */
    @BindView(R.id.pre_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.edit_pre) View mEdit;
    @BindView(R.id.ocr_pre) View mOCR;
    @BindView(R.id.delete_preview) View mDeleteView;
    @BindView(R.id.which_page) TextView mWhichPage;
    @BindView(R.id.pre_listview) AppRecyclerView mListView;
    @BindView(R.id.titlebar) TopBar mTopBar;

    /**
     * One wrapper per page in doc order, so an index here is both the pager position and the
     * thumbnail position; the selected flag drives the thumbnail highlight.
     */
    private ArrayList<PreviewWrapper> wrappers;
    /**
     * Read from the "TO_PREVIEW_OPTIONS" extra; supplies the docs, the start position, keepDocs
     * and the mode, logged in onBackPressed as 0 camera batch, 1 docs and 2 album.
     */
    private PreviewOptions options;
    private PreviewPagerAdapter pagerAdapter;
    private PreviewAdapter thumbnailAdapter;
    private PreviewHandler handler;
    private PreviewPresenter presenter;
    private String newName; // set when the folder name was changed

    /**
     * Created on the first OCR request, reused afterwards and released in onDestroy.
     */
    private OcrEngine ocrTask;
    private int currentPage = 0;

    private boolean skipPageSync = true; // false when the page was already synced before the pager
                                         // reports it; the next onPageSelected then skips onPageChanged()

    /**
     * true once a page was edited or deleted; going back then asks before quitting
     */
    private boolean edited = false;

    /**
     * ArrayList of deletedDocs;
     **/
    ArrayList<Doc> deletedDocs ;

    /**
     * First and last visible thumbnail positions, refreshed only when the strip's scroll state
     * changes; both stay 0 until the first such change.
     */
    private int[] visibleRange = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ButterKnife.bind(this);
        // Must run before initWrappers, which reads options.docs and the currentPage taken from
        // options.position.
        readIntentOptions();
        presenter = new PreviewPresenter(this);
        handler = new PreviewHandler(this);
        // Wrappers must exist before the adapters below are built on them.
        initWrappers();
        bindListeners();
        setupTopBar();
        setTopPadding(20);

        pagerAdapter = new PreviewPagerAdapter(this,wrappers,this);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        // Only onPageSelected does work; it gets the newly selected index. When
        // skipPageSync is false, the thumbnail highlight was already moved, so the flag is reset
        // instead of calling onPageChanged a second time.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.logDebug(tag, "onPageSelected position:" + position);
                if(skipPageSync){
                    onPageChanged(currentPage, position);
                }else{
                    skipPageSync = true;
                }
                currentPage = position;
                updateTitlePageIndex();
                scrollToCurrent();
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupRecycler();
        updateTitlePageIndex();
        // For a start page other than 0 the pager reports it through onPageSelected with oldPage
        // equal to newPage, so only that thumbnail is re-marked; setupRecycler must already have
        // created thumbnailAdapter.
        mViewPager.setCurrentItem(currentPage);
    }

    /**
     * Keeps the current thumbnail on screen. Example: visibleRange [2,5] and currentPage 7 scrolls
     * the strip; currentPage 4 leaves it alone.
     */
    private void scrollToCurrent() {
        // the visible range is not known before the first scroll, so scroll once
        if(visibleRange[0] == 0 && visibleRange[1] == 0){
            mListView.scrollToPosition(currentPage);
        }
        // scroll the list when the current page is outside the visible range
        if (currentPage < visibleRange[0] || currentPage > visibleRange[1]){
            mListView.scrollToPosition(currentPage);
        }
    }

    /**
     * The title, the first page's folderName, is made clickable with a pencil icon on its right.
     */
    private void setupTopBar() {
        mTopBar.setTitle(wrappers.get(0).doc.folderName);
        TextView title = mTopBar.getTitleView();
        title.setEnabled(true);
        title.setTextColor(ContextCompat.getColor(this,R.color.textBlack));
        Drawable addIcon = getResources().getDrawable(R.drawable.abc_ic_write_black);
        // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set to
        // its minimum size first.
        addIcon.setBounds(0,0,addIcon.getMinimumWidth(),addIcon.getMinimumHeight());
        title.setCompoundDrawables(null,null,addIcon,null);
        title.setOnClickListener(this::onTitleClick); // rename title
        mTopBar.setLeftAction(R.drawable.abc_ic_back_black,this::onBackClick);
        mTopBar.setRightAction(R.drawable.selector_ic_ok,this::onSureClick);
    }

    private void onTitleClick(View v) {
        Logger.logDebug(tag,"click title,change title");
        Analytics.getInstance().track("editor_name_click");
        showRenameDialog();
    }

    private void onBackClick(View v) {
        Analytics.getInstance().track("editor_page_back");
        if (edited) {
            confirmQuit();
        } else {
            finish();
        }
    }

    /**
     * The button is disabled while saveAndExit runs on this thread and finishes the activity.
     */
    private void onSureClick(View v) {
        v.setEnabled(false);
        Analytics.getInstance().track("editor_page_sure");
        saveAndExit();
        v.setEnabled(true);
    }

    /**
     * Save runs saveAndExit; cancel finishes without it, so pending tempPaths and deletedDocs are
     * not applied.
     */
    private void confirmQuit() {
        AppDialog dialog = new AppDialog(this);
        dialog.setMessage(R.string.confirm_quit);
        dialog.setPositiveText(R.string.save);
        dialog.setNegativeText(R.string.cancel);
        dialog.setListener(new AppDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                finish();
            }
            @Override
            public void onConfirm(String path) {
                saveAndExit();
            }
        });
        dialog.show();
    }

    /**
     * Auto-dismiss is off so the dialog stays open after an empty or invalid name and the user can
     * correct it.
     */
    private void showRenameDialog() {
        EditNameDialog dialog = new EditNameDialog(this);
        dialog.setAutoDismiss(false);
        dialog.setMessage(wrappers==null ? "" : wrappers.get(0).doc.folderName);
        dialog.setPositiveText(R.string.save);
        dialog.setListener(new AppDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
            @Override
            public void onConfirm(String name) {  // try rename FOLDER
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showLongToast(PreviewActivity.this,R.string.doc_name_empty);
                    return;
                }
                Logger.logDebug(tag,"change folder name:"+name);
                if(!FileUtils.isValidFileName(name)){
                    ToastUtil.showLongToast(PreviewActivity.this,R.string.not_available_filename);
                    return;
                }
                Analytics.getInstance().track("editor_name_sure");
                // Also read by saveAndExit, which passes it back as "new_name".
                newName = name;
                ArrayList<Doc> docs = new ArrayList<>();
                for (PreviewWrapper wrapper : wrappers) {
                    if (wrapper.doc != null) {
                        wrapper.doc.folderName = name;
                        docs.add(wrapper.doc);
                    }
                }
                // The rename is written at once, apart from saveAndExit; failures are only logged,
                // while the in-memory names and the title still change.
                try {
                    MainApplication.getInstance().getDaoSession().getDocDao().updateInTx(docs);
                } catch (DaoException e) {
                    Logger.logErrorWithMessage(tag, "db do not contains this data", e);
                } catch (Exception e) {
                    Logger.logThrowable(tag, e);
                }
                mTopBar.setTitle(name);
                dialog.dismiss();
                // The result is set now so the new name reaches the caller even if the user then
                // leaves without saving.
                Intent i  = new Intent();
                i.putExtra("new_name",newName);
                setResult(RESULT_OK,i);
            }
        });
        dialog.setOnDismissListener(dialogInterface -> onRenameDismiss(dialog,dialogInterface));
        dialog.show();
    }

    private void onRenameDismiss(EditNameDialog dialog,DialogInterface dialogInterface) {
        Logger.logDebug(tag, "showing:" + dialog.isShowing());
        Logger.logDebug(tag, "onDismiss");
        // Message 1 is handled by PreviewHandler, which calls refreshTitle 50 ms later to show the
        // first page's current folderName.
        if (handler != null) handler.sendEmptyMessageDelayed(1, 50);
    }

    /**
     * Message 1: shows the folder name, which all pages share, in the top bar.
     */
    private void refreshTitle() {
        mTopBar.setTitle(wrappers.get(0).doc.folderName);
    }

    /**
     * Moves the "selected" highlight from oldPage to newPage. When both are equal, only newPage is
     * touched.
     */
    private void onPageChanged(int oldPage,int newPage){
        Logger.logDebug(tag,"oldPage:"+oldPage);
        wrappers.get(newPage).selected = true;
        thumbnailAdapter.notifyItemChanged(newPage);
        if (oldPage != newPage && oldPage <= wrappers.size()){
            wrappers.get(oldPage).selected = false;
            thumbnailAdapter.notifyItemChanged(oldPage);
        }
    }

    /**
     * init Data
     */
    private void initWrappers() {
        // Only the wrapper at currentPage starts selected; e.g. position 1 with three docs gives
        // false, true, false.
        wrappers = new ArrayList<>();
        List<Doc> docs = options.docs;
        for (int i = 0; i < docs.size(); i++) {
            PreviewWrapper wrapper = new PreviewWrapper();
            wrapper.doc = docs.get(i);
            if(i== currentPage) {
                wrapper.selected = true;
            }else{
                wrapper.selected = false;
            }
            wrappers.add(wrapper);
        }
    }

    /**
     * Horizontal thumbnail strip with a 7 dp gap; a tap goes to onThumbnailClick.
     */
    private void setupRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mListView.setLayoutManager(manager);
        mListView.setHorizontalDivider(DisplayUtil.dpToPx(7.0F));
        thumbnailAdapter =
                new PreviewAdapter(this, wrappers, (preWrapper) -> onThumbnailClick(preWrapper));
        mListView.setAdapter(thumbnailAdapter);
    }

    /**
     * Moves the highlight itself before moving the pager. Example: on page 1, tapping thumbnail 3
     * calls onPageChanged(1,3), clears skipPageSync, and the pager's onPageSelected(3) then only
     * resets the flag and updates the counter and scroll.
     */
    private void onThumbnailClick(PreviewWrapper preWrapper) {
        preWrapper.selected = true;
        int position = wrappers.indexOf(preWrapper);
        onPageChanged(currentPage,position);
        // the pager reports no page change when the same page is selected again
        if (position != currentPage) {
            skipPageSync = false;
        }
        currentPage = position;
        mViewPager.setCurrentItem(currentPage);
    }

    private void bindListeners() {
        mEdit.setOnClickListener(this);
        mOCR.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        // Only scroll-state changes are recorded; scrollToCurrent uses the range to decide whether
        // to scroll.
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    visibleRange[0] = llm.findFirstVisibleItemPosition();
                    visibleRange[1] = llm.findLastVisibleItemPosition();
                }
            }
        });
    }

    /**
     * Shows a 1-based counter: currentPage 0 of 3 pages gives "1/3".
     */
    private void updateTitlePageIndex(){
        String title = (currentPage+1)+"/"+wrappers.size();
        mWhichPage.setText(title);
    }

    private void readIntentOptions() {
        Intent intent = getIntent();
        options = intent.getParcelableExtra("TO_PREVIEW_OPTIONS");
        if(options!=null){
            currentPage = options.position;
        }
    }

    /**
     * Only request 101 from startEdit with RESULT_OK is handled. A non-empty "temp_path" is stored
     * on the current doc, which keeps its cropPath until saveAndExit, and both adapters are
     * refreshed so the edited image shows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode!=RESULT_OK) return;
        switch (requestCode){
            case 101: // back from EditActivity
                Logger.logDebug(tag,"edit BACK");
                if(data!=null) {
                    String tempPath = data.getStringExtra("temp_path");
                    if(!TextUtils.isEmpty(tempPath)){
                        edited = true;
                        wrappers.get(currentPage).doc.tempPath = tempPath;
                        pagerAdapter.notifyDataSetChanged();
                        thumbnailAdapter.notifyItemChanged(currentPage);
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the menu each time with a single save item that is always shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        MenuItem item = menu.add(Menu.FIRST,R.id.menu_save,Menu.FIRST, getString(R.string.save));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_save:
                saveAndExit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Steps run in order: deleted docs go to the presenter, each tempPath replaces its cropPath,
     * then the remaining docs are stored, inserted when keepDocs or camera batch mode is set and
     * updated otherwise.
     */
    private void saveAndExit() {
        presenter.removeDocs(deletedDocs,options);
        ArrayList<Doc> list = new ArrayList<>();
        for (PreviewWrapper wrapper : wrappers) {
            list.add(wrapper.doc);
        }
        for (Doc doc : list) {
            if(!TextUtils.isEmpty(doc.tempPath)){
                // the edited file replaces the crop file
                FileUtils.deleteFile(doc.cropPath);
                doc.cropPath = doc.tempPath;
                doc.tempPath = "";
                Logger.logDebug(tag,doc.toString());
            }
        }

        // keepDocs also opens DocChildrenActivity on the first page's doc and passes keepDocs as
        // "show_rating".
        if(options.keepDocs){
            MainApplication.getInstance().getDaoSession().getDocDao().insertInTx(list);
            Intent intent = new Intent(this,DocChildrenActivity.class);
            intent.putExtra("doc",list.get(0));
            intent.putExtra("show_rating",options.keepDocs);
            startActivity(intent);
        }else{
            if(options.mode == 0){ // camera batch
                MainApplication.getInstance().getDaoSession().getDocDao().insertInTx(list);
            }else{
                MainApplication.getInstance().getDaoSession().getDocDao().updateInTx(list);
            }
        }

        // The caller gets "new_name" only when a rename happened in this session.
        if(!TextUtils.isEmpty(newName)){
            Intent intent = new Intent();
            intent.putExtra("new_name",newName);
            setResult(RESULT_OK,intent);
        }else{
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * In album mode a dialog whose buttons do nothing is shown and the activity stays; in other
     * modes the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        switch (options.mode){
            case 0:
                Logger.logDebug(tag,"ORIGIN_CAMERA_BATCH");
                break;
            case 1:
                Logger.logDebug(tag,"docs");
                break;
            case 2:
                Logger.logDebug(tag,"album");
                showConfirmDialog(this,PreviewActivity::ignoreDialogClick,"test");
                return;
        }
        super.onBackPressed();
    }

    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
        // ignore
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.delete_preview:
                deletePage();
                break;
            case R.id.edit_pre:
                startEdit(wrappers.get(currentPage));
                break;
            // OCR is refused with a centred toast and an analytics event when the network is
            // unavailable.
            case R.id.ocr_pre:
                if(!NetworkUtil.isNetworkAvailable(this)){
                    ToastParams.Builder builder = new ToastParams.Builder();
                    builder.setGravity(Gravity.CENTER);
                    ToastUtil.showToast(this,R.string.network_off,builder.build());
                    Analytics.getInstance().track("editor_ocr_return",
                            new AnalyticsEvent("editor_ocr_return","nonet"));
                    return;
                }
                startOcr(wrappers.get(currentPage),false);
                break;
        }
    }

    /**
     * docsMode only takes effect when the engine is created; later calls reuse the existing
     * engine. The image path comes from FileUtils.getDocFilePath.
     */
    private void startOcr(PreviewWrapper currentWrapper, boolean docsMode) {
        if(ocrTask == null) {
            ocrTask = new OcrEngine(this, OcrEngine.DEFAULT_MODE, docsMode);
        }
        ocrTask.recognize(FileUtils.getDocFilePath(currentWrapper.doc));
        Analytics.getInstance().track("editor_ocr_click");
    }

    /**
     * Tracks value 1 for camera batch and 2 for docs mode, nothing for other modes; the result
     * comes back in onActivityResult as request 101.
     */
    private void startEdit(PreviewWrapper currentWrapper) {
        if(options.mode == 0){
            Analytics.getInstance().track("editor_edit_click", new AnalyticsEvent("editor_edit_click",1));
        }else if(options.mode == 1){
            Analytics.getInstance().track("editor_edit_click", new AnalyticsEvent("editor_edit_click",2));
        }
        Intent intent = new Intent(this,EditActivity.class);
        intent.putExtra("preview_wrapper",currentWrapper);
        startActivityForResult(intent,101);
    }

    @Override
    public void setPresenter(PreviewContract.Presenter presenter) {

    }

    private void deletePage() {
        Analytics.getInstance().track("editor_page_delete",
                new AnalyticsEvent("editor_page_delete",(options.mode == 0) ? 1 : 2));
        // Computed when the dialog opens, from the page count at that time.
        boolean deleteDoc = wrappers.size() == 1;
        // ask before deleting
        AppDialog dialog = new AppDialog(this);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.delete);
        dialog.setMessage(R.string.comfirm_delete_pre_img);
        dialog.setListener(new AppDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
            @Override
            public void onConfirm(String path) {
                Analytics.getInstance().track("editor_page_deletesure");
                edited = true;
                deleteCurrentPage(deleteDoc);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Marks the current page as deleted. If it was the only page, finishes with a delete result;
     * otherwise removes it from the lists and selects a neighbouring page.
     * @param deleteDoc whether the current page is the only one
     */
    private void deleteCurrentPage(boolean deleteDoc) {
        if(deletedDocs == null){
            deletedDocs = new ArrayList<>();
        }
        // Collected here and only removed through the presenter in saveAndExit or
        // finishWithDelete.
        deletedDocs.add(wrappers.get(currentPage).doc);
        Logger.logDebug(tag,"seletePage:"+currentPage);
        if(deleteDoc){ // the only image of this doc
            finishWithDelete();
        }else{
            if(currentPage == wrappers.size()-1){  // last page deleted, the previous one is selected
                wrappers.get(currentPage-1).selected = true;
                thumbnailAdapter.notifyItemRemoved(currentPage);
                thumbnailAdapter.notifyItemChanged(currentPage-1);
                skipPageSync = false;
            }else{ // the next page takes the current position
                wrappers.get(currentPage + 1).selected = true;
                thumbnailAdapter.notifyItemChanged(currentPage+1);
                thumbnailAdapter.notifyItemRemoved(currentPage);
            }
            // Removed after the notify calls, whose indices refer to positions before the removal.
            wrappers.remove(currentPage);
            pagerAdapter.notifyDataSetChanged();
            updateTitlePageIndex();
        }
    }

    /**
     * Used when the only page is deleted: the doc is removed and the caller gets "pre_delete_doc"
     * true; nothing else is saved.
     */
    private void finishWithDelete(){
        presenter.removeDocs(deletedDocs,options);
        Intent intent = new Intent();
        intent.putExtra("pre_delete_doc",true);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Both buttons call the same listener, so it must check the button argument to tell them
     * apart.
     */
    public void showConfirmDialog(Context context, DialogInterface.OnClickListener listener, CharSequence
            message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.delete, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        builder.create().show();
    }

    /**
     * The back key is consumed here the same way as the top bar back arrow: confirm when edited,
     * otherwise finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(edited){
                confirmQuit();
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending title refresh so it cannot run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(ocrTask !=null){
            ocrTask.release();
        }
        super.onDestroy();
    }

    /**
     * Static with a WeakReference so queued messages do not keep the activity alive; messages are
     * skipped once it is gone or no longer alive. Only what 1 is handled.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<PreviewActivity> activityRef;
        private PreviewHandler(PreviewActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final PreviewActivity instance = activityRef.get();
            if (instance == null || !instance.isAlive()) return;
            switch (msg.what) {
                case 1:
                    instance.refreshTitle();
                    break;
            }
        }
    }
}
