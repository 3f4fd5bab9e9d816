/*
 * Tests text recognition end to end under Robolectric. Each test draws pages as JPEGs, shoots them
 * in the camera's OCR mode or opens them in the document preview, and reads the outcome back from
 * the app's result dialog or its toast. An OcrServer started once for the class serves most tests,
 * and its URL reaches the app through the ocr.url system property. fakeServer replaces that
 * property with its own loopback server when a test must see the posted form or control when the
 * answer comes. Both system properties are cleared after the class.
 */
package com.ixletra.qrcode.pdf.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.OCR.TencentOcrResult;
import com.ixletra.qrcode.pdf.scanner.OCR.TencentOcrUtil;
import com.ixletra.qrcode.pdf.scanner.OCR.VideoActivity;
import com.ixletra.qrcode.pdf.scanner.camera.CameraActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;
import com.ixletra.qrcode.pdf.scanner.ui.PreviewActivity;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.view.AppDialog;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ocr.OcrServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    private static OcrServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks the system for any free port; getUrl later reports the one that was chosen.
        server = new OcrServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so that test classes running later in the same JVM neither reach the stopped
        // server nor shoot this class's last page.
        System.clearProperty("ocr.url");
        System.clearProperty("cameraview.picture");
    }

    /** A white page with lines of large black text (drawn by Android's canvas), as a JPEG. */
    private static File textPage(String name, int width, String... lines) throws Exception {
        // The height is fixed at 700 while the width varies, so a server handler can tell pages
        // apart by their decoded width (1000 versus 900 in anOlderAnswerArrivingLastIsDropped).
        Bitmap bitmap = Bitmap.createBitmap(width, 700, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(80);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at 250, 450 and 650, so only three lines fit on the 700-pixel page; a
            // fourth line at 850 would land off the page. With no lines, the page stays plain
            // white.
            canvas.drawText(lines[i], 60, 250 + 200 * i, paint);
        }
        // The file goes into FileUtils.getCameraDir(). Calling again with the same name truncates
        // and overwrites the earlier file.
        File file = new File(FileUtils.getCameraDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the intent the previous activity started, checks its target class and builds the new
     * activity from that exact intent, so its extras arrive. If nothing was started, next is null
     * and the call throws.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** From the main screen, the camera (granted) switched to the OCR tab, shooting the given page. */
    private static CameraActivity ocrCamera(File page) {
        // Set before the camera screen is built, so the property is already in place when the
        // camera starts up.
        System.setProperty("cameraview.picture", page.getPath());
        // Granted up front so the camera screen does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_camera).performClick();
        CameraActivity camera = follow(main, CameraActivity.class);
        // Lets the camera screen finish its posted start-up work before the OCR tab is tapped.
        idle();
        camera.findViewById(R.id.ocr_view).performClick();
        return camera;
    }

    /** Main screen -> the folder -> its first page in the preview. */
    private static PreviewActivity preview(File... pages) throws Exception {
        // Inserts one Doc row per page, all under the same folder name, with the fourth argument
        // counting down from pages.length to 1. For example, two pages get 2 and then 1. The tests
        // below treat pages[0] as the preview's item 0 and pages[1] as item 1.
        for (int i = 0; i < pages.length; i++) {
            MainApplication.getInstance().getDaoSession().getDocDao()
                    .insert(new Doc(null, "doc ocr", 1000L, pages.length - i, pages[i].getPath(), null, 1));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickFirst(main.findViewById(R.id.documents_data));
        DocChildrenActivity folder = follow(main, DocChildrenActivity.class);
        clickFirst(folder.findViewById(R.id.documents_data));
        return follow(folder, PreviewActivity.class);
    }

    /**
     * Waits for the adapter to have rows, then measures and lays out the list.
     * findViewHolderForAdapterPosition(0) only finds a holder for a row that has been laid out.
     */
    private static void clickFirst(RecyclerView list) throws Exception {
        TestPages.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_documents_image).performClick();
    }

    /**
     * Waits until the newest dialog is an AppDialog and returns its body text; any other kind of
     * dialog showing in the meantime is not accepted.
     */
    private static String waitForDialogText() throws Exception {
        TestPages.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_normal_text)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void cameraOcrModeShowsTheTwoLinesOfThePage() throws Exception {
        // Each test sets ocr.url itself, because the tests that use fakeServer overwrite it.
        System.setProperty("ocr.url", server.getUrl());
        CameraActivity camera = ocrCamera(textPage("page.jpg", 1000, "HELLO WORLD", "SCAN THIS PAGE"));
        camera.findViewById(R.id.take_picture).performClick();
        // The recognised lines come back joined by a newline, in the order they appear on the
        // page.
        assertEquals("HELLO WORLD\nSCAN THIS PAGE", waitForDialogText());
    }

    @Test
    public void previewOcrButtonShowsTheTwoLinesOfThePage() throws Exception {
        System.setProperty("ocr.url", server.getUrl());
        PreviewActivity preview = preview(textPage("p1.jpg", 1000, "FIRST LINE", "SECOND LINE"));
        preview.findViewById(R.id.ocr_pre).performClick();
        assertEquals("FIRST LINE\nSECOND LINE", waitForDialogText());
    }

    @Test
    public void withoutNetworkCameraAndPreviewShowTheNetworkToast() throws Exception {
        System.setProperty("ocr.url", server.getUrl());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        CameraActivity camera = ocrCamera(textPage("page.jpg", 1000, "HELLO"));
        camera.findViewById(R.id.take_picture).performClick();
        // The camera's toast needs waitFor, while the preview's toast is checked right after its
        // click below, so the preview shows it synchronously.
        TestPages.waitFor(() -> string(R.string.network_off).equals(ShadowToast.getTextOfLatestToast()));
        // Reset so the preview's identical toast cannot be confused with the one the camera
        // already showed.
        ShadowToast.reset();
        PreviewActivity preview = preview(textPage("p1.jpg", 1000, "HELLO"));
        preview.findViewById(R.id.ocr_pre).performClick();
        assertEquals(string(R.string.network_off), ShadowToast.getTextOfLatestToast());
        // Gives any background work time to finish, then drains the main looper, to show that no
        // result dialog follows the toast.
        Thread.sleep(300);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void blankOrMissingPageShowsNoResultToast() throws Exception {
        System.setProperty("ocr.url", server.getUrl());
        // A page with no lines. The first page stays blank and yields no text; this second one is
        // deleted before it is tried.
        File gone = textPage("gone.jpg", 1000);
        PreviewActivity preview = preview(textPage("blank.jpg", 1000), gone);
        preview.findViewById(R.id.ocr_pre).performClick();
        TestPages.waitFor(() -> string(R.string.ocr_no_result).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
        ShadowToast.reset();
        // Deleted only after the preview has opened, so the pager still holds the page at item 1
        // and the next click reads a file that is gone.
        assertTrue(gone.delete());
        ((ViewPager) preview.findViewById(R.id.pre_viewpager)).setCurrentItem(1);
        preview.findViewById(R.id.ocr_pre).performClick();
        TestPages.waitFor(() -> string(R.string.ocr_no_result).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreachableServerGivesTheNoResultToastAtOnce() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port that has no listener, so
        // connecting to it is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("ocr.url", "http://127.0.0.1:" + closedPort + "/ocr");
        PreviewActivity preview = preview(textPage("p1.jpg", 1000, "HELLO"));
        preview.findViewById(R.id.ocr_pre).performClick();
        // The refused connection produces the no-result toast without waiting for the timeout path
        // that the next test covers.
        TestPages.waitFor(() -> string(R.string.ocr_no_result).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void silentServerTimesOutAfter15SecondsUnlessTheScreenIsClosed() throws Exception {
        CountDownLatch end = new CountDownLatch(1);
        // The handler blocks on end for up to 30 s, longer than the 15 s limit, so the app gets no
        // answer in time; the finally block releases it.
        HttpServer fake = fakeServer(form -> {
            end.await(30, TimeUnit.SECONDS);
            return answer("");
        });
        // The handlers swap the computation scheduler for a test clock that moves only when
        // advanced, and the io scheduler for trampoline; RxJavaPlugins.reset in finally restores
        // both for later tests.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            CameraActivity camera = ocrCamera(textPage("page.jpg", 1000, "HELLO"));
            camera.findViewById(R.id.take_picture).performClick();
            // Gives the request time to reach the fake server before the clock is advanced.
            Thread.sleep(500);
            idle();
            // At 14 s the request is one second short of the limit, so no toast has appeared yet;
            // the next second reaches 15 s and the timeout toast shows.
            clock.advanceTimeBy(14, TimeUnit.SECONDS);
            idle();
            assertNull(ShadowToast.getTextOfLatestToast());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
            assertEquals(string(R.string.ocr_time_out), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());

            ShadowToast.reset();
            // A second camera screen built from the same intent shoots and is destroyed before the
            // clock moves. Advancing a full 15 s afterwards must show no toast, so a pending
            // timeout ends with its screen.
            ActivityController<CameraActivity> again = Robolectric.buildActivity(CameraActivity.class, camera.getIntent()).setup();
            idle();
            again.get().findViewById(R.id.ocr_view).performClick();
            again.get().findViewById(R.id.take_picture).performClick();
            Thread.sleep(500);
            idle();
            again.pause().stop().destroy();
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            idle();
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            RxJavaPlugins.reset();
            // Releases the blocked handler before stopping the server, so its thread can finish.
            end.countDown();
            fake.stop(0);
        }
    }

    @Test
    public void googleProviderSpendsStoredUsesAndAnUnwatchedVideoAddsNone() throws Exception {
        System.setProperty("ocr.url", server.getUrl());
        CameraActivity camera = ocrCamera(textPage("page.jpg", 1000, "HELLO WORLD"));
        AppPrefs.getInstance().putInt("ocr_times", 0);
        camera.findViewById(R.id.tv_ocr_google).performClick();
        camera.findViewById(R.id.take_picture).performClick();
        TestPages.waitFor(() -> string(R.string.not_enough_ocr_usage).equals(ShadowToast.getTextOfLatestToast()));

        // With 2 stored uses, one recognition succeeds and leaves 1, which is both stored and
        // shown in tv_ocr_times.
        AppPrefs.getInstance().putInt("ocr_times", 2);
        camera.findViewById(R.id.tv_ocr_google).performClick();
        camera.findViewById(R.id.take_picture).performClick();
        assertEquals("HELLO WORLD", waitForDialogText());
        assertEquals(1, AppPrefs.getInstance().getInt("ocr_times", -1));
        assertEquals("1", ((TextView) camera.findViewById(R.id.tv_ocr_times)).getText().toString());

        // Under the test, the video screen finishes at once with RESULT_CANCELED. Passing that
        // result back to the camera must leave the count at 1.
        camera.findViewById(R.id.tv_ocr_ad).performClick();
        Intent video = shadowOf(camera).getNextStartedActivity();
        Activity ad = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ad).getResultCode());
        shadowOf(camera).receiveResult(video, shadowOf(ad).getResultCode(), null);
        assertEquals(1, AppPrefs.getInstance().getInt("ocr_times", -1));
    }

    /**
     * The reply logic for fakeServer. It receives the decoded form fields and returns the response
     * body. It may block, and anything it throws is rethrown as an IOException from the exchange.
     */
    interface Answer {
        String to(Map<String, String> form) throws Exception;
    }

    /** A loopback server of the test's own, answering each form with what the handler returns. */
    private static HttpServer fakeServer(Answer handler) throws Exception {
        // Port 0 again; the real port is read back when ocr.url is set below.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            Map<String, String> form = new TreeMap<>();
            // Parses the body as a URL-encoded form: pairs are split on & and then on the first =,
            // and values are decoded. The TreeMap keeps the keys sorted, which the signature check
            // relies on.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] body;
            try {
                body = handler.to(form).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A thread pool lets a blocked handler run alongside a second request;
        // anOlderAnswerArrivingLastIsDropped needs both requests in flight at once.
        fake.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        fake.start();
        // Overwrites ocr.url for the rest of the test; the root context also matches the /ocr
        // path.
        System.setProperty("ocr.url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/ocr");
        return fake;
    }

    private static String answer(String items) {
        // Single quotes become double quotes so tests can write JSON inline. For example,
        // answer("") gives ret 0 and an empty item_list.
        return ("{'ret':0,'msg':'ok','data':{'item_list':[" + items + "]}}").replace('\'', '"');
    }

    @Test
    public void formIsSignedAndServerJsonIsParsed() throws Exception {
        // One-element arrays, so the lambdas can store their results in them.
        Map<String, String>[] posted = new Map[1];
        HttpServer fake = fakeServer(form -> {
            posted[0] = form;
            return answer("{'itemstring':'ONE','itemcoord':[{'x':1,'y':2,'width':3,'height':4}]},"
                    + "{'itemstring':'TWO','itemcoord':[]},{'itemstring':'BAD'}");
        });
        try {
            File page = textPage("page.jpg", 1000, "HELLO");
            List<TencentOcrResult>[] got = new List[1];
            TencentOcrUtil.recognize(page.getPath(), (path, result) -> got[0] = result);
            TestPages.waitFor(() -> got[0] != null);

            // Tencent's rule: sorted non-empty fields, URL-encoded, then app_key; upper-case MD5.
            StringBuilder plain = new StringBuilder();
            // posted[0] is a TreeMap, so its entries come out in the key order the signing rule
            // needs.
            for (Map.Entry<String, String> e : posted[0].entrySet()) {
                if (!e.getKey().equals("sign")) {
                    plain.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
                }
            }
            plain.append("app_key=YOUR_APP_KEY");
            byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
            // %032X pads with leading zeros, so a digest that starts with a zero byte still gives
            // 32 upper-case hex digits.
            assertEquals(String.format("%032X", new BigInteger(1, md5)), posted[0].get("sign"));
            assertTrue(posted[0].get("nonce_str").matches("[A-Za-z0-9]{8}"));
            // time_stamp is in seconds and must lie within a minute of the current time.
            assertTrue(Math.abs(Long.parseLong(posted[0].get("time_stamp")) - System.currentTimeMillis() / 1000) < 60);
            byte[] jpeg = Base64.getDecoder().decode(posted[0].get("image"));
            // Decoding the image field yields the page at its drawn width of 1000 pixels, so the
            // picture is not scaled down before it is sent.
            assertEquals(1000, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

            // The item without itemcoord ends the list; the one with an empty itemcoord has no box.
            assertEquals(2, got[0].size());
            TencentOcrResult one = got[0].get(0);
            assertEquals("ONE 1 2 3 4", one.text + " " + one.x + " " + one.y + " " + one.width + " " + one.height);
            // An empty itemcoord leaves width and height at 0.
            assertEquals("TWO 0 0", got[0].get(1).text + " " + got[0].get(1).width + " " + got[0].get(1).height);
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void anOlderAnswerArrivingLastIsDropped() throws Exception {
        CountDownLatch olderPosted = new CountDownLatch(1);
        CountDownLatch newerAnswered = new CountDownLatch(1);
        CountDownLatch olderAnswered = new CountDownLatch(1);
        // The handler tells the requests apart by image width: 1000 is the first page and 900 the
        // second. The first request is held until the second has been answered, so the older
        // answer arrives last.
        HttpServer fake = fakeServer(form -> {
            byte[] jpeg = Base64.getDecoder().decode(form.get("image"));
            boolean older = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() == 1000;
            if (older) {
                olderPosted.countDown();
                newerAnswered.await(5, TimeUnit.SECONDS);
            }
            String text = older ? "PAGE ONE" : "PAGE TWO";
            (older ? olderAnswered : newerAnswered).countDown();
            return answer("{'itemstring':'" + text + "','itemcoord':[]}");
        });
        try {
            PreviewActivity preview = preview(textPage("p1.jpg", 1000, "ONE"), textPage("p2.jpg", 900, "TWO"));
            preview.findViewById(R.id.ocr_pre).performClick();
            // Switches pages only once the first request is certainly in flight.
            assertTrue(olderPosted.await(5, TimeUnit.SECONDS));
            ((ViewPager) preview.findViewById(R.id.pre_viewpager)).setCurrentItem(1);
            preview.findViewById(R.id.ocr_pre).performClick();
            assertEquals("PAGE TWO", waitForDialogText());
            assertTrue(olderAnswered.await(5, TimeUnit.SECONDS));
            // Gives the late first answer time to reach the main looper; it must add neither a
            // second dialog nor a toast.
            Thread.sleep(300);
            idle();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            fake.stop(0);
        }
    }
}
