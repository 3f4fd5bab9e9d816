/*
 * Robolectric tests for the main screen's document list and a folder's page screen. They cover
 * opening a folder, renaming it, selecting and deleting entries, drag reordering, and how rows are
 * grouped and counted. Rows are inserted with TestPages.insertPage, and the screens are driven by
 * clicks, dialog buttons and synthetic touch events. Each check compares what the screen shows
 * with what DocDao holds. Before the stored order is read, detachAll is called so the read
 * reflects the database rather than entities cached in the session. Clicks are followed by idling
 * the main looper, so that work posted by the app has run before anything is asserted.
 */
package com.ixletra.qrcode.pdf.scanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.db.DocDao;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.docs.DocsFragment;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Every test reads and writes through this one DAO from the application's session.
     */
    private static DocDao dao() {
        return MainApplication.getInstance().getDaoSession().getDocDao();
    }

    /** Starts the main screen and waits until its list shows count entries. */
    private static MainActivity startMain(int count) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForList(main, count);
        return main;
    }

    /** Taps the main list's entry at position and builds the folder screen it starts. */
    private static DocChildrenActivity openFolder(MainActivity main, int position, int pages) throws Exception {
        // Tapping an entry's image opens the entry. The intent it starts is checked and then used
        // to build the folder screen, because Robolectric does not start activities by itself.
        item(main, position).findViewById(R.id.item_documents_image).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DocChildrenActivity.class.getName(), next.getComponent().getClassName());
        DocChildrenActivity folder = Robolectric.buildActivity(DocChildrenActivity.class, next).setup().get();
        waitForList(folder, pages);
        return folder;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.documents_data);
    }

    /** Waits until the grid is laid out with count docs (the adapter adds one spacer). */
    private static void waitForList(Activity activity, int count) throws Exception {
        RecyclerView list = list(activity);
        // The adapter holds count plus one items, the extra one being a spacer. Waiting until no
        // layout is pending ensures the view holders exist before item() asks for them.
        TestPages.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count + 1
                && !list.isLayoutRequested());
    }

    private static View item(Activity activity, int position) {
        // Returns null's itemView, and so throws, if the position has not been laid out. That is
        // why callers use waitForList first.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        // Idles the main looper, so handlers and UI updates posted by the click have run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The right icons of the top bar, in order. */
    private static View rightIcon(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.top_bar_right)).getChildAt(index);
    }

    /** Taps delete in the bottom bar and confirms the prompt. */
    private static void deleteSelected(Activity activity) {
        click(activity.findViewById(R.id.docs_bottombar_delete));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt must show the delete text before it is confirmed, so the test cannot press a
        // different dialog by mistake.
        assertEquals(activity.getString(R.string.doc_delete_prompt_text), text(prompt.getWindow().getDecorView(), R.id.dialog_normal_text));
        click(prompt.findViewById(R.id.dialog_normal_positive));
    }

    /** The file names of docs; with null, those of all rows as stored, highest position first. */
    private static List<String> files(List<Doc> docs) {
        if (docs == null) {
            // detachAll empties greenDAO's identity cache. Without it, the query could return
            // in-memory entities that the screens changed but that were never stored.
            dao().detachAll();
            // Rows are inserted with descending positions, so sorting by position from high to low
            // gives insertion order. For example, positions 3, 2 and 1 list p1, p2, p3.
            docs = dao().queryBuilder().orderDesc(DocDao.Properties.positionProperty).list();
        }
        List<String> names = new ArrayList<>();
        for (Doc d : docs) {
            names.add(new File(d.getOriginPath()).getName());
        }
        return names;
    }

    private static List<Doc> shownPages(DocChildrenActivity folder) {
        return ((DocsFragment) folder.getSupportFragmentManager().findFragmentById(R.id.doc_children_content)).getChildDocs();
    }

    private static Dialog openRename(DocChildrenActivity folder) {
        // Tapping the title in the top bar opens the rename dialog.
        click(folder.getTopBar().getTitleView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Types name into the rename dialog, saves, and returns the latest toast (null if none). */
    private static String saveName(Dialog dialog, String name) {
        // Resetting first means a null return shows that this save raised no toast at all.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.dialog_normal_edit)).setText(name);
        click(dialog.findViewById(R.id.dialog_normal_positive));
        return ShadowToast.getTextOfLatestToast();
    }

    // Jobs ------------------------------------------------------------------------------------

    @Test
    public void tapOnDocumentOpensItsFolderScreen() throws Exception {
        TestPages.insertPage("receipts", 1000L, 2, "r1.jpg");
        // Position 2 comes before position 1, so r1 is listed first.
        TestPages.insertPage("receipts", 1000L, 1, "r2.jpg");

        DocChildrenActivity folder = openFolder(startMain(1), 0, 2);

        assertEquals("receipts", folder.getTopBar().getTitleView().getText().toString());
        assertEquals(List.of("r1.jpg", "r2.jpg"), files(shownPages(folder)));
        // The page badge is the one-based index padded to two digits, so the second page shows
        // "02".
        assertEquals("02", text(item(folder, 1), R.id.item_documents_count_child));
    }

    @Test
    public void renameRefusesEmptyAndInvalidThenRenamesAllPages() throws Exception {
        TestPages.insertPage("old", 1000L, 2, "o1.jpg");
        TestPages.insertPage("old", 1000L, 1, "o2.jpg");
        DocChildrenActivity folder = openFolder(startMain(1), 0, 2);
        Dialog dialog = openRename(folder);
        assertEquals("old", ((EditText) dialog.findViewById(R.id.dialog_normal_edit)).getText().toString());

        assertEquals(folder.getString(R.string.doc_name_empty), saveName(dialog, ""));
        assertTrue(dialog.isShowing());
        // A name containing "/" is refused with a different message from the one for an empty
        // name. In both cases the dialog stays open.
        assertEquals(folder.getString(R.string.not_available_filename), saveName(dialog, "a/b"));
        assertTrue(dialog.isShowing());
        assertNull(saveName(dialog, "Tax 2024"));

        assertFalse(dialog.isShowing());
        assertEquals("Tax 2024", folder.getTopBar().getTitleView().getText().toString());
        // Reads the rows again from the database, so the loop checks that every page of the folder
        // got the new name.
        dao().detachAll();
        for (Doc d : dao().loadAll()) {
            assertEquals("Tax 2024", d.getFolderName());
        }
    }

    @Test
    public void mainScreenDeletesWholeFolderOfSelectedEntry() throws Exception {
        TestPages.insertPage("keep", 2000L, 1, "k1.jpg");
        TestPages.insertPage("gone", 1000L, 2, "g1.jpg");
        TestPages.insertPage("gone", 1000L, 1, "g2.jpg");
        MainActivity main = startMain(2);

        // On the main screen, the first right icon enters selection mode.
        click(rightIcon(main, 0));
        // Entries are listed newest createTime first, so position 1 is the "gone" folder with
        // createTime 1000.
        click(item(main, 1).findViewById(R.id.item_documents_image));
        assertEquals("1", text(main, R.id.docs_bottombar_count));
        deleteSelected(main);

        waitForList(main, 1);
        // Deleting the entry removed both of that folder's rows. Only the other folder's page is
        // left.
        assertEquals(List.of("k1.jpg"), files(null));
        assertEquals(View.GONE, main.findViewById(R.id.docs_bottombar).getVisibility());
    }

    @Test
    public void folderScreenDeletesOnlyChosenPages() throws Exception {
        TestPages.insertPage("doc", 1000L, 3, "p1.jpg");
        TestPages.insertPage("doc", 1000L, 2, "p2.jpg");
        TestPages.insertPage("doc", 1000L, 1, "p3.jpg");
        DocChildrenActivity folder = openFolder(startMain(1), 0, 3);

        // On the folder screen, the selection icon is the third right icon.
        click(rightIcon(folder, 2));
        click(item(folder, 1).findViewById(R.id.item_documents_image));
        deleteSelected(folder);

        waitForList(folder, 2);
        // Only the middle page was deleted. The pages before and after it keep their order.
        assertEquals(List.of("p1.jpg", "p3.jpg"), files(null));
        assertEquals("doc", folder.getTopBar().getTitleView().getText().toString());
    }

    @Test
    public void selectAllTogglesAndBackLeavesSelectionFirst() throws Exception {
        TestPages.insertPage("a", 1000L, 1, "a1.jpg");
        TestPages.insertPage("b", 2000L, 1, "b1.jpg");
        MainActivity main = startMain(2);
        // The first click enters selection mode. The next two clicks select all and then clear the
        // selection.
        click(rightIcon(main, 0));

        click(rightIcon(main, 0));
        assertEquals("2", text(main, R.id.docs_bottombar_count));
        assertTrue(item(main, 0).findViewById(R.id.item_documents_checkbox).isSelected());
        click(rightIcon(main, 0));
        assertEquals("0", text(main, R.id.docs_bottombar_count));

        // The first back press leaves selection mode instead of the screen, so the activity stays
        // open and the camera button comes back. Only the second press finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.docs_bottombar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_camera).getVisibility());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dragReordersPagesAndOrderSurvivesReload() throws Exception {
        TestPages.insertPage("doc", 1000L, 3, "p1.jpg");
        TestPages.insertPage("doc", 1000L, 2, "p2.jpg");
        TestPages.insertPage("doc", 1000L, 1, "p3.jpg");
        DocChildrenActivity folder = openFolder(startMain(1), 0, 3);

        // Dragging the first page onto the third moves p1 to the end.
        drag(list(folder), item(folder, 0), item(folder, 2));

        // The drag ends in selection mode with a vibration, and the badges are renumbered.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.docs_bottombar).getVisibility());
        assertNotNull(shadowOf(folder.getSystemService(Vibrator.class)).getPattern());
        assertEquals("01", text(item(folder, 0), R.id.item_documents_count_child));
        assertEquals("03", text(item(folder, 2), R.id.item_documents_count_child));
        // The new order reaches the database asynchronously, so the test waits for it rather than
        // reading it straight away.
        TestPages.waitFor(() -> files(null).equals(List.of("p2.jpg", "p3.jpg", "p1.jpg")));

        // A fresh start: the main entry's cover is now p2 and the folder lists the new order.
        DocChildrenActivity again = openFolder(startMain(1), 0, 3);
        // The main entry opens its folder with the first page as the doc, so after the reorder
        // that page is p2.
        assertEquals("p2.jpg", new File(((Doc) again.getIntent().getParcelableExtra("doc")).getOriginPath()).getName());
        assertEquals(List.of("p2.jpg", "p3.jpg", "p1.jpg"), files(shownPages(again)));
    }

    @Test
    public void dragDownAcrossARowKeepsScreenListAndStoreInOneOrder() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        for (int i = 0; i < colors.length; i++) {
            // Positions 6 down to 1 put p1 first. Each page's file is overwritten with a solid
            // colour, so its thumbnail shows which page a cell holds.
            Doc page = TestPages.insertPage("doc", 1000L, colors.length - i, "p" + (i + 1) + ".jpg");
            Bitmap fill = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            fill.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(page.getOriginPath())) {
                fill.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        DocChildrenActivity folder = openFolder(startMain(1), 0, 6);
        RecyclerView grid = list(folder);
        // Thumbnails load in the background, so the test waits until all six cells show a bitmap.
        TestPages.waitFor(() -> shownFiles(grid, colors).size() == 6);

        drag(grid, item(folder, 0), item(folder, 3)); // straight down, from the first row to the second

        List<String> listed = files(shownPages(folder));
        // The exact order after a drag across a row is not pinned down. The test checks that p1
        // left the front, and that the fragment's list, the thumbnails on screen, the database and
        // a fresh reload all agree on one order.
        assertFalse(listed.get(0).equals("p1.jpg"));
        assertEquals(listed, shownFiles(grid, colors));
        TestPages.waitFor(() -> files(null).equals(listed));
        assertEquals(listed, files(shownPages(openFolder(startMain(1), 0, 6))));
    }

    /** The pages the grid's cells show, in screen order, told apart by the colour of their thumbnail. */
    private static List<String> shownFiles(RecyclerView grid, int[] colors) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // Cells that are not laid out, or that have not yet got a bitmap, are skipped, so the
            // returned list can be shorter than six.
            View cell = grid.getLayoutManager().findViewByPosition(i);
            Drawable image = cell == null ? null : ((ImageView) cell.findViewById(R.id.item_documents_image)).getDrawable();
            if (!(image instanceof BitmapDrawable)) {
                continue;
            }
            Bitmap thumb = ((BitmapDrawable) image).getBitmap();
            // JPEG compression shifts the colours slightly, so the centre pixel is matched to the
            // nearest colour instead of an exact one.
            int pixel = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
            int nearest = 0;
            for (int j = 1; j < colors.length; j++) {
                if (distance(pixel, colors[j]) < distance(pixel, colors[nearest])) {
                    nearest = j;
                }
            }
            // Colour index j stands for page p(j+1), because colours[i] was written into p(i+1).
            names.add("p" + (nearest + 1) + ".jpg");
        }
        return names;
    }

    private static int distance(int a, int b) {
        // The distance is the sum of the absolute channel differences, from 0 to 765. For example,
        // pure RED is 255 away from YELLOW and 0 away from itself.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /**
     * A long press on from, a move to the far edge of to (where ItemTouchHelper moves it): the
     * bottom edge when to is in a lower row, else the right edge; and a release.
     */
    private static void drag(RecyclerView list, View from, View to) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float x = from.getX() + from.getWidth() / 2f;
        float y = from.getY() + from.getHeight() / 2f;
        // A target whose top lies below the source is treated as a lower row.
        boolean down = to.getY() > from.getY();
        float tx = down ? x : to.getX() + to.getWidth() - 2;
        // Going down, the finger stays in its column and stops 2 pixels above the bottom edge of
        // the target. For example, a target at y=200 with height 200 gives ty=398. Going sideways,
        // it stops 2 pixels short of the right edge, at the target's vertical middle.
        float ty = down ? to.getY() + to.getHeight() - 2 : to.getY() + to.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the press past the long-press timeout, with 100 milliseconds to spare, so the drag
        // starts before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves cover the path, each with its own event time, so every move
            // can trigger its own reorder.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20); // a finger's pace: each stored reorder ends before the next move
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        // Idles for a second after the release, so the drop settles and its posted work runs
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Rules -----------------------------------------------------------------------------------

    /** DocList: one entry per createTime (not per name); rows whose file is gone are neither listed nor counted. */
    @Test
    public void mainListGroupsByCreateTimeAndCountsOnlyExistingPages() throws Exception {
        // All four rows have the same name, but the first has createTime 2000 and the rest have
        // 1000. Grouping by createTime therefore yields two entries.
        TestPages.insertPage("same", 2000L, 1, "n1.jpg");
        TestPages.insertPage("same", 1000L, 3, "s1.jpg");
        TestPages.insertPage("same", 1000L, 2, "s2.jpg");
        // The row stays in the database, but its file is deleted, so that row must be neither
        // listed nor counted.
        assertTrue(new File(TestPages.insertPage("same", 1000L, 1, "s3.jpg").getOriginPath()).delete());
        MainActivity main = startMain(2);

        assertEquals("1", text(item(main, 0), R.id.item_documents_count));
        // The 1000 entry counts only the two pages whose files exist.
        assertEquals("2", text(item(main, 1), R.id.item_documents_count));
        assertEquals(List.of("s1.jpg", "s2.jpg"), files(shownPages(openFolder(main, 1, 2))));
    }

    /** A blank name is not empty yet not a file name; a rename touches only its own folder's rows. */
    @Test
    public void renameRefusesBlankAndKeepsOtherFolders() throws Exception {
        TestPages.insertPage("other", 2000L, 1, "x1.jpg");
        TestPages.insertPage("mine", 1000L, 1, "m1.jpg");
        Dialog dialog = openRename(openFolder(startMain(2), 1, 1));

        // Spaces alone get the invalid-name message, not the empty-name one.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_available_filename), saveName(dialog, "   "));
        saveName(dialog, "mine 2");

        // A fresh main screen reads the names again from the database. The other folder keeps its
        // name, and only the renamed folder changes.
        MainActivity main = startMain(2);
        assertEquals("other", text(item(main, 0), R.id.item_documents_name));
        assertEquals("mine 2", text(item(main, 1), R.id.item_documents_name));
    }
}
