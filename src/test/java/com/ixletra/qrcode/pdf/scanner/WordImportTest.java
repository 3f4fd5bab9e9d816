package com.ixletra.qrcode.pdf.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.word.WordPreviewActivity;

import org.apache.poi.ddf.EscherBitmapBlip;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordImportTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void mainWordButtonImportsDocxIntoNewFolder() throws Exception {
        File file = save("report.docx", docx("Hello docx import", redPng()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.string.toast_import_doc_success, importFile(main, file));

        List<Doc> pages = pages();
        assertEquals(1, pages.size());
        assertTrue(pages.get(0).folderName.startsWith("doc "));
        assertPageShows(pages.get(0), "report.html", "Hello docx import");
    }

    @Test
    public void folderWordButtonImportsDocWithPictureIntoThatFolder() throws Exception {
        Doc folder = TestPages.insertPage("doc mine", 1000L, 1, "mine.jpg");
        File file = save("letter.doc", doc("Hello doc import", redPng()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocChildrenActivity.class).putExtra("doc", folder);
        DocChildrenActivity screen = Robolectric.buildActivity(DocChildrenActivity.class, intent).setup().get();
        assertEquals(R.string.toast_import_doc_success, importFile(screen, file));

        List<Doc> pages = pages();
        assertEquals(2, pages.size());
        Doc page = pages.get(1);
        assertEquals("doc mine", page.folderName);
        assertEquals(1000L, page.createTime);
        assertPageShows(page, "letter.html", "Hello doc import");
    }

    @Test
    public void wrongTypeAndBrokenFilesFail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.string.toast_import_doc_failed, importFile(main, save("notes.txt", "Hello".getBytes())));
        assertEquals(R.string.toast_import_doc_failed, importFile(main, save("broken.docx", "not a zip".getBytes())));
        assertEquals(R.string.toast_import_doc_failed, importFile(main, save("broken.doc", "not a doc".getBytes())));
        // A .docx without a styles part opens, then its conversion throws: no HTML is left behind.
        XWPFDocument plain = new XWPFDocument();
        plain.createParagraph().createRun().setText("No styles");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        plain.write(out);
        assertEquals(R.string.toast_import_doc_failed, importFile(main, save("plain.docx", out.toByteArray())));
        assertFalse(new File(FileUtils.getCameraDir(), "plain.html").exists());
        assertTrue(pages().isEmpty());
    }

    @Test
    public void previewShowsTheHtmlFile() throws Exception {
        String url = Uri.fromFile(save("page.html", "<p>Hi</p>".getBytes())).toString();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), WordPreviewActivity.class);
        RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
        Intent intent = new Intent().setComponent(name).putExtra("html_path", url);
        Activity preview = Robolectric.buildActivity(WordPreviewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) preview.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Clicks the screen's Word button, answers the file chooser with file and returns the toast shown. */
    private static int importFile(Activity screen, File file) throws Exception {
        ShadowToast.reset();
        screen.findViewById(R.id.main_word).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        for (int i = 0; i < 1200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        if (toast.equals(screen.getString(R.string.toast_import_doc_success))) {
            return R.string.toast_import_doc_success;
        }
        assertEquals(screen.getString(R.string.toast_import_doc_failed), toast);
        return R.string.toast_import_doc_failed;
    }

    private static List<Doc> pages() {
        return MainApplication.getInstance().getDaoSession().getDocDao().loadAll();
    }

    /** The HTML made on the way (named after the file) holds the text; the page shows text and the red picture. */
    private static void assertPageShows(Doc page, String html, String text) throws Exception {
        assertTrue(new String(Files.readAllBytes(new File(FileUtils.getCameraDir(), html).toPath()), "UTF-8").contains(text));
        Bitmap image = BitmapFactory.decodeFile(page.originPath);
        int dark = 0;
        int red = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getPixel(x, y);
                if (Color.red(c) < 90 && Color.green(c) < 90 && Color.blue(c) < 90) {
                    dark++;
                } else if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) {
                    red++;
                }
            }
        }
        assertTrue("text pixels: " + dark, dark > 50);
        assertTrue("picture pixels: " + red, red > 3000);
    }

    private static File save(String name, byte[] bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] redPng() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A .docx of one paragraph (large text) and the picture, 1 inch square. */
    private static byte[] docx(String text, byte[] png) throws Exception {
        XWPFDocument doc = new XWPFDocument();
        doc.createStyles();
        doc.getDocument().getBody().addNewSectPr();
        XWPFRun run = doc.createParagraph().createRun();
        run.setText(text);
        run.setFontSize(28);
        run.addPicture(new ByteArrayInputStream(png), XWPFDocument.PICTURE_TYPE_PNG, "red.png",
                Units.toEMU(72), Units.toEMU(72));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.write(out);
        return out.toByteArray();
    }

    /**
     * A Word 97 .doc written byte by byte (POI cannot make one from nothing): the text as one
     * paragraph, then a paragraph holding the PNG (1 inch square). WordDocument holds the FIB, the
     * text at 1024 and the character and paragraph property pages 3 and 4; 1Table the empty
     * stylesheet, piece table, bin tables and section; Data the picture.
     */
    private static byte[] doc(String text, byte[] png) throws IOException {
        String chars = text + "\r\u0001\r";
        int n = chars.length();
        int fc = 1024;
        int picFc = fc + 2 * (n - 2);
        ByteBuffer main = ByteBuffer.allocate(2560).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer table = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // FIB: Word 97, table stream 1Table; 14 shorts; 22 ints with ccpText; 93 fc/lcb pairs
        main.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(10, (short) 0x1200);
        main.putShort(32, (short) 14).putShort(62, (short) 22).putInt(64, 2560).putInt(76, n).putShort(152, (short) 93);
        for (int i = 0; i < n; i++) {
            main.putChar(fc + 2 * i, chars.charAt(i));
        }
        // Character runs: text, the picture character (special, its PICF at 0 in Data), the end
        int[] runs = {fc, picFc, picFc + 2, fc + 2 * n};
        for (int i = 0; i < runs.length; i++) {
            main.putInt(1536 + 4 * i, runs[i]);
        }
        main.put(1536 + 17, (byte) 240).put(1536 + 511, (byte) 3);
        main.put(1536 + 480, new byte[] {9, 0x55, 0x08, 1, 0x03, 0x6A, 0, 0, 0, 0});
        // Paragraph runs: one, style 0
        main.putInt(2048, fc).putInt(2052, fc + 2 * n).put(2056, (byte) 248).put(2048 + 497, (byte) 1).put(2048 + 511, (byte) 1);
        table.putShort(0, (short) 18);
        table.put(20, (byte) 2).putInt(21, 16).putInt(29, n).putInt(35, fc);
        table.putInt(48, fc).putInt(52, fc + 2 * n).putInt(56, 3);
        table.putInt(60, fc).putInt(64, fc + 2 * n).putInt(68, 4);
        table.putInt(76, n).putInt(82, -1);
        // stylesheet, clx, chpx and papx bin tables, section, fonts, document properties
        int[][] fcLcb = {{1, 0, 20}, {33, 20, 21}, {12, 48, 12}, {13, 60, 12}, {6, 72, 20}, {15, 96, 4}, {31, 100, 500}};
        for (int[] e : fcLcb) {
            main.putInt(154 + 8 * e[0], e[1]).putInt(158 + 8 * e[0], e[2]);
        }
        EscherContainerRecord shape = new EscherContainerRecord();
        shape.setRecordId(EscherContainerRecord.SP_CONTAINER);
        shape.setOptions((short) 0x000F);
        EscherBitmapBlip blip = new EscherBitmapBlip();
        blip.setRecordId(EscherBitmapBlip.RECORD_ID_PNG);
        blip.setOptions((short) 0x6E00);
        blip.setUID(new byte[16]);
        blip.setMarker((byte) 0xFF);
        blip.setPictureData(png);
        byte[] shapeBytes = shape.serialize();
        byte[] blipBytes = blip.serialize();
        // PICF: size, header 68, MM_SHAPE, 1440 x 1440 twips at 100 %; then the shape and the blip
        ByteBuffer data = ByteBuffer.allocate(68 + shapeBytes.length + blipBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        data.putInt(data.capacity()).putShort((short) 68).putShort((short) 0x64);
        data.putShort(28, (short) 1440).putShort(30, (short) 1440).putShort(32, (short) 1000).putShort(34, (short) 1000);
        data.position(68);
        data.put(shapeBytes).put(blipBytes);
        POIFSFileSystem fs = new POIFSFileSystem();
        fs.createDocument(new ByteArrayInputStream(main.array()), "WordDocument");
        fs.createDocument(new ByteArrayInputStream(table.array()), "1Table");
        fs.createDocument(new ByteArrayInputStream(data.array()), "Data");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fs.writeFilesystem(out);
        return out.toByteArray();
    }
}
