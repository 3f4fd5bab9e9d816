/*
 * Robolectric tests that drive one scanned shot through the crop screen and the filter screen to a
 * stored page, and check the error paths for missing files and failed saves. Each helper builds an
 * activity and then waits through TestPages.waitFor until its background load has finished,
 * because the views it returns are only usable after that. The tests share three pieces of state.
 * The first is the CameraView.PICTURE_PROPERTY system property, which feeds a file to the camera.
 * The second is the Doc rows in the application's DAO session. The third is the static
 * FilterPrefab.filters list, whose selection flags outlive a single FilterActivity.
 */
package com.ixletra.qrcode.pdf.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.ixletra.qrcode.pdf.scanner.camera.CameraActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.cropper.CropperActivity;
import com.ixletra.qrcode.pdf.scanner.cropper.CropperFragment;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.filter.FilterFragment;
import com.ixletra.qrcode.pdf.scanner.filter.FilterPrefab;
import com.ixletra.qrcode.pdf.scanner.ui.FilterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A single shot is cropped, filtered and saved as a page. */
@RunWith(RobolectricTestRunner.class)
public class CropFilterTest {

    /**
     * Clears the picture property after every test, so a file path set by one test cannot be taken
     * by the camera in a later test.
     */
    @After
    public void clearPicture() {
        System.clearProperty(CameraView.PICTURE_PROPERTY);
    }

