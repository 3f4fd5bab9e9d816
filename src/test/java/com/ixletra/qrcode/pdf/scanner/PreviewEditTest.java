/*
 * Robolectric tests that drive the page preview and edit screens through their real activities.
 * Each test seeds pages with TestPages, then builds MainActivity, the folder screen and
 * PreviewActivity from the intents each one starts. It checks page titles, thumbnail highlights,
 * dialogs, stored Doc rows and result intents. The static helpers do three jobs: they drain the
 * main looper after each click, lay the window out at 1080x1920 so RecyclerView view holders
 * exist, and click buttons in the latest shadow dialog. The folder activity and the intent that
 * started the preview are kept in fields, so a test can hand the preview's result back to the
 * folder. Later tests cover the edit screen's crop and filter tabs, a Parcel round trip of
 * PreviewWrapper, and ImageLoader's error image.
 */
package com.ixletra.qrcode.pdf.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.camera.CameraActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.cropper.CropperFragment;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.filter.FilterFragment;
import com.ixletra.qrcode.pdf.scanner.filter.FilterPrefab;
import com.ixletra.qrcode.pdf.scanner.image.ImageLoader;
import com.ixletra.qrcode.pdf.scanner.image.ImageOptions;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewWrapper;
import com.ixletra.qrcode.pdf.scanner.ui.EditActivity;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;
import com.ixletra.qrcode.pdf.scanner.ui.PreviewActivity;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page preview (from a folder and from the batch camera) and the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewEditTest {

    /**
     * Set by openPreview; returnToFolder delivers the preview's result to this activity.
     */
    private DocChildrenActivity folder;
    /**
     * The start-for-result record of the preview, kept so the same intent can rebuild the preview
     * or key the result sent back to the folder.
     */
    private IntentForResult previewStart;

    /**
     * Runs every task queued on the main looper now, so posted click handlers, dialog changes and
     * delivered results take effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the whole decor view at an exact 1080x1920. Without a layout pass a
     * RecyclerView binds no rows, and findViewHolderForAdapterPosition returns null.
     */
    static void layout(Activity a) {
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Lays out first so the row at position has a view holder, then clicks the image inside that
     * row rather than the row itself.
     */
    static void tapPage(Activity a, int position) {
        layout(a);
        RecyclerView list = a.findViewById(R.id.documents_data);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_documents_image).performClick();
        idle();
    }

    static void waitList(Activity a, int count) throws Exception {
        RecyclerView list = a.findViewById(R.id.documents_data); // count + the trailing spacer
        // The adapter is checked for null first because it may not be set yet. For a folder of 3
        // pages this waits for 4 items.
        TestPages.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count + 1);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Deleting always goes through the confirmation dialog; the positive button confirms.
     */
    static void deletePage(PreviewActivity p) {
        tap(p, R.id.delete_preview);
        confirm(R.id.dialog_normal_positive);
    }

    /**
     * ShadowDialog tracks the most recently shown dialog, so this reads the message of whatever
     * dialog the last action opened.
     */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_text)).getText().toString();
    }

    static void confirm(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Reads the Doc rows straight from the DAO, so tests check what was persisted rather than what
     * the screen shows.
     */
    static List<Doc> rows() {
        return MainApplication.getInstance().getDaoSession().getDocDao().loadAll();
    }

    /** Folder "Folder" of n pages (p0 shown first), opened from the main screen; page `tap` is tapped. */
    private PreviewActivity openPreview(int n, int tap) throws Exception {
        // Page p0 gets n and the last page gets 1; for n = 3 the values are p0/3, p1/2, p2/1, all
        // in folder "Folder" with the same 1000L.
        for (int i = 0; i < n; i++) {
            TestPages.insertPage("Folder", 1000L, n - i, "p" + i + ".jpg");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All pages share one folder, so the main list holds a single entry.
        waitList(main, 1);
        tapPage(main, 0);
        // The folder screen is built from the intent the main screen started, so it receives the
        // same extras the app passes.
        folder = Robolectric.buildActivity(DocChildrenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitList(folder, n);
        tapPage(folder, tap);
        // Captured and kept in previewStart so returnToFolder can reply to this exact request.
        previewStart = shadowOf(folder).getNextStartedActivityForResult();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewStart.intent).setup().get();
        // The thumbnail strip needs a layout pass before highlighted can find its rows.
        layout(preview);
        return preview;
    }

    /** The edit screen of the only page of a new folder, its crop tab loaded. */
    private EditActivity openEdit() throws Exception {
        // A one-page folder, tapped at page 0, is the edit screen's input.
        PreviewActivity preview = openPreview(1, 0);
        tap(preview, R.id.edit_pre);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                shadowOf(preview).getNextStartedActivityForResult().intent).setup().get();
        layout(edit);
        // The crop view's bitmap is loaded asynchronously; tests only act on it once it is
        // non-null.
        TestPages.waitFor(() -> cropTab(edit).mCropView.getBitmap() != null);
        return edit;
    }

    /**
     * The edit screen adds its tabs as fragments tagged "crop" and "filter"; this fetches the crop
     * tab by that tag.
     */
    private static CropperFragment cropTab(EditActivity edit) {
        return (CropperFragment) edit.getSupportFragmentManager().findFragmentByTag("crop");
    }

    private static String title(PreviewActivity p) {
        return ((TextView) p.findViewById(R.id.which_page)).getText().toString();
    }

    /**
     * A thumbnail counts as highlighted when its row background is a ColorDrawable with the color
     * pre_item_bolder. Any other drawable type would make the cast throw.
     */
    private static boolean highlighted(PreviewActivity p, int i) {
        layout(p);
        RecyclerView thumbs = p.findViewById(R.id.pre_listview);
        int color = ((ColorDrawable) thumbs.findViewHolderForAdapterPosition(i).itemView.getBackground()).getColor();
        return color == p.getResources().getColor(R.color.pre_item_bolder);
    }

    /**
     * The last child of the top bar's right-hand group acts as the confirm button on both the
     * preview and the edit screen.
     */
    private static void tapOk(Activity a) {
        ViewGroup right = a.findViewById(R.id.top_bar_right);
        right.getChildAt(right.getChildCount() - 1).performClick();
        idle();
    }

    /**
     * The back key goes through onKeyDown, so the activity's own key handling decides whether to
     * prompt or finish.
     */
    private static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Replays the preview's result code and intent into the folder as the system would, matched to
     * the original request intent.
     */
    private void returnToFolder(PreviewActivity preview) {
        shadowOf(folder).receiveResult(previewStart.intent, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        idle();
    }

    @Test
    public void pageSwipesAndThumbnailsFollowWithPageIndex() throws Exception {
        // 20 pages with the second one tapped, so the pager opens at index 1.
        PreviewActivity preview = openPreview(20, 1);
        ViewPager pager = preview.findViewById(R.id.pre_viewpager);
        assertEquals(1, pager.getCurrentItem());
        // The title is the 1-based position over the page count: index 1 of 20 gives "2/20".
        assertEquals("2/20", title(preview));
        assertTrue(highlighted(preview, 1));

        pager.setCurrentItem(19); // the thumbnails scroll to the last page
        idle();
        assertEquals("20/20", title(preview));
        assertTrue(highlighted(preview, 19));
        assertFalse(highlighted(preview, 18));

        // a thumbnail tap moves the pager; the swipe after it still moves the highlight
        RecyclerView thumbs = preview.findViewById(R.id.pre_listview);
        // A thumbnail click at position 17 moves the pager to index 17, and the title becomes
        // "18/20".
        thumbs.findViewHolderForAdapterPosition(17).itemView.performClick();
        idle();
        assertEquals(17, pager.getCurrentItem());
        assertEquals("18/20", title(preview));
        assertTrue(highlighted(preview, 17));
        assertFalse(highlighted(preview, 19));
        // A swipe after a thumbnail tap must move the highlight too: 18 on, 17 off.
        pager.setCurrentItem(18);
        idle();
        assertTrue(highlighted(preview, 18));
        assertFalse(highlighted(preview, 17));
    }

    @Test
    public void deleteAndRenameAreSavedAndReturnedToTheFolder() throws Exception {
        PreviewActivity preview = openPreview(3, 0);
        // The path of the first stored row. After saving, none of the two remaining rows may carry
        // it.
        String deleted = rows().get(0).originPath;
        tap(preview, R.id.delete_preview);
        assertEquals(preview.getString(R.string.comfirm_delete_pre_img), dialogText());
        confirm(R.id.dialog_normal_positive);
        // After the first of 3 pages is deleted, 2 pages remain and the view stays at position 0,
        // so the title reads "1/2".
        assertEquals("1/2", title(preview));
        assertTrue(highlighted(preview, 0));

        // rename: empty and invalid names are refused and the dialog stays open
        preview.getTopBar().getTitleView().performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.dialog_normal_edit);
        assertEquals("Folder", name.getText().toString());
        // Both an empty name and one containing a slash must leave the rename dialog open.
        for (String bad : new String[]{"", "a/b"}) {
            name.setText(bad);
            confirm(R.id.dialog_normal_positive);
            assertTrue(rename.isShowing());
        }
        // Only the latest toast is checked, which is the one shown for the last refused name.
        assertEquals(preview.getString(R.string.not_available_filename), ShadowToast.getTextOfLatestToast());
        name.setText("Renamed");
        confirm(R.id.dialog_normal_positive);
        assertFalse(rename.isShowing());
        assertEquals("Renamed", preview.getTopBar().getTitleView().getText().toString());

        // Confirming saves the rename and the deletion together and finishes the preview with the
        // new name in the new_name extra.
        tapOk(preview);
        assertTrue(preview.isFinishing());
        assertEquals("Renamed", shadowOf(preview).getResultIntent().getStringExtra("new_name"));
        List<Doc> rows = rows();
        assertEquals(2, rows.size());
        for (Doc d : rows) {
            assertEquals("Renamed", d.folderName);
            assertFalse(d.originPath.equals(deleted));
        }
        returnToFolder(preview);
        assertEquals("Renamed", folder.getTopBar().getTitleView().getText().toString());
    }

    @Test
    public void deletedPageLeavesNoViewInThePager() throws Exception {
        PreviewActivity preview = openPreview(3, 1);
        ViewPager pager = preview.findViewById(R.id.pre_viewpager);
        // With the pager at the middle of 3 pages, all three page views exist before the deletion.
        assertEquals(3, pager.getChildCount());
        deletePage(preview);
        assertEquals("2/2", title(preview));
        assertEquals(2, pager.getChildCount()); // the views of the two pages left, and no other
    }

    @Test
    public void editRotatesThePageAndSavingMakesItTheCropFile() throws Exception {
        PreviewActivity preview = openPreview(2, 1);
        tap(preview, R.id.edit_pre);
        // The edit screen is started for a result, so its temp_path can be returned to the
        // preview.
        IntentForResult editStart = shadowOf(preview).getNextStartedActivityForResult();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editStart.intent).setup().get();
        CropperFragment crop = (CropperFragment) edit.getSupportFragmentManager().findFragmentByTag("crop");
        TestPages.waitFor(() -> crop.mCropView.getBitmap() != null);
        tap(edit, R.id.cropper_rotate);
        tapOk(edit);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edited image is written to a new Doc_<digits>.jpg file, whose path is returned in
        // the temp_path extra.
        String temp = shadowOf(edit).getResultIntent().getStringExtra("temp_path");
        assertTrue(new File(temp).getName().matches("Doc_\\d+\\.jpg"));
        Bitmap edited = BitmapFactory.decodeFile(temp);
        assertTrue("turned sideways", edited.getWidth() > edited.getHeight());
        // The & 0xff keeps the lowest byte of the ARGB pixel, its blue channel. On a
        // 1000-pixel-wide result, x = 600 must be dark (below 128) and x = 250 light, both at
        // mid-height.
        int block = edited.getPixel(edited.getWidth() * 3 / 5, edited.getHeight() / 2) & 0xff;
        int paper = edited.getPixel(edited.getWidth() / 4, edited.getHeight() / 2) & 0xff;
        assertTrue("turned clockwise: the block at the top is now at the right", block < 128 && paper > 128);

        shadowOf(preview).receiveResult(editStart.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
        ViewPager pager = preview.findViewById(R.id.pre_viewpager);
        TestPages.waitFor(() -> { // the pager shows the edited (sideways) page
            layout(preview);
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Any pager child showing a wider-than-tall drawable proves the edited page
                // replaced the original.
                Drawable page = ((ImageView) pager.getChildAt(i)).getDrawable();
                if (page != null && page.getIntrinsicWidth() > page.getIntrinsicHeight()) return true;
            }
            return false;
        });
        back(preview); // edited: back asks first
        confirm(R.id.dialog_normal_positive);
        assertTrue(preview.isFinishing());
        for (Doc d : rows()) { // page p1 was tapped and edited
            // Only the tapped page's row, p1, gets the temp file as its cropPath; every other row
            // keeps a null cropPath.
            assertEquals(d.originPath.endsWith("p1.jpg") ? temp : null, d.cropPath);
        }
    }

    @Test
    public void batchCameraPagesArePreviewedDeletedAndSaved() throws Exception {
        // Both permissions are granted up front so the camera screen opens without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.main_camera);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Batch mode keeps taking pictures and counts them in pic_number_view instead of leaving
        // after one shot.
        camera.findViewById(R.id.batch_view).performClick();
        TextView count = camera.findViewById(R.id.pic_number_view);
        for (int i = 1; i <= 2; i++) {
            String n = String.valueOf(i);
            camera.findViewById(R.id.take_picture).performClick();
            // The shot is processed asynchronously; the counter reaching i marks it as done.
            TestPages.waitFor(() -> n.contentEquals(count.getText()));
            Thread.sleep(5); // the page names carry the shot time
        }
        // Tapping the taken-pictures view opens the preview for the unsaved batch.
        tap(camera, R.id.taken_pic);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(camera).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("1/2", title(preview));
        // Camera pages are not stored until the preview is confirmed.
        assertTrue(rows().isEmpty());

        deletePage(preview);
        assertEquals("1/1", title(preview));
        tapOk(preview);
        assertEquals(1, rows().size());
        TestPages.waitFor(() -> FileUtils.getCameraDir().list().length == 1); // the other file is deleted

        Intent opened = shadowOf(preview).getNextStartedActivity(); // the new folder
        // The folder opened after saving carries the saved Doc as its "doc" parcelable extra.
        assertEquals(rows().get(0).originPath, ((Doc) opened.getParcelableExtra("doc")).originPath);
    }

    @Test
    public void deletingTheLastPageSelectsThePreviousAndDeletingEveryPageClosesTheFolder() throws Exception {
        // 3 pages with the last one (index 2) tapped.
        PreviewActivity preview = openPreview(3, 2);
        ViewPager pager = preview.findViewById(R.id.pre_viewpager);
        deletePage(preview);
        // Deleting the last page moves the selection back one: index 1, title "2/2".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", title(preview));
        assertTrue(highlighted(preview, 1));
        // Deletes the two pages still left, one per pass.
        for (int left = 2; left >= 1; left--) {
            deletePage(preview);
        }
        assertTrue(preview.isFinishing());
        // With no pages left the preview finishes by itself and flags pre_delete_doc, and every
        // row is gone from the database.
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("pre_delete_doc", false));
        assertTrue(rows().isEmpty());
        returnToFolder(preview);
        // The folder finishes when it receives that flag, since it has no pages left.
        assertTrue(folder.isFinishing());
    }

    @Test
    public void unsavedChangesPromptAndCancelLeaveThePagesAsTheyWere() throws Exception {
        PreviewActivity preview = openPreview(2, 0);
        back(preview); // nothing changed: no prompt
        assertTrue(preview.isFinishing());

        // A second preview built from the same intent shows the same two pages.
        preview = Robolectric.buildActivity(PreviewActivity.class, previewStart.intent).setup().get();
        // an edit cancelled without changes is no edit
        tap(preview, R.id.edit_pre);
        IntentForResult editStart = shadowOf(preview).getNextStartedActivityForResult();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editStart.intent).setup().get();
        back(edit);
        assertTrue(edit.isFinishing());
        // Backing out of an unchanged edit sets no result intent, so the preview gets
        // RESULT_CANCELED with no data.
        assertNull(shadowOf(edit).getResultIntent());
        shadowOf(preview).receiveResult(editStart.intent, Activity.RESULT_CANCELED, null);

        // A deletion counts as a change, so back now asks before leaving.
        deletePage(preview);
        back(preview);
        assertEquals(preview.getString(R.string.confirm_quit), dialogText());
        // The negative button quits without saving: both rows remain and neither has a cropPath.
        confirm(R.id.dialog_normal_negative);
        assertTrue(preview.isFinishing());
        assertEquals(2, rows().size());
        for (Doc d : rows()) {
            assertNull(d.cropPath);
        }
    }

    @Test
    public void editFilterTabResetAndConfirmFromTheFilterTab() throws Exception {
        EditActivity edit = openEdit();
        CropperFragment crop = cropTab(edit);
        edit.findViewById(R.id.cropper_rotate).performClick();
        ViewGroup right = edit.findViewById(R.id.top_bar_right);
        // Reset reloads the crop view, so the test waits for the bitmap again before switching
        // tabs.
        right.findViewById(R.id.reset_text).performClick(); // reset: rotation back to 0
        idle();
        TestPages.waitFor(() -> crop.mCropView.getBitmap() != null);

        edit.findViewById(R.id.filter_view).performClick();
        TestPages.waitFor(() -> edit.getSupportFragmentManager().findFragmentByTag("filter") != null);
        FilterFragment filter = (FilterFragment) edit.getSupportFragmentManager().findFragmentByTag("filter");
        RecyclerView palette = filter.getView().findViewById(R.id.palette_recycler_view);
        // The palette adapter is set only once the filter thumbnails exist.
        TestPages.waitFor(() -> palette.getAdapter() != null);
        layout(edit);
        // Position 2 in the palette must give a filter whose type is not 1.
        palette.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertTrue(filter.getCurrentFilter().type != 1);

        back(edit); // a filter was picked: back asks, and save confirms
        confirm(R.id.dialog_normal_positive);
        Bitmap edited = BitmapFactory.decodeFile(shadowOf(edit).getResultIntent().getStringExtra("temp_path"));
        // The page was rotated before the reset, so a portrait result shows that the reset undid
        // the rotation.
        assertTrue("upright after reset", edited.getHeight() > edited.getWidth());
    }

    @Test
    public void aFailedCropKeepsTheTabsWorkingAndCropModeReachesTheCropperAfterTheFilterTab() throws Exception {
        EditActivity edit = openEdit();
        CropperFragment crop = cropTab(edit);
        // The initial crop points cover the whole image; they are kept for the final comparison.
        Point[] whole = crop.mCropView.getCropPoints();
        crop.mCropView.setCropPoints(new Point[]{ // no quadrilateral: the crop fails
                new Point(0, 0), new Point(10, 10), new Point(20, 20), new Point(30, 30)});
        tap(edit, R.id.filter_view);
        // After the failed switch, a full-image crop lets the second tap on the filter tab
        // succeed.
        crop.mCropView.setFullImgCrop();
        tap(edit, R.id.filter_view); // tried again
        TestPages.waitFor(() -> edit.getSupportFragmentManager().findFragmentByTag("filter") != null);

        tap(edit, R.id.crop_view);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Switching back to the crop tab shows a loading dialog; the test waits until it closes.
        TestPages.waitFor(() -> !loading.isShowing());
        crop.mCropView.setCropPoints(new Point[]{new Point(5, 5), new Point(40, 5), new Point(40, 40), new Point(5, 40)});
        tap(edit, R.id.crop_view); // crop mode: the whole image
        // In crop mode the cropper returns to the whole-image points taken when the screen opened,
        // not the points set just before.
        assertArrayEquals(whole, crop.mCropView.getCropPoints());
    }

    @Test
    public void resetBeforeTheFilterThumbnailsAreReadyReloadsThem() throws Exception {
        EditActivity edit = openEdit();
        TestScheduler io = new TestScheduler();
        // Work scheduled on Schedulers.io() now runs only when triggerActions is called, so the
        // test controls when the thumbnails load.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        try {
            tap(edit, R.id.filter_view);
            io.triggerActions(); // the crop; the filter tab's thumbnails then wait
            idle();
            FilterFragment filter = (FilterFragment) edit.getSupportFragmentManager().findFragmentByTag("filter");
            RecyclerView palette = filter.getView().findViewById(R.id.palette_recycler_view);
            // The thumbnails have not loaded yet, so the palette has no adapter.
            assertNull(palette.getAdapter());
            edit.findViewById(R.id.reset_text).performClick();
            // Runs the work that reset queued; the thumbnails are then loaded again and the
            // adapter is set.
            io.triggerActions();
            idle();
            assertNotNull(palette.getAdapter());
        } finally {
            // The finally block restores the real IO scheduler even if an assertion fails, so
            // later tests are not left on the TestScheduler.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void aWrapperKeepsItsFilterThroughAParcel() {
        // Fills FilterPrefab.filters, which the wrapper's filter is taken from.
        FilterPrefab.initFilters();
        PreviewWrapper wrapper = new PreviewWrapper();
        wrapper.filter = FilterPrefab.filters.get(2);
        Parcel parcel = Parcel.obtain();
        wrapper.writeToParcel(parcel, 0);
        // The Parcel is rewound so reading starts from the written data.
        parcel.setDataPosition(0);
        // assertSame requires the very same filter instance after unparceling, not an equal copy.
        assertSame(wrapper.filter, PreviewWrapper.CREATOR.createFromParcel(parcel).filter);
    }

    @Test
    public void aPageThatCannotLoadShowsTheErrorImage() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view is never attached; fixed 100x100 layout params give it a definite size.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        ImageOptions options = new ImageOptions.ImageOptionsBuilder().filePath("/no/such/page.jpg").build();
        options.errorRes = R.drawable.icon_filter;
        ImageLoader.getInstance().load(RuntimeEnvironment.getApplication(), view, options);
        // The file does not exist, so a drawable can only appear through errorRes.
        TestPages.waitFor(() -> view.getDrawable() != null);
    }
}
