/*
 * Robolectric tests of CameraActivity opened from the main screen or a folder. Each shot is fed by
 * naming a JPEG in the CameraView.PICTURE_PROPERTY system property, which is cleared after every
 * test. The helpers open the camera, press the shutter, wait for the page counter to reach a given
 * count, and wait for a given activity to be started. The tests cover batch and single mode,
 * saving into a new or an existing folder, discarding unsaved pages, a failed save kept for retry,
 * the flash toggle, permission handling, a failed shot and an empty save.
 */
package com.ixletra.qrcode.pdf.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.ixletra.qrcode.pdf.scanner.camera.CameraActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.cropper.CropperActivity;
import com.ixletra.qrcode.pdf.scanner.db.DocDao;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewOptions;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;
import com.ixletra.qrcode.pdf.scanner.ui.PreviewActivity;
import com.ixletra.qrcode.pdf.scanner.util.PermissionActivity;

import org.greenrobot.greendao.database.Database;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera capture from the main screen (single, batch, flash, save, unsaved pages). */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * The test on missing permissions checks that the camera asks for exactly this array, in this
     * order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void clearPicture() {
        // Clearing the property keeps one test's picture path from feeding shots in the next.
        System.clearProperty(CameraView.PICTURE_PROPERTY);
    }

    /** Main screen -> scan button -> the camera, with the permissions granted unless told. */
    static CameraActivity cameraFromMain(boolean grant) {
        // Without the grant, the camera finds its permissions missing and starts
        // PermissionActivity instead of opening.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_camera).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    static CameraActivity start(Intent intent) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Idling runs the work the camera posted during setup, such as opening the camera view.
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /** Feeds the page to the camera, presses the shutter and waits for the page count. */
    static void shoot(CameraActivity camera, File page, int count) throws Exception {
        // The camera view takes its picture from this file path, so each call can feed a different
        // page.
        System.setProperty(CameraView.PICTURE_PROPERTY, page.getPath());
        camera.findViewById(R.id.take_picture).performClick();
        TextView number = camera.findViewById(R.id.pic_number_view);
        // count is the expected running total shown by pic_number_view after this shot, which
        // signals that the shot was stored.
        TestPages.waitFor(() -> String.valueOf(count).equals(number.getText().toString()));
    }

    /** Waits until the activity has started an activity of the class, and returns its intent. */
    static Intent next(Activity activity, Class<?> type) throws Exception {
        TestPages.waitFor(() -> {
            // peek leaves the intent queued while it does not match yet; getNextStartedActivity
            // below removes and returns it once it does.
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && type.getName().equals(intent.getComponent().getClassName());
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<Doc> rows() {
        return MainApplication.getInstance().getDaoSession().getDocDao().loadAll();
    }

    private static CameraView cameraView(CameraActivity camera) {
        return camera.findViewById(R.id.camera);
    }

    @Test
    public void batchOfTwoFromMainIsSavedAsOneNewFolderAndOpened() throws Exception {
        File page1 = TestPages.writeJpeg("feed1.jpg", 60, 80);
        File page2 = TestPages.writeJpeg("feed2.jpg", 80, 60);
        CameraActivity camera = cameraFromMain(true);
        // Switches to batch mode, where shots accumulate until the save control is pressed.
        camera.findViewById(R.id.batch_view).performClick();
        shoot(camera, page1, 1);
        shoot(camera, page2, 2);
        ImageView thumbnail = camera.findViewById(R.id.taken_pic);
        TestPages.waitFor(() -> thumbnail.getDrawable() != null);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // After batch shots, the thumbnail of the last shot is shown and the single-mode control
        // is hidden.
        assertEquals(View.GONE, camera.findViewById(R.id.single_view).getVisibility());

        thumbnail.performClick();
        Intent preview = next(camera, PreviewActivity.class);
        PreviewOptions options = preview.getParcelableExtra("TO_PREVIEW_OPTIONS");
        // The thumbnail opens PreviewActivity with mode 0 and every page shot so far.
        assertEquals(0, options.mode);
        assertEquals(2, options.docs.size());

        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.camera_save_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Doc> docs = rows();
        assertEquals(2, docs.size());
        assertTrue(docs.get(0).folderName.startsWith("doc "));
        assertEquals(docs.get(0).folderName, docs.get(1).folderName);
        assertEquals(docs.get(0).createTime, docs.get(1).createTime);
        // newest first: the second shot was inserted first
        assertArrayEquals(Files.readAllBytes(page2.toPath()), Files.readAllBytes(new File(docs.get(0).originPath).toPath()));
        assertArrayEquals(Files.readAllBytes(page1.toPath()), Files.readAllBytes(new File(docs.get(1).originPath).toPath()));
        // Batch shots are stored as multiple_pic_<digits>.jpg, unlike single_pic_ for single
        // shots.
        assertTrue(new File(docs.get(0).originPath).getName().matches("multiple_pic_\\d+\\.jpg"));
        assertTrue(camera.isFinishing());

        DocChildrenActivity folder = Robolectric.buildActivity(DocChildrenActivity.class,
                next(camera, DocChildrenActivity.class)).setup().get();
        assertEquals(docs.get(0).folderName, folder.getTopBar().getTitleView().getText().toString());
        RecyclerView list = folder.findViewById(R.id.documents_data);
        // The folder screen opened after the save shows the new folder's name as its title.
        TestPages.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3); // 2 pages + spacer
    }

    @Test
    public void singleShotGoesToTheCropScreenWithTheSavedPhoto() throws Exception {
        File page = TestPages.writeJpeg("feed.jpg", 60, 80);
        CameraActivity camera = cameraFromMain(true);
        System.setProperty(CameraView.PICTURE_PROPERTY, page.getPath());
        camera.findViewById(R.id.take_picture).performClick();
        Intent crop = next(camera, CropperActivity.class);
        // A single shot goes straight to the crop screen, flagged as single mode and as coming
        // from the main screen, with a Doc whose file is a copy of the fed JPEG.
        assertTrue(crop.getBooleanExtra("single_mode", false));
        assertTrue(crop.getBooleanExtra("from_main", false));
        Doc doc = crop.getParcelableExtra("doc");
        assertTrue(new File(doc.originPath).getName().matches("single_pic_\\d+\\.jpg"));
        assertArrayEquals(Files.readAllBytes(page.toPath()), Files.readAllBytes(new File(doc.originPath).toPath()));
        // After a single shot, the batch control is hidden.
        assertEquals(View.GONE, camera.findViewById(R.id.batch_view).getVisibility());

        // the crop screen reports the saved page: the camera closes
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void batchFromAFolderJoinsThatFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Doc old = TestPages.insertPage("doc old", 1000L, 1, "old.jpg");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DocChildrenActivity.class).putExtra("doc", old);
        DocChildrenActivity folder = Robolectric.buildActivity(DocChildrenActivity.class, open).setup().get();
        folder.findViewById(R.id.main_camera).performClick();
        CameraActivity camera = start(next(folder, CameraActivity.class));
        camera.findViewById(R.id.batch_view).performClick();
        shoot(camera, TestPages.writeJpeg("feed.jpg", 60, 80), 1);
        camera.findViewById(R.id.camera_save_doc).performClick();

        List<Doc> docs = rows();
        assertEquals(2, docs.size());
        // Index 1 is the new shot, inserted after the existing page; it joins "doc old" with that
        // folder's createTime 1000.
        assertEquals("doc old", docs.get(1).folderName);
        assertEquals(1000L, docs.get(1).createTime);
        assertTrue(camera.isFinishing());
        // Starting from a folder opens nothing new after the save.
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void backWithUnsavedPagesAsksAndCancelDeletesThem() throws Exception {
        CameraActivity camera = cameraFromMain(true);
        camera.findViewById(R.id.batch_view).performClick();
        shoot(camera, TestPages.writeJpeg("feed.jpg", 60, 80), 1);
        // One shot in batch mode leaves exactly one file in the camera folder.
        File[] shots = FileFilter.shots();
        assertEquals(1, shots.length);

        camera.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back with unsaved pages shows the un_save_file dialog instead of finishing.
        assertFalse(camera.isFinishing());
        assertEquals(camera.getString(R.string.un_save_file),
                ((TextView) dialog.findViewById(R.id.dialog_normal_text)).getText().toString());
        dialog.findViewById(R.id.dialog_normal_negative).performClick();
        // The negative button deletes the shot files, saves no row and closes the camera.
        assertFalse(shots[0].exists());
        assertTrue(rows().isEmpty());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aFailedSaveKeepsTheBatchToSaveAgain() throws Exception {
        CameraActivity camera = cameraFromMain(true);
        camera.findViewById(R.id.batch_view).performClick();
        shoot(camera, TestPages.writeJpeg("feed.jpg", 60, 80), 1);
        Database db = MainApplication.getInstance().getDaoSession().getDatabase();
        // Dropping the DOC table makes the insert fail, so the save toasts save_fail and the
        // camera stays open.
        db.execSQL("DROP TABLE DOC"); // the insert fails
        camera.findViewById(R.id.camera_save_doc).performClick();
        assertEquals(camera.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());

        // Recreating the table and saving again stores the kept page, proving the batch survived
        // the failed save.
        DocDao.createTable(db, false);
        camera.findViewById(R.id.camera_save_doc).performClick();
        assertEquals(1, rows().size());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void flashTogglesItsIconAndTheCameraFlash() {
        CameraActivity camera = cameraFromMain(true);
        ImageView light = camera.findViewById(R.id.light_setting);
        // Each click flips both the camera flash and the icon; the arrays hold the expected values
        // after clicks one, two and three.
        int[] flash = {1, 0, 1};
        int[] icon = {R.drawable.abc_ic_light, R.drawable.abc_ic_light_close, R.drawable.abc_ic_light};
        for (int i = 0; i < 3; i++) {
            light.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(flash[i], cameraView(camera).getFlash());
            assertEquals(icon[i], shadowOf(light.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void missingPermissionsAreAskedForAndDenialClosesTheCamera() {
        CameraActivity camera = cameraFromMain(false);
        // Without permissions, the camera view stays closed and a permission request is started.
        assertFalse(cameraView(camera).isCameraOpened());
        Intent ask = shadowOf(camera).getNextStartedActivity();
        // The target is found by resolving the intent through the package manager rather than
        // reading its component.
        assertEquals(PermissionActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(ask, 0).activityInfo.name);
        assertArrayEquals(PERMISSIONS, ask.getStringArrayExtra("permissions"));

        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        page.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granting both permissions opens the camera view and finishes the permission screen.
        assertTrue(cameraView(camera).isCameraOpened());
        assertTrue(page.isFinishing());

        camera = cameraFromMain(false);
        page = Robolectric.buildActivity(PermissionActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        page.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denying both permissions finishes the camera with the permission_deny toast.
        assertTrue(camera.isFinishing());
        assertEquals(camera.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPictureToastsAndRestartsTheCamera() throws Exception {
        CameraActivity camera = cameraFromMain(true);
        camera.findViewById(R.id.batch_view).performClick();
        // A path with no file makes the shot fail: photo_failure is toasted, the camera is
        // reopened and no shot file is written.
        System.setProperty(CameraView.PICTURE_PROPERTY, "/no/such/page.jpg");
        camera.findViewById(R.id.take_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(camera.getString(R.string.photo_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(cameraView(camera).isCameraOpened());
        assertEquals(0, FileFilter.shots().length);

        // a good shot after it still counts as the first page
        shadowOf(Looper.getMainLooper()).idle();
        // The failed shot did not advance the counter, so the next good shot still reaches 1.
        shoot(camera, TestPages.writeJpeg("feed.jpg", 60, 80), 1);
    }

    @Test
    public void saveWithNoPagesOnlyCloses() {
        CameraActivity camera = cameraFromMain(true);
        camera.findViewById(R.id.batch_view).performClick();
        // Saving with no pages only finishes the camera: no row is written and no activity is
        // started.
        camera.findViewById(R.id.camera_save_doc).performClick();
        assertTrue(camera.isFinishing());
        assertTrue(rows().isEmpty());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    /** The camera's own shots in the camera folder. */
    private static final class FileFilter {
        /**
         * Matches only the two name prefixes the camera gives its shots, so other files in the
         * camera folder are not counted.
         */
        static File[] shots() {
            return com.ixletra.qrcode.pdf.scanner.util.FileUtils.getCameraDir()
                    .listFiles((dir, name) -> name.startsWith("multiple_pic_") || name.startsWith("single_pic_"));
        }
    }
}