    private static CropperActivity cropper(Intent intent) throws Exception {
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, intent).setup().get();
        // The wait ends on either of two conditions: the activity finishing, which is what happens
        // when the file is missing (see missingFilesGiveFileNotExist), or the crop view holding a
        // bitmap. Without the finishing branch, the failure case could never meet the condition.
        TestPages.waitFor(() -> cropper.isFinishing() || fragment(cropper).mCropView.getBitmap() != null);
        return cropper;
    }

    private static CropperFragment fragment(CropperActivity cropper) {
        // Looks the cropper fragment up by its container id, which gives the tests direct access
        // to its crop view.
        return (CropperFragment) cropper.getSupportFragmentManager().findFragmentById(R.id.cropper_content);
    }

    /** The top bar's confirm (its only right icon). */
    private static void confirm(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.top_bar_right)).getChildAt(0).performClick();
    }

    private static FilterActivity filter(Intent intent) throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        RecyclerView palette = filter.findViewById(R.id.palette_recycler_view);
        // The adapter is set only after the filter screen has loaded its image, so nothing in the
        // palette can be tapped before this point.
        TestPages.waitFor(() -> palette.getAdapter() != null);
        // Gives the palette an explicit 2000 by 300 size and lays it out.
        // findViewHolderForAdapterPosition returns holders only for laid-out items, so without
        // this step paletteItem would find nothing to click.
        palette.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        palette.layout(0, 0, 2000, 300);
        return filter;
    }

    private static View paletteItem(FilterActivity filter, int position) {
        RecyclerView palette = filter.findViewById(R.id.palette_recycler_view);
        // Throws a NullPointerException if the position was not laid out by filter().
        return palette.findViewHolderForAdapterPosition(position).itemView;
    }

    private static FilterFragment filterFragment(FilterActivity filter) {
        return (FilterFragment) filter.getSupportFragmentManager().findFragmentById(R.id.filter_content);
    }

    private static Intent cropIntent(Doc doc) {
        // Opens the cropper in single mode with from_main set to false. The tests that use this
        // intent expect the page to be saved into the doc's existing folder, with no folder screen
        // started afterwards.
        return new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class)
                .putExtra("single_mode", true).putExtra("doc", doc).putExtra("from_main", false);
    }

    private static boolean dark(int pixel) {
        // Checks only the red channel against 128, which is enough to tell the test page's white
        // areas from its dark block.
        return Color.red(pixel) < 128;
    }

    @Test
    public void singleShotFromMainIsCroppedFilteredAndSavedAsANewFolder() throws Exception {
        // white page, dark block at (50,75)-(150,150)
        File page = TestPages.writeJpeg("feed.jpg", 200, 300);
        CameraActivity camera = CameraTest.cameraFromMain(true);
        // The camera takes its picture from this file path.
        System.setProperty(CameraView.PICTURE_PROPERTY, page.getPath());
        camera.findViewById(R.id.take_picture).performClick();
        Intent toCrop = CameraTest.next(camera, CropperActivity.class);

        CropperActivity cropper = cropper(toCrop);
        fragment(cropper).mCropView.setCropPoints(new Point[]{
                new Point(25, 50), new Point(125, 50), new Point(125, 125), new Point(25, 125)});
        confirm(cropper);
        Intent toFilter = CameraTest.next(cropper, FilterActivity.class);
        Doc cropped = toFilter.getParcelableExtra("doc");
        File cropFile = new File(cropped.cropPath);
        // The crop is written next to the original shot, with "crop_" added in front of the
        // original file name.
        assertEquals("crop_" + new File(cropped.originPath).getName(), cropFile.getName());

        FilterActivity filter = filter(toFilter);
        // Palette position and filter type are different numbers: tapping position 2 selects type
        // 4.
        paletteItem(filter, 2).performClick();
        assertEquals(4, filterFragment(filter).getCurrentFilter().type);
        // Runs the posted work from the palette click before confirming, so the save uses the
        // chosen filter.
        shadowOf(Looper.getMainLooper()).idle();
        confirm(filter);
        TestPages.waitFor(filter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // The filtered result is written back over the crop file, so decoding that same path shows
        // the saved page.
        Bitmap saved = BitmapFactory.decodeFile(cropFile.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(75, saved.getHeight());
        assertFalse(dark(saved.getPixel(10, 10)));
        assertTrue(dark(saved.getPixel(75, 50)));
        List<Doc> docs = MainApplication.getInstance().getDaoSession().getDocDao().loadAll();
        assertEquals(1, docs.size());
        assertEquals(cropFile.getPath(), docs.get(0).cropPath);
        // Only the prefix of the generated folder name is checked.
        assertTrue(docs.get(0).folderName.startsWith("doc "));

        DocChildrenActivity folder = Robolectric.buildActivity(DocChildrenActivity.class,
                CameraTest.next(filter, DocChildrenActivity.class)).setup().get();
        RecyclerView list = folder.findViewById(R.id.documents_data);
        TestPages.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2); // page + spacer

        // the saved page closes the crop screen and then the camera
        shadowOf(cropper).receiveResult(toFilter, Activity.RESULT_OK, null);
        assertTrue(cropper.isFinishing());
        // Passes the cropper's own result code on to the camera, which checks that the two screens
        // close one after the other.
        shadowOf(camera).receiveResult(toCrop, shadowOf(cropper).getResultCode(), null);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void rotatedCropIsTurnedAndSavedIntoItsFolder() throws Exception {
        Doc doc = new Doc(null, "doc old", 1000L, 5L, TestPages.writeJpeg("shot.jpg", 60, 80).getPath(), null, 1);
        CropperActivity cropper = cropper(cropIntent(doc));
        // a frame that is no quadrilateral is not cropped
        fragment(cropper).mCropView.setCropPoints(new Point[]{
                new Point(0, 0), new Point(10, 10), new Point(20, 20), new Point(30, 30)});
        confirm(cropper);
        shadowOf(Looper.getMainLooper()).idle();
        // Four collinear points do not form a quadrilateral, so confirming saves nothing and
        // starts no filter screen.
        assertNull(shadowOf(cropper).getNextStartedActivity());

        fragment(cropper).mCropView.setFullImgCrop();
        // Rotating the full-image crop swaps its sides, so the 60 by 80 shot becomes the 80 by 60
        // crop checked below.
        cropper.findViewById(R.id.cropper_rotate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(cropper);
        Intent toFilter = CameraTest.next(cropper, FilterActivity.class);
        Bitmap crop = BitmapFactory.decodeFile(((Doc) toFilter.getParcelableExtra("doc")).cropPath);
        assertEquals(80, crop.getWidth());
        assertEquals(60, crop.getHeight());

        FilterActivity filter = filter(toFilter);
        confirm(filter);
        TestPages.waitFor(filter::isFinishing);
        List<Doc> docs = MainApplication.getInstance().getDaoSession().getDocDao().loadAll();
        assertEquals(1, docs.size());
        // The page is saved into the doc's existing folder, so the folder name and createTime stay
        // as given.
        assertEquals("doc old", docs.get(0).folderName);
        assertEquals(1000L, docs.get(0).createTime);
        // With from_main false, no folder screen follows the save.
        assertNull(shadowOf(filter).getNextStartedActivity());
    }

    @Test
    public void missingFilesGiveFileNotExist() throws Exception {
        // An original path that does not exist must close the cropper at once, with the
        // file_not_exist toast.
        Doc doc = new Doc(null, "doc x", 1L, 1L, "/no/such/shot.jpg", null, 1);
        CropperActivity cropper = cropper(cropIntent(doc));
        assertTrue(cropper.isFinishing());
        assertEquals(cropper.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());

        // Resets the toast record, so the next assertion can only match a toast from the filter
        // screen.
        ShadowToast.reset();
        // Both paths are null here, so the filter screen has no image to load.
        Doc none = new Doc(null, "doc x", 1L, 1L, null, null, 1);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("doc", none)).setup().get();
        assertTrue(filter.isFinishing());
        assertEquals(filter.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSaveHidesTheLoadingAndSaysSo() throws Exception {
        File page = TestPages.writeJpeg("page.jpg", 60, 80);
        // The original exists, so the palette loads. Only the save has nowhere to write.
        Doc doc = new Doc(null, "doc x", 1L, 1L, page.getPath(), null, 1); // no crop path to write to
        FilterActivity filter = filter(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("doc", doc));
        confirm(filter);
        TestPages.waitFor(() -> filter.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be dismissed on failure as well, and the screen must stay open
        // with no row stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(filter.isFinishing());
        assertTrue(MainApplication.getInstance().getDaoSession().getDocDao().loadAll().isEmpty());
    }

    @Test
    public void paletteShowsSevenFiltersInOrderAndANewPageStartsAtOriginal() throws Exception {
        File page = TestPages.writeJpeg("crop_page.jpg", 60, 80);
        Doc doc = new Doc(null, "doc x", 1L, 1L, page.getPath(), page.getPath(), 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("doc", doc);
        FilterActivity filter = filter(intent);
        int[] names = {R.string.filter_original, R.string.filter_auto, R.string.filter_black_white,
                R.string.filter_lighten, R.string.filter_enhance, R.string.filter_gray, R.string.filter_detect};
        // The palette and these checks both walk the same static list of seven filters.
        assertEquals(7, FilterPrefab.filters.size());
        for (int i = 0; i < 7; i++) {
            TextView name = paletteItem(filter, i).findViewById(R.id.item_palette_text_view);
            assertEquals(filter.getString(names[i]), name.getText().toString());
            Bitmap thumbnail = FilterPrefab.filters.get(i).thumbnail;
            // Thumbnails are scaled to a shorter side of 140 pixels. For this 60 by 80 page the
            // other side is 140 × 80 / 60 ≈ 186.7, which truncates to 186.
            assertEquals(140, thumbnail.getWidth()); // shorter side 140, this page's ratio
            assertEquals(186, thumbnail.getHeight());
        }
        // Position 0, the original, is type 1, and it is the default.
        assertEquals(1, filterFragment(filter).getCurrentFilter().type);

        paletteItem(filter, 5).performClick();
        assertEquals(3, filterFragment(filter).getCurrentFilter().type);
        // Selecting a filter moves the selected flag: position 5 gains it and position 0 loses it.
        assertTrue(FilterPrefab.filters.get(5).selected);
        assertFalse(FilterPrefab.filters.get(0).selected);

        filter.finish();
        FilterActivity again = filter(intent);
        // A new screen on the same doc starts at the original again, even though the static list
        // still held position 5 as selected.
        assertEquals(1, filterFragment(again).getCurrentFilter().type);
        assertTrue(FilterPrefab.filters.get(0).selected);
        assertFalse(FilterPrefab.filters.get(5).selected);
    }
}
