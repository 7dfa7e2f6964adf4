/*
 * Tests the main screen through startMain and the helpers in AppTestBase. It covers the labels,
 * the sign tables and version row set up at start, the vacuum on start, the settings screen and
 * language switch, the exit prompt, the store version check, and the sync of remote sys_data into
 * local rows. The database lasts across starts within one test, so a second startMain sees what
 * the first left behind. The helpers below read that database directly with SQL.
 */
package com.renrarex.myzhuge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.data.AppConfig;
import app.data.AppUtils;
import app.data.DatabaseHelper;
import app.data.LocaleStrings;
import app.data.SignDao;
import app.data.SortableEntry;
import app.data.SysDataDao;
import app.data.UserLogDao;
import app.data.UserLogEntry;

public class MainActivityTest extends AppTestBase {

    private static int count(String table) {
        Cursor cursor = DatabaseHelper.getDatabase(context()).rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsLabelsSyncsSignTablesAndKeepsDataOnRestart() {
        MainActivity main = startMain();

        assertEquals("諸葛神數", main.getSupportActionBar().getTitle().toString());
        assertEquals("主畫面", text(main, R.id.textViewTitle));
        assertEquals("卜卦", text(main, R.id.btnRandom));
        assertEquals("求籤記錄", text(main, R.id.btnLog));
        assertEquals("使用說明", text(main, R.id.btnAbout));
        // Both language tables are expected to hold all 384 signs after the first start.
        assertEquals(384, count("sign_zht"));
        assertEquals(384, count("sign_zhc"));
        assertEquals("1.0.0", new SysDataDao(main).findBySysId("APP_VERSION").getDetail());

        // a second start keeps the database the first one copied
        UserLogEntry entry = new UserLogEntry();
        entry.setLogId("20240101000000000");
        entry.setSignNo("001");
        new UserLogDao(main).insert(entry);
        startMain();
        assertEquals(1, count("user_log"));
    }

    @Test
    public void startVacuumsPagesLeftByDeletedRows() {
        // Deleting every row of sign_zhc leaves free pages behind, and the next start is expected
        // to vacuum them away.
        DatabaseHelper.getDatabase(startMain()).delete("sign_zhc", null, null);
        assertEquals(1, count("pragma_freelist_count where freelist_count > 0"));

        startMain();
        assertEquals(0, count("pragma_freelist_count where freelist_count > 0"));
    }

    @Test
    public void settingsItemOpensSystemScreenWhoseLanguageSwitchReachesMainScreen() {
        // The screen is built by hand rather than with startMain, so the controller stays at hand
        // for the pause and resume below. Adding it to started still lets stopScreens destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        started.add(controller);
        assertEquals(LocaleStrings.systemSettings, menu(main).findItem(1).getTitle().toString());
        assertTrue(select(main, 1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        SystemActivity system = start(SystemActivity.class, intent);
        RadioButton zht = system.findViewById(R.id.radioButton_ZHT);
        assertTrue(zht.isChecked());

        ((RadioButton) system.findViewById(R.id.radioButton_ZHC)).performClick();

        assertEquals("ZHC", new SysDataDao(system).findBySysId("LANG_ID").getDetail());
        // Choosing ZHC is expected to store LANG_ID, switch the sign table at once and relabel the
        // system screen itself.
        assertEquals("sign_zhc", SignDao.tableName);
        assertEquals("系统设定", text(system, R.id.textViewTitle));
        assertTrue(select(system, 1));
        assertTrue(system.isFinishing());

        // Pausing and resuming the main screen makes it show the new language. A fresh start shows
        // it too, even after defaultLang is reset, because the stored LANG_ID is what counts.
        controller.pause().resume();
        assertEquals("主画面", text(main, R.id.textViewTitle));
        AppUtils.defaultLang = "ZHT";
        assertEquals("主画面", text(startMain(), R.id.textViewTitle));
    }

    @Test
    public void closedSystemScreenReportsNoLaterAdEvent() throws Exception {
        // With a 100 ms delay, any timer left by the closed system screen would fire within the
        // 300 ms sleep. loadCount staying the same shows that no load event came from it.
        AppConfig.adDelayMillis = 100;
        MainActivity main = startMain();
        waitFor(() -> AppUtils.loadCount == 2);
        select(main, 1);
        ActivityController<SystemActivity> system = Robolectric.buildActivity(SystemActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        int loads = AppUtils.loadCount;

        system.pause().stop().destroy();
        Thread.sleep(300);
        idle();
        assertEquals(loads, AppUtils.loadCount);
    }

    @Test
    public void firstBackOnMainScreenShowsExitPrompt() {
        MainActivity main = startMain();

        // One back press only shows the prompt, and the screen stays open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(LocaleStrings.exitAgainPrompt, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void newerStoreVersionOffersUpdateThatOpensStore() throws Exception {
        storePage = "<html><body><div><span>9.9.9</span></div></body></html>";
        MainActivity main = startMain();
        // The version check runs off the main thread, so the test waits until the dialog exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("1.0.0") && message.contains("9.9.9"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppConfig.storeUrl, view.getDataString());
    }

    @Test
    public void sameVersionMissingPageOrNoVersionOfferNoUpdate() throws Exception {
        // Three pages are tried: one with the installed version, an empty one that the server
        // answers with 404, and one with no version. None of them may bring up a dialog.
        for (String page : new String[]{"<body><span>1.0.0</span></body>", "", "<body>none</body>"}) {
            storePage = page;
            int before = storeRequestCount();
            startMain();
            // A new request proves the check ran, and the sleep and idle let its result reach the
            // main thread before the dialog is looked for.
            waitFor(() -> storeRequestCount() > before);
            Thread.sleep(300);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNull(page, dialog);
        }
    }

    @Test
    public void signInMirrorsRemoteSysDataAndAppliesAdSettings() throws Exception {
        MainActivity first = startMain();
        // The first screen's sync timer is stopped, so the sync under test is the one the second
        // start runs after the tree file is in place.
        first.syncTimer.cancel();
        SysDataDao local = new SysDataDao(first);
        local.save(entry("adview_delay", "500", "2024-01-01"));
        local.save(entry("keep_me", "local", "2024-05-01"));
        // In the remote tree, ad_show is new and adview_delay differs from the local 500. keep_me
        // has the same update_time as the local row, no_time has no update_time, and entry 5 has
        // no sys_id.
        File tree = File.createTempFile("tree", ".json");
        Files.write(tree.toPath(), ("{\"myzhuge\":{\"sys_data\":{"
                + "\"1\":{\"sys_id\":\"ad_show\",\"sys_value\":\"MainActivity, RandomActivity\",\"update_time\":\"2024-05-01\"},"
                + "\"2\":{\"sys_id\":\"adview_delay\",\"sys_value\":\"2000\",\"update_time\":\"2024-05-01\"},"
                + "\"3\":{\"sys_id\":\"keep_me\",\"sys_value\":\"remote\",\"update_time\":\"2024-05-01\"},"
                + "\"4\":{\"sys_id\":\"no_time\",\"sys_value\":\"x\"},"
                + "\"5\":{\"sys_value\":\"y\",\"update_time\":\"2024-05-01\"}}}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseDatabase.TREE_FILE_PROPERTY, tree.getPath());

        startMain();
        // The sync runs asynchronously, and the applied delay is the signal that it finished.
        waitFor(() -> AppConfig.adDelayMillis == 2000);

        assertEquals("MainActivity, RandomActivity", local.findBySysId("ad_show").getDetail());
        // An equal update time keeps the local value, and a row without update_time is not copied.
        assertEquals("local", local.findBySysId("keep_me").getDetail());
        assertNull(local.findBySysId("no_time"));
        // The ad_show value is split at commas and trimmed, giving two screen names.
        assertEquals(2, AppUtils.allowedScreens.size());
        assertTrue(AppUtils.allowedScreens.containsKey("RandomActivity"));
    }

    /**
     * Builds a sys_data row with sys_id as the sort key, the value as the detail and the update
     * time as the note.
     */
    private static SortableEntry entry(String id, String value, String note) {
        SortableEntry entry = new SortableEntry();
        entry.setSortKey(id);
        entry.setDetail(value);
        entry.setNote(note);
        return entry;
    }
}
