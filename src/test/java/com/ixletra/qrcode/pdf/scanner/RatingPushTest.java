/*
 * Robolectric tests of the rating prompt and of push-message handling on the main screen. A
 * @Before step nulls the "instance" field of AppPrefs and PushManager by reflection, clears
 * MainActivity.isForeground and stamps install_time as now, so each test starts with new
 * singletons. Push payloads are fed in as string extras of the MainActivity launch intent, given
 * as key/value pairs. Rating tests advance the main looper by 1300 ms to run the folder screen's
 * delayed check, then inspect the latest dialog. They edit stored keys such as install_time,
 * rating_is_show_today, rating_trigger_times and rating_us to reach each case. Push tests check
 * the started VIEW intents, the dialog texts and the firebase_message cache.
 */
package com.ixletra.qrcode.pdf.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.camera.CameraActivity;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.feedback.CustomRatingBar;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.push.PushManager;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;
import com.ixletra.qrcode.pdf.scanner.util.RatingDialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests for the rating dialog, the custom rating bar, and push notifications and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPushTest {

    /**
     * 24 * 60 * 60 is int arithmetic (86,400); multiplying by 1000L makes the product a long of
     * 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Robolectric keeps static fields from test to test: each test starts as a new app process. */
    @Before
    public void newProcess() throws Exception {
        // The private static instance field is set to null so the next getInstance call builds a
        // new object; setAccessible is required because the field is private.
        for (Class<?> type : new Class<?>[]{AppPrefs.class, PushManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MainActivity.isForeground = false;
        // The app counts as installed now unless a test moves install_time back, as the five-star
        // test does by two days.
        AppPrefs.getInstance().putLong("install_time", System.currentTimeMillis());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Extras alternate key, value. An odd count would throw ArrayIndexOutOfBoundsException at
     * extras[i + 1].
     */
    private static MainActivity launch(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets work that onCreate posted, such as handling a push extra, run before the test
        // looks.
        idle();
        return main;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns the controller rather than the activity so tests can pause and resume the folder
     * screen to rerun its checks.
     */
    private static ActivityController<DocChildrenActivity> openFolder() throws Exception {
        TestPages.insertPage("doc rate", 1000L, 1, "rate.jpg");
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.documents_data);
        TestPages.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Only the list is laid out here, which is enough to create the first row's view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_documents_image).performClick();
        return Robolectric.buildActivity(DocChildrenActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Runs the folder screen's delayed rating check; returns the dialog it showed, if any. */
    private static Dialog afterRatingDelay() {
        // Advances the main looper clock by 1300 ms so the delayed rating check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that contains a ratingbar counts, so loading or feedback dialogs
        // are not mistaken for the rating prompt.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ratingbar) != null ? dialog : null;
    }

    private static void rate(Dialog rating, int stars) {
        ViewGroup bar = rating.findViewById(R.id.ratingbar);
        // Stars are 1-based: 3 stars clicks child index 2, then tv_rateus submits.
        bar.getChildAt(stars - 1).performClick();
        rating.findViewById(R.id.tv_rateus).performClick();
        idle();
    }

    @Test
    public void afterPdfPreviewFolderAsksForRatingAndThreeStarsLeadToFeedback() throws Exception {
        ActivityController<DocChildrenActivity> folder = openFolder();
        // No rating is asked before a PDF has been previewed.
        assertNull(afterRatingDelay());
        ((ViewGroup) folder.get().findViewById(R.id.top_bar_right)).getChildAt(0).performClick();
        TestPages.waitFor(() -> AppPrefs.getInstance().getBoolean("is_previewd", false));
        assertEquals("application/pdf", shadowOf(folder.get()).getNextStartedActivity().getType());
        // Pausing and resuming the folder reruns the delayed rating check, which now shows the
        // prompt.
        folder.pause().resume();
        Dialog rating = afterRatingDelay();
        assertNotNull(rating);

        rate(rating, 3);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertFalse(rating.isShowing());
        assertTrue(AppPrefs.getInstance().getBoolean("rating_us", false));
        // Submitting empty feedback only shows a toast and keeps the dialog open.
        feedback.findViewById(R.id.tv_feedback).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.write_down_feedback),
                ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("More filters");
        feedback.findViewById(R.id.tv_feedback).performClick();
        assertFalse(feedback.isShowing());
        // After the feedback is sent, no dialog is left showing 100 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fiveStarsOpenTheStoreListing() throws Exception {
        AppPrefs.getInstance().putLong("install_time", System.currentTimeMillis() - 2 * DAY);
        ActivityController<DocChildrenActivity> folder = openFolder();
        Dialog rating = afterRatingDelay();
        // The read defaults to true, so false means the check wrote it.
        assertFalse(AppPrefs.getInstance().getBoolean("install_app_over_day_frist_open", true));
        rate(rating, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_feedback).performClick();
        Intent store = shadowOf(folder.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
    }

    @Test
    public void savedCaptureAsksForRatingOnceOnTheFolderScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch();
        main.findViewById(R.id.main_camera).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        camera.findViewById(R.id.batch_view).performClick();
        camera.findViewById(R.id.take_picture).performClick();
        TestPages.waitFor(() -> camera.findViewById(R.id.camera_save_doc).getVisibility() == View.VISIBLE
                && "1".equals(((TextView) camera.findViewById(R.id.pic_number_view)).getText().toString()));
        camera.findViewById(R.id.camera_save_doc).performClick();
        Intent saved = shadowOf(camera).getNextStartedActivity();
        // Saving the capture tells the folder screen, through show_rating, to ask for a rating.
        assertTrue(saved.getBooleanExtra("show_rating", false));

        ActivityController<DocChildrenActivity> folder = Robolectric.buildActivity(DocChildrenActivity.class, saved).setup();
        assertNotNull(afterRatingDelay());
        assertTrue(AppPrefs.getInstance().getBoolean("showed_rating_after_capture", false));
        ShadowDialog.getLatestDialog().dismiss();
        // Clears the once-a-day mark, so only showed_rating_after_capture can stop the second
        // prompt.
        AppPrefs.getInstance().putLong("rating_is_show_today", 0L);
        folder.pause().resume();
        assertNull(afterRatingDelay());
    }

    @Test
    public void ratingShowsOncePerDayThreeTimesAtMostAndNeverAfterRating() {
        Activity activity = launch();
        RatingDialogUtil.RatingTrigger trigger = RatingDialogUtil.RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES;
        // The first call clears is_shared, so the trigger works once per share.
        AppPrefs.getInstance().putBoolean("is_shared", true);
        assertNotNull(RatingDialogUtil.showRatingDialogIfNeeded(activity, trigger, null));
        assertFalse(AppPrefs.getInstance().getBoolean("is_shared", true));
        assertNull(RatingDialogUtil.showRatingDialogIfNeeded(activity, trigger, null));
        // Each pass moves the last-shown time back a day. Passes 2 and 3 show the dialog and pass
        // 4 does not, so it shows at most three times.
        for (int shown = 2; shown <= 4; shown++) {
            AppPrefs.getInstance().putLong("rating_is_show_today", System.currentTimeMillis() - DAY);
            assertEquals(shown <= 3, RatingDialogUtil.showRatingDialogIfNeeded(activity, trigger, null) != null);
        }
        AppPrefs.getInstance().putInt("rating_trigger_times", 0);
        // Even with the trigger count reset to 0, rating_us alone blocks the dialog.
        AppPrefs.getInstance().putBoolean("rating_us", true);
        assertNull(RatingDialogUtil.showRatingDialogIfNeeded(activity, trigger, null));
    }

    @Test
    public void starsGrowingToTheMiddleWithoutASizeStayWrapped() {
        // Grow-to-middle is set with no size attribute, so every one of the 5 stars must keep a
        // WRAP_CONTENT width.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.rbGrowToMiddle, "true").build();
        CustomRatingBar bar = new CustomRatingBar(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(5, bar.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.getChildAt(i).getLayoutParams().width);
        }
    }

    @Test
    public void notificationPushOpensItsUrl() {
        // A notification push with a url starts an ACTION_VIEW intent on that url.
        MainActivity main = launch("type", "notification", "url", "https://example.org/news");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.org/news", next.getDataString());
    }

    @Test
    public void pinnedDialogPushShowsOnceAndItsButtonOpensTheUrl() {
        // In mode 1, "##" in the content becomes a line break, and the confirm button opens the
        // url, closes the dialog and clears the cached message.
        MainActivity main = launch("type", "inappsdialog", "mode", "1", "title", "News",
                "content", "line one##line two", "url", "https://example.org/app");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("News", text(dialog, R.id.tv_title));
        assertEquals("line one\nline two", text(dialog, R.id.tv_msg));
        dialog.findViewById(R.id.tv_firm).performClick();
        assertEquals("https://example.org/app", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertEquals("", AppPrefs.getInstance().getString("firebase_message", ""));
    }

    @Test
    public void unpinnedDialogPushStaysUntilModeTwoReleasesIt() throws Exception {
        launch("type", "inappsdialog", "mode", "0", "title", "Update");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In mode 0 the close button does not dismiss the dialog, and the message stays cached
        // under firebase_message.
        dialog.findViewById(R.id.iv_close).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(AppPrefs.getInstance().getString("firebase_message", "").contains("Update"));
        launch("type", "inappsdialog");
        assertTrue(dialog.isShowing());

        // After a simulated new process, a plain launch rebuilds the dialog from the cache as a
        // new instance.
        newProcess();
        launch();
        Dialog cached = ShadowDialog.getLatestDialog();
        assertTrue(cached != dialog && cached.isShowing());
        assertEquals("Update", text(cached, R.id.tv_title));

        // A mode 2 push lets the close button dismiss the cached dialog and empties the cache.
        launch("type", "inappsdialog", "mode", "2");
        cached.findViewById(R.id.iv_close).performClick();
        idle();
        assertFalse(cached.isShowing());
        assertEquals("", AppPrefs.getInstance().getString("firebase_message", ""));
    }

    /**
     * Whether a notification with this versionLimit was acted on, judged by any activity having
     * been started.
     */
    private static boolean shownFor(String versionLimit) {
        MainActivity main = launch("type", "notification", "url", "https://example.org/", "versionLimit", versionLimit);
        return shadowOf(main).getNextStartedActivity() != null;
    }

    @Test
    public void versionLimitsAgainstVersionCodeOne() {
        // less:0 and greater:2 block while less:1 and greater:1 pass; include:2,5 blocks while
        // include:1,3 and include:5 pass; the unparsable less:x and less: still pass.
        assertFalse(shownFor("less:0"));
        assertTrue(shownFor("less:1"));
        assertFalse(shownFor("greater:2"));
        assertTrue(shownFor("greater:1"));
        assertFalse(shownFor("include:2,5"));
        assertTrue(shownFor("include:1,3"));
        assertTrue(shownFor("include:5"));
        assertTrue(shownFor("less:x"));
        assertTrue(shownFor("less:"));
    }
}
