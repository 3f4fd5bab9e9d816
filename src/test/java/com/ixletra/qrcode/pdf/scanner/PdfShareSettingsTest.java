/*
 * Drives the folder screen, the share dialog and the settings screen under Robolectric, and checks
 * the PDFs and shared files they produce by reading them back through the content resolver. The
 * static helpers are used in order: pages go into the database through TestPages, openFolder goes
 * from the main screen to the folder, tapIcon or share taps the top bar and returns the started
 * intent, and readPdf with cm inspects the result. Before each test, storage roots are realigned
 * and the page size and margin are reset to options 1 and 0, which the tests treat as A4 and no
 * margin.
 */
package com.ixletra.qrcode.pdf.scanner;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfImageCache;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfJob;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfManager;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.ui.AboutActivity;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;
import com.ixletra.qrcode.pdf.scanner.ui.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PDF of a folder, sharing it as PDF or pictures, the settings that shape it, About. */
@RunWith(RobolectricTestRunner.class)
public class PdfShareSettingsTest {

    /**
     * PdfManager and PdfImageCache keep in static finals the folders of the test that loaded them first, and
     * FileProvider caches its roots: this test's storage is pointed at those folders and the roots are read again.
     */
    @Before
    public void sameFoldersAsThePdfClasses() throws Exception {
        // outputDir lies four levels below the public directory and rootDir five below external
        // storage, so walking up from each gives the roots under which those same paths are
        // rebuilt.
        ShadowEnvironment.setExternalStoragePublicDirectory(up((String) field(PdfManager.class, "outputDir"), 4));
        ShadowEnvironment.setExternalStorageDirectory(up((String) field(PdfImageCache.class, "rootDir"), 5));
        ((Map<?, ?>) field(FileProvider.class, "sCache")).clear();
        // These settings are static and outlive each test, so they are put back to A4 and no
        // margin every time.
        PdfManager.setPageSize(PdfManager.pageSizeOptions[1]);
        PdfManager.setMargin(PdfManager.marginOptions[0]);
    }

    /**
     * Reads a static field by reflection, private ones included; get(null) works only for static
     * fields.
     */
    private static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Returns the ancestor that lies the given number of levels up; for example, /a/b/c/d with
     * levels 2 gives /a/b. Going past the root gives a null parent, and the next step throws.
     */
    private static java.nio.file.Path up(String path, int levels) {
        File f = new File(path);
        for (int i = 0; i < levels; i++) {
            f = f.getParentFile();
        }
        return f.toPath();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the list holds count + 1 rows, as openFolder does for pages, then lays it out so
     * that row 0 has a view holder to tap.
     */
    static void tapFirst(Activity a, int count) throws Exception {
        RecyclerView list = a.findViewById(R.id.documents_data);
        TestPages.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count + 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_documents_image).performClick();
        idle();
    }

