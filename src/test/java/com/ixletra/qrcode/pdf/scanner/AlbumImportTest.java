/*
 * Robolectric tests of importing photos through the album screen, opened from the main screen or
 * from a folder. A fake MediaStore provider backed by an in-memory SQLite table receives three
 * small solid-colour JPEGs written to external storage. The tests pick grid cells, switch buckets
 * through the title popup and confirm. They then check the saved DocDao rows, the toasts and the
 * next started activity. The helpers wait for asynchronous loading, lay out the grid and idle the
 * main looper after clicks, so that view holders and results are ready before the asserts.
 */
package com.ixletra.qrcode.pdf.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.db.DocDao;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.ui.AlbumSelectActivity;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumImportTest {

    /** The device's MediaStore images table, reached through the ordinary ContentResolver. */
    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database from create(null); tearDown closes it, which discards every
         * inserted row before the next test.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match the MediaStore constants addImage writes (DATA,
            // BUCKET_DISPLAY_NAME, DATE_ADDED), so the app's queries on those columns resolve
            // here.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored; whatever projection, selection and sort order the app asks for
            // run straight against the single images table.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Returns the content uri with the new row id appended, as a real provider insert
            // would.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * delete and update change nothing and report 0 rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MediaProvider media;
    private File camera1;
    private File camera2;
    private File shot;

    @Before
    public void setUp() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the app's ordinary ContentResolver calls
        // on MediaStore uris to this provider.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so the album loads without asking; the permission
        // test denies READ_EXTERNAL_STORAGE explicitly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two photos in the Camera bucket and one in Screenshots, with date_added 30, 20 and 10.
        // The tests take Camera position 0 as IMG_1 and position 1 as IMG_2. Two files share the
        // name IMG_1.jpg, so the tests tell them apart by their red, green and blue contents.
        camera1 = addImage("DCIM/Camera", "Camera", "IMG_1.jpg", Color.RED, 30);
        camera2 = addImage("DCIM/Camera", "Camera", "IMG_2.jpg", Color.GREEN, 20);
        shot = addImage("Pictures/Screenshots", "Screenshots", "IMG_1.jpg", Color.BLUE, 10);
    }

    @After
    public void tearDown() {
        media.db.close();
    }

    private static File addImage(String dir, String bucket, String name, int color, long dateAdded) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        // A 40x60 image; the crop test reads back a width of 40 and a red pixel at its centre (20,
        // 30).
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // Going through the resolver lands the row in MediaProvider.insert, which is how the album
        // screen finds the file.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static AlbumSelectActivity openAlbum(Class<? extends Activity> from) throws Exception {
        return openAlbum(Robolectric.buildActivity(from).setup().get());
    }

    /** Clicks the screen's album button and starts the album screen it asks for. */
    private static AlbumSelectActivity openAlbum(Activity from) throws Exception {
        // Robolectric only records the started intent, so the album screen is built from that
        // intent by hand; both MainActivity and DocChildrenActivity have an R.id.main_album
        // button.
        from.findViewById(R.id.main_album).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, next).setup().get();
        // Photos load asynchronously, so this polls until the grid's adapter has items before
        // laying it out.
        TestPages.waitFor(() -> grid(album).getAdapter().getItemCount() > 0);
        layout(album);
        return album;
    }

    private static void layout(AlbumSelectActivity album) {
        RecyclerView grid = grid(album);
        // RecyclerView creates view holders only during layout, so a fixed 1080x1600 measure and
        // layout is what lets findViewHolderForAdapterPosition return a cell. Callers repeat it
        // after every pick or bucket change.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
    }

    private static void pick(AlbumSelectActivity album, int position) {
        // Clicks the image view inside the cell, which is the part that toggles the pick.
        grid(album).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.item_album_photo_image_view).performClick();
        // Runs the main-looper work posted by the click before the grid is laid out again.
        shadowOf(Looper.getMainLooper()).idle();
        layout(album);
    }

    private static void confirm(AlbumSelectActivity album) {
        ((ViewGroup) album.findViewById(R.id.top_bar_right)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Doc> pages() {
        // Sorted by position descending, so index 0 is the page with the largest position.
        return MainApplication.getInstance().getDaoSession().getDocDao().queryBuilder()
                .orderDesc(DocDao.Properties.positionProperty).list();
    }

    @Test
    public void mainAlbumButtonImportsPicksInOrderIntoNewFolder() throws Exception {
        AlbumSelectActivity album = openAlbum(MainActivity.class);
        assertEquals("Camera", album.getTopBar().getTitleView().getText().toString());
        // Bucket order puts Camera first, so its second cell is IMG_2 (green).
        pick(album, 1); // IMG_2 of Camera first
        album.getTopBar().getTitleView().performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, popup.getMenu().size());
        // The listener is invoked directly with menu item 1, whose id is 1 and so is index 1 of
        // the spinner items, here the Screenshots bucket.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        layout(album);
        assertEquals("Screenshots", album.getTopBar().getTitleView().getText().toString());
        assertEquals(1, grid(album).getAdapter().getItemCount());
        pick(album, 0); // then IMG_1 of Screenshots
        confirm(album);
        // Saving finishes the activity asynchronously, so the test waits for isFinishing before
        // reading rows.
        TestPages.waitFor(album::isFinishing);

        List<Doc> pages = pages();
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).folderName.startsWith("doc "));
        // All picks share one new "doc ..." folder and one createTime, which is how a folder's
        // pages are grouped.
        assertEquals(pages.get(0).folderName, pages.get(1).folderName);
        assertEquals(pages.get(0).createTime, pages.get(1).createTime);
        // Pick order becomes page order: the first pick, camera2, has the larger position and so
        // comes first in pages().
        assertSameImage(camera2, pages.get(0).originPath);
        assertSameImage(shot, pages.get(1).originPath);
        Intent opened = shadowOf(album).getNextStartedActivity();
        assertEquals(DocChildrenActivity.class.getName(), opened.getComponent().getClassName());
        // From the main screen the new folder is opened, identified by its shared createTime.
        assertEquals(pages.get(0).createTime, ((Doc) opened.getParcelableExtra("doc")).createTime);
    }

    @Test
    public void folderAlbumButtonAddsCroppedPagesToThatFolder() throws Exception {
        // An existing page in folder "doc mine" with createTime 1000; the import must reuse both
        // values.
        Doc folder = TestPages.insertPage("doc mine", 1000L, 1, "mine.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocChildrenActivity.class).putExtra("doc", folder);
        AlbumSelectActivity album = openAlbum(Robolectric.buildActivity(DocChildrenActivity.class, intent).setup().get());
        ((CheckBox) album.findViewById(R.id.album_select_crop)).setChecked(true);
        pick(album, 0);
        confirm(album);
        TestPages.waitFor(album::isFinishing);

        List<Doc> pages = pages();
        assertEquals(2, pages.size());
        // Takes whichever row is not the pre-existing page, because the test does not rely on how
        // the two positions compare.
        Doc page = pages.get(0).originPath.equals(folder.originPath) ? pages.get(1) : pages.get(0);
        assertEquals("doc mine", page.folderName);
        assertEquals(1000L, page.createTime);
        assertSameImage(camera1, page.originPath);
        Bitmap cropped = BitmapFactory.decodeFile(page.cropPath);
        // The delta of 1 allows the crop to come out a pixel narrower or wider than the 40-pixel
        // source.
        assertEquals(40, cropped.getWidth(), 1);
        // JPEG compression shifts colour values, so the centre is checked against a threshold
        // rather than an exact red.
        assertTrue(Color.red(cropped.getPixel(20, 30)) > 200);
        // Starting from a folder opens nothing new; the user returns to that folder.
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void unselectRenumbersTheRemainingPicks() throws Exception {
        AlbumSelectActivity album = openAlbum(MainActivity.class);
        assertEquals("o", marker(album, 0));
        pick(album, 0);
        pick(album, 1);
        // Pick numbers follow pick order: cells 0 and 1 show 1 and 2.
        assertEquals("1", marker(album, 0));
        assertEquals("2", marker(album, 1));
        pick(album, 0);
        assertEquals("o", marker(album, 0));
        // Unpicking cell 0 renumbers the remaining pick from 2 to 1.
        assertEquals("1", marker(album, 1));
        confirm(album);
        TestPages.waitFor(album::isFinishing);
        assertEquals(1, pages().size());
        // Only the remaining pick, IMG_2, is saved.
        assertSameImage(camera2, pages().get(0).originPath);
    }

    @Test
    public void confirmWithNothingPickedOrAVanishedPhotoSavesNothing() throws Exception {
        AlbumSelectActivity album = openAlbum(MainActivity.class);
        // With nothing picked, confirm only toasts no_img_selected and saves nothing.
        confirm(album);
        assertEquals(album.getString(R.string.no_img_selected), ShadowToast.getTextOfLatestToast());

        pick(album, 0);
        // Deleting the picked file after the pick makes the copy fail, which toasts save_fail,
        // keeps the screen open and leaves the table empty.
        assertTrue(camera1.delete());
        confirm(album);
        TestPages.waitFor(() -> album.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(album.isFinishing());
        assertTrue(pages().isEmpty());
    }

    @Test
    public void storagePermissionIsAskedAndDenialCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The extra key is spelled as the activity reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumSelectActivity.class).putExtra("orgin_from_main", true);
        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
        String[] asked = shadowOf(album).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // One denied result among the two is enough to toast permission_deny and finish the
        // screen.
        album.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(album.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(album.isFinishing());

        AlbumSelectActivity granted = Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
        granted.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The grid is checked for null before its adapter; 2 items means the Camera bucket loaded
        // once both results were granted.
        TestPages.waitFor(() -> grid(granted) != null && grid(granted).getAdapter().getItemCount() == 2);
    }

    private static RecyclerView grid(AlbumSelectActivity album) {
        return album.findViewById(R.id.album_gallery);
    }

    /** The marker a cell shows once its thumbnail has loaded: the pick number, or "o" when not picked. */
    private static String marker(AlbumSelectActivity album, int position) throws Exception {
        View cell = grid(album).findViewHolderForAdapterPosition(position).itemView;
        TextView number = cell.findViewById(R.id.item_album_photo_select);
        View unpicked = cell.findViewById(R.id.item_album_photo_unselect);
        TestPages.waitFor(() -> number.getVisibility() == View.VISIBLE || unpicked.getVisibility() == View.VISIBLE);
        // The number view is visible only for a picked cell, whose pick number it shows; otherwise
        // the unpicked marker is showing and "o" stands for it.
        return number.getVisibility() == View.VISIBLE ? number.getText().toString() : "o";
    }

    private static void assertSameImage(File expected, String path) throws Exception {
        // Imports are copies placed in FileUtils.getCameraDir(); comparing bytes, not names, tells
        // the two IMG_1.jpg sources apart.
        assertTrue(path.startsWith(FileUtils.getCameraDir().getPath()));
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(new File(path).toPath()));
    }
}
