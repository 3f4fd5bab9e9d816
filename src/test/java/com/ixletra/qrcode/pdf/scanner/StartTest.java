/*
 * Robolectric tests of the app's start-up: what the Application records, what the main screen
 * shows when empty, how Doc rows become the document list, and how a version 2 database opens
 * through AppOpenHelper. Rows go into the app's own DAO session through TestPages.insertPage
 * before MainActivity is built. Each screen test then calls TestPages.waitFor, which idles the
 * main looper in rounds of 25 ms for at most 200 rounds (about five seconds) before asserting on
 * views.
 */
package com.ixletra.qrcode.pdf.scanner;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.db.AppOpenHelper;
import com.ixletra.qrcode.pdf.scanner.db.DaoMaster;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsEmptyViewAndButtons() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // This runs before any activity is built, so install_time must already be stored while the
        // application starts.
        assertTrue(AppPrefs.getInstance().getLong("install_time", 0L) > 0L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPages.waitFor(() -> activity.findViewById(R.id.empty_bg_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_camera).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_album).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_word).getVisibility());
        assertEquals(activity.getString(R.string.app_name), activity.getTopBar().getTitleView().getText().toString());
    }

    @Test
    public void mainListShowsOneEntryPerFolderNewestFirst() throws Exception {
        // Both "doc old" pages share createTime 1000, so they should form one list entry with a
        // count of 2, shown after "doc new" (2000).
        TestPages.insertPage("doc old", 1000L, 2, "old1.jpg");
        TestPages.insertPage("doc old", 1000L, 1, "old2.jpg");
        TestPages.insertPage("doc new", 2000L, 1, "new1.jpg");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.documents_data);
        // This waits for at least the two folder entries, since the adapter fills after start-up.
        TestPages.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // A RecyclerView creates view holders only after measure and layout, so without these
        // steps findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("doc new", text(first, R.id.item_documents_name));
        assertEquals("doc old", text(second, R.id.item_documents_name));
        // The count is matched with contains because only the number, not the wording around it,
        // is fixed here.
        assertTrue(text(second, R.id.item_documents_count).contains("2"));
        assertNotNull(text(first, R.id.item_documents_date));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_bg_layout).getVisibility());
    }

    @Test
    public void aVersionTwoDatabaseIsMigratedWithItsPages() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("old.db");
        path.getParentFile().mkdirs();
        // This creates the DOC table with the columns of the older schema and sets user_version to
        // 2, so that AppOpenHelper must upgrade it on open.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE DOC (_id INTEGER PRIMARY KEY, FOLDER_NAME TEXT, CREATE_TIME INTEGER NOT NULL,"
                + " POSITION INTEGER NOT NULL, ORIGIN_PATH TEXT, CROP_PATH TEXT, FILTER_TYPE INTEGER NOT NULL)");
        old.execSQL("INSERT INTO DOC VALUES (7, 'doc old', 1000, 1, '/p.jpg', NULL, 2)");
        old.setVersion(2);
        old.close();
        List<Doc> docs = new DaoMaster(new AppOpenHelper(RuntimeEnvironment.getApplication(), "old.db").getWritableDb())
                .newSession().getDocDao().loadAll();
        assertEquals(1, docs.size());
        // The upgrade must keep the row's folder name and origin path.
        assertEquals("doc old /p.jpg", docs.get(0).folderName + " " + docs.get(0).originPath);
    }

    private static String text(View item, int id) {
        // The cast fails if the id does not name a TextView.
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