    /** The folder screen of the one folder, opened from the main screen. */
    static DocChildrenActivity openFolder(int pages) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapFirst(main, 1);
        // Built from the intent the main screen started, so the folder receives its extras.
        DocChildrenActivity folder = Robolectric.buildActivity(DocChildrenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = folder.findViewById(R.id.documents_data);
        TestPages.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == pages + 1);
        return folder;
    }

    /** Taps top-bar icon i (0 pdf, 1 share) and waits for the activity it starts. */
    static Intent tapIcon(Activity a, int i) throws Exception {
        ((ViewGroup) a.findViewById(R.id.top_bar_right)).getChildAt(i).performClick();
        idle();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it off the queue.
        TestPages.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps share, waits for the options, picks the rows and shares; returns the intent inside the chooser. */
    static Intent share(Activity folder, int... rows) throws Exception {
        ((ViewGroup) folder.findViewById(R.id.top_bar_right)).getChildAt(1).performClick();
        idle();
        // Requires the dialog that holds share_complete to be showing, so a closed dialog from an
        // earlier share does not count.
        TestPages.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.share_complete) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // Rows are tapped in the given order, as the tests do: a quality row first, then the
        // pictures or the PDF row.
        for (int row : rows) {
            d.findViewById(row).performClick();
        }
        d.findViewById(R.id.share_complete).performClick();
        idle();
        TestPages.waitFor(() -> shadowOf(folder).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static PdfReader readPdf(Uri uri) throws Exception {
        // The file must come through the app's FileProvider as a content URI, not as a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.ixletra.qrcode.pdf.scanner.fileprovider", uri.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new PdfReader(in);
        }
    }

    /** The matrix {a, b, c, d, e, f} with which the page draws its image. */
    static float[] cm(PdfReader reader, int page) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so every byte of the content stream
        // survives as text.
        String content = new String(reader.getPageContent(page), "ISO-8859-1");
        // Finds the first cm operator with six numbers that is followed by an image Do. For
        // example, "595 0 0 842 0 0 cm /Im0 Do" gives a=595 and d=842 as the image's size, with e
        // and f as its offset; b and c become non-zero when the image is turned.
        Matcher m = Pattern.compile("((?:-?[\\d.]+ ){6})cm\\s*/\\w+ Do").matcher(content);
        assertTrue("an image on page " + page, m.find());
        String[] n = m.group(1).trim().split(" ");
        float[] cm = new float[6];
        for (int i = 0; i < 6; i++) {
            cm[i] = Float.parseFloat(n[i]);
        }
        return cm;
    }

    static SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewGroup right = main.findViewById(R.id.top_bar_right);
        // The settings entry is the last icon in the top bar.
        right.getChildAt(right.getChildCount() - 1).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the size or margin dialog; returns its list. */
    static ListView optionList(Activity settings, int row) {
        settings.findViewById(row).performClick();
        idle();
        // The dialog's content view holds the ListView as its first child.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pdfIconMakesAndOpensTheFolderPdfOnA4ByDefault() throws Exception {
        TestPages.insertPage("Folder", 1000L, 2, "p1.jpg");
        TestPages.insertPage("Folder", 1000L, 1, "p2.jpg");
        DocChildrenActivity folder = openFolder(2);
        Intent view = tapIcon(folder, 0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Folder.pdf", view.getData().getLastPathSegment());
        PdfReader pdf = readPdf(view.getData());
        assertEquals(2, pdf.getNumberOfPages());
        Rectangle a4 = pdf.getPageSize(1);
        // A4 is about 595 by 842 points.
        assertEquals(595f, a4.getWidth(), 1f);
        assertEquals(842f, a4.getHeight(), 1f);
        assertEquals(595f, cm(pdf, 2)[0], 1f); // no margin: the image is as wide as the page
    }

    @Test
    public void sizeAndMarginDialogsPersistAndShapeThePdf() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals("Page size: A4", text(settings, R.id.size));
        assertEquals("Margins: No Margin", text(settings, R.id.marginse));
        ListView sizes = optionList(settings, R.id.pdf_size);
        // Position 1 is checked because @Before set A4 as the page size.
        assertEquals(1, sizes.getCheckedItemPosition());
        assertEquals("A5:148.2mm X 209.9mm", sizes.getItemAtPosition(2));
        // Position 2 is A5, and choosing it closes the dialog.
        sizes.performItemClick(null, 2, 2);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Page size: A5", text(settings, R.id.size));
        optionList(settings, R.id.pdf_marginse).performItemClick(null, 2, 2);
        idle();
        assertEquals("Margins: Narrow", text(settings, R.id.marginse));
        assertEquals("A5", AppPrefs.getInstance().getString("pdfSize", null));
        assertEquals("Narrow", AppPrefs.getInstance().getString("pdfMargin", null));

        // A fresh settings screen reads the stored choices back.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Page size: A5", text(again, R.id.size));
        assertEquals(2, optionList(again, R.id.pdf_size).getCheckedItemPosition());
        assertEquals(2, optionList(again, R.id.pdf_marginse).getCheckedItemPosition());

        TestPages.insertPage("Folder", 1000L, 1, "p1.jpg");
        PdfReader pdf = readPdf(tapIcon(openFolder(1), 0).getData());
        // A5 is about 420 by 595 points.
        assertEquals(420f, pdf.getPageSize(1).getWidth(), 1f);
        assertEquals(595f, pdf.getPageSize(1).getHeight(), 1f);
        float[] box = cm(pdf, 1); // Narrow: 12.7 mm = 36 pt on each side
        // e and f are the image's lower-left corner, and a and d its width and height, so each
        // edge must stay 36 pt inside the page, with 0.1 pt of slack.
        assertTrue(box[4] >= 35.9f && box[4] + box[0] <= 420f - 35.9f);
        assertTrue(box[5] >= 35.9f && box[5] + box[3] <= 595f - 35.9f);
    }

    @Test
    public void pdfPagesAreTurnedAsTheirExifSays() throws Exception {
        String[] orientation = {"6", "3"}; // 90 and 180 degrees clockwise
        for (int i = 0; i < 2; i++) {
            // 2 - i gives e0 the value 2 and e1 the value 1, the same order as p1 and p2 in the
            // other tests, so e0 becomes page 1.
            ExifInterface exif = new ExifInterface(TestPages.insertPage("Folder", 1000L, 2 - i, "e" + i + ".jpg").originPath);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation[i]);
            exif.saveAttributes();
        }
        PdfReader pdf = readPdf(tapIcon(openFolder(2), 0).getData());
        float[] quarter = cm(pdf, 1);
        float[] half = cm(pdf, 2);
        // A 90-degree turn puts the scaling into b and c, while a 180-degree turn makes both a and
        // d negative.
        assertTrue("the image's top at the right", quarter[1] < 0 && quarter[2] > 0);
        assertTrue("upside down", half[0] < 0 && half[3] < 0);
    }

    @Test
    public void unknownStoredSizeAndMarginFallBackToA4AndNoMargin() {
        // Values that are not among the options.
        AppPrefs.getInstance().putString("pdfSize", "A9");
        AppPrefs.getInstance().putString("pdfMargin", "Wide");
        SettingsActivity settings = openSettings();
        assertEquals("Page size: A4", text(settings, R.id.size));
        assertEquals("Margins: No Margin", text(settings, R.id.marginse));
    }

    @Test
    public void shareIconSharesSmallPicturesAndThePdfThroughTheFileProvider() throws Exception {
        TestPages.insertPage("Folder", 1000L, 2, "p1.jpg");
        TestPages.insertPage("Folder", 1000L, 1, "p2.jpg");
        // Rewrites both page files at set sizes and sums their lengths as the baseline that the
        // small copies must come in under.
        long original = TestPages.writeJpeg("p1.jpg", 400, 600).length() + TestPages.writeJpeg("p2.jpg", 420, 600).length();
        DocChildrenActivity folder = openFolder(2);

        Intent pictures = share(folder, R.id.share_low, R.id.share_pic);
        Dialog options = ShadowDialog.getLatestDialog();
        String small = ((TextView) options.findViewById(R.id.share_pic_size)).getText().toString();
        // The size label looks like 12.34KB, with two decimals.
        assertTrue(small, small.matches("\\d+\\.\\d\\dKB"));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, pictures.getAction());
        assertEquals("image/*", pictures.getType());
        ArrayList<Uri> uris = pictures.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        long shared = 0;
        for (Uri uri : uris) {
            assertEquals("com.ixletra.qrcode.pdf.scanner.fileprovider", uri.getAuthority());
            try (InputStream in = folder.getContentResolver().openInputStream(uri)) {
                shared += in.available();
            }
        }
        assertTrue(shared + " < " + original, shared < original);

        Intent pdf = share(folder, R.id.share_high, R.id.share_pdf);
        assertEquals(Intent.ACTION_SEND, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals(2, readPdf(pdf.getParcelableExtra(Intent.EXTRA_STREAM)).getNumberOfPages());
        // A completed share is recorded under is_shared.
        assertTrue(AppPrefs.getInstance().getBoolean("is_shared", false));
    }

    @Test
    public void samePicturesAreCompressedOnceByContent() throws Exception {
        TestPages.insertPage("Folder", 1000L, 2, "same1.jpg");
        TestPages.insertPage("Folder", 1000L, 1, "same2.jpg");
        DocChildrenActivity folder = openFolder(2);
        ArrayList<Uri> uris = share(folder, R.id.share_mid, R.id.share_pic).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two pages with the same content share one URI, because the compressed copy is looked up
        // by content rather than by page.
        assertEquals(uris.get(0), uris.get(1));
        File cached = new File((String) field(PdfImageCache.class, "rootDir"), "medium/" + new File(uris.get(0).getPath()).getName());
        // Back-dates the cached copy, so any rewrite by the second share would show in its
        // modification time.
        assertTrue(cached.setLastModified(1000L));
        ArrayList<Uri> again = share(folder, R.id.share_mid, R.id.share_pic).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(uris, again);
        assertEquals(1000L, cached.lastModified()); // taken from the cache, not written again
        // A different quality produces a different file.
        assertNotEquals(uris.get(0), share(folder, R.id.share_high, R.id.share_pic)
                .<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    @Test
    public void longNamesAreCutTo30CharactersAndFailuresGiveToasts() throws Exception {
        String name = "0123456789012345678901234567890123456789";
        File page = new File(TestPages.insertPage(name, 1000L, 1, "p1.jpg").originPath);
        DocChildrenActivity folder = openFolder(1);
        // Only the first 30 of the 40 characters are kept, giving
        // 012345678901234567890123456789.pdf.
        assertEquals(name.substring(0, 30) + ".pdf", tapIcon(folder, 0).getData().getLastPathSegment());

        // Makes startActivity fail when nothing resolves the intent, so opening the PDF fails and
        // the app shows pdf_error.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no PDF viewer
        assertToastAfterPdfIcon(folder, R.string.pdf_error);
        // Overwriting the page with text makes it undecodable, so building the PDF fails with
        // pdf_create_error.
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("not an image".getBytes());
        }
        assertToastAfterPdfIcon(folder, R.string.pdf_create_error);
    }

    @Test
    public void aJobAddedAsTheWorkerEndsIsStillMade() throws Exception {
        String page = TestPages.writeJpeg("p1.jpg", 60, 80).getPath();
        String[] made = new String[2];
        PdfJob first = new PdfJob(new String[]{page}, "first.pdf", (ok, path) -> made[0] = path);
        PdfManager.addJob(first);
        // The worker's loop ends; its results wait on the main looper, which has not run yet.
        for (int i = 0; i < 200 && first.outputPath == null; i++) {
            // Polls every 25 ms, up to 200 times (5 s), until the first job has an output path.
            Thread.sleep(25);
        }
        // An extra pause so the worker has left its loop before the second job arrives.
        Thread.sleep(300);
        PdfManager.addJob(new PdfJob(new String[]{page}, "second.pdf", (ok, path) -> made[1] = path));
        TestPages.waitFor(() -> made[1] != null);
        // Both callbacks ran, each with its own output file.
        assertTrue(made[0].endsWith("first.pdf") && made[1].endsWith("second.pdf"));
    }

    /**
     * Taps the pdf icon, then waits for the toast with the given text.
     */
    private static void assertToastAfterPdfIcon(Activity folder, int text) throws Exception {
        ((ViewGroup) folder.findViewById(R.id.top_bar_right)).getChildAt(0).performClick();
        idle();
        TestPages.waitFor(() -> folder.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchesAreStoredTheNotificationComesAndGoesAndAboutShowsTheVersion() throws Exception {
        SettingsActivity settings = openSettings();
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // Switching on posts one ongoing notification that opens MainActivity; switching off
        // cancels it again.
        settings.findViewById(R.id.notification_bar_switch).performClick();
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(AppPrefs.getInstance().getBoolean("notification_bar", false));
        settings.findViewById(R.id.notification_bar_switch).performClick();
        assertEquals(0, shadowOf(nm).size());

        settings.findViewById(R.id.smart_crop_switch).performClick();
        // The read uses true as its default, so getting false shows that the tap stored the
        // setting.
        assertFalse(AppPrefs.getInstance().getBoolean("open_smart_crop", true));

        settings.findViewById(R.id.settings_about).performClick();
        idle();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The expected text is built from the package's own versionName.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("Version " + version, text(about, R.id.version));
    }
}
