/*
 * Tests the records screen over rows written straight through UserLogDao. It covers the order and
 * details of the rows, the detail toggle, deleting one record or all of them, and the empty state.
 * openTwoRecords saves two records before the screen opens, so the list is built from them, and
 * the later record has the larger log id.
 */
package com.renrarex.myzhuge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.LocaleStrings;
import app.data.UserLogDao;
import app.data.UserLogEntry;

public class UserLogActivityTest extends AppTestBase {

    private static void saveRecord(MainActivity main, String logId, String signNo, String question) {
        UserLogEntry entry = new UserLogEntry();
        entry.setLogId(logId);
        entry.setSignNo(signNo);
        entry.setQuestion(question);
        // The update time is fixed because these tests read only the other fields back.
        entry.setUpdateTime("2024-05-01 10:00:00");
        new UserLogDao(main).insert(entry);
    }

    /**
     * Measuring and laying out the list at 1080 by 4000 pixels makes it build row views for the
     * records. getChildAt then returns the row at that place on screen.
     */
    private static View row(UserLogActivity records, int position) {
        ListView list = records.findViewById(R.id.list_view_user_log);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The main screen is kept so that a test can add records after the records screen is open.
     */
    private MainActivity main;

    /** Saves two records, then opens the records screen from the main screen. */
    private UserLogActivity openTwoRecords() {
        main = startMain();
        saveRecord(main, "20240501100000000", "005", "舊的問題");
        saveRecord(main, "20240502100000000", "123", "新的問題");
        return open(main, R.id.btnLog, UserLogActivity.class);
    }

    @Test
    public void recordsListNewestFirstWithSignDetails() {
        UserLogActivity records = openTwoRecords();

        assertEquals(2, ((ListView) records.findViewById(R.id.list_view_user_log)).getAdapter().getCount());
        View first = row(records, 0);
        // sign_idx numbers rows from 1, and the newer record comes first.
        assertEquals("1", text(first, R.id.sign_idx));
        assertEquals("20240502100000000", text(first, R.id.log_id));
        assertEquals(LocaleStrings.signNumber + ":123", text(first, R.id.sign_no));
        assertEquals(LocaleStrings.question + ":新的問題", text(first, R.id.question));
        // The row also shows sign 123's cid, topic and second memo as the sign table holds them.
        assertEquals("第123爻", text(first, R.id.sign_cid));
        assertEquals("第123籤，示意籤詩", text(first, R.id.textTopic));
        assertEquals("示意備註123", text(first, R.id.textMemo2));
        assertEquals("2", text(row(records, 1), R.id.sign_idx));

        Button detail = first.findViewById(R.id.btnDetail);
        View block = first.findViewById(R.id.detailLinearLayout);
        detail.performClick();
        assertEquals(LocaleStrings.hideSignText, detail.getText().toString());
        assertEquals(View.VISIBLE, block.getVisibility());
        // When shown, the block is visible and not 1 px wide; when hidden, its width is set to 1.
        assertTrue(block.getLayoutParams().width != 1);
        detail.performClick();
        assertEquals(LocaleStrings.showSignText, detail.getText().toString());
        assertEquals(1, block.getLayoutParams().width);

        assertTrue(select(records, 1));
        assertTrue(records.isFinishing());
    }

    @Test
    public void deleteOneThenAllThenNoneFound() {
        UserLogActivity records = openTwoRecords();

        // Deleting the older record in row 1 leaves the newer one, both in the database and as the
        // list's first row.
        row(records, 1).findViewById(R.id.btnDelete).performClick();
        confirmLatestDialog();
        assertEquals(LocaleStrings.recordDeleted, ShadowToast.getTextOfLatestToast());
        assertEquals(1, new UserLogDao(records).findAll().size());
        assertEquals("20240502100000000", new UserLogDao(records).findAll().get(0).getLogId());
        assertEquals("20240502100000000", text(row(records, 0), R.id.log_id));

        // A record saved after the screen opened must go as well, because delete-all is expected
        // to empty the whole table and then disable itself.
        saveRecord(main, "20240503100000000", "200", "three");
        Button deleteAll = records.findViewById(R.id.btnDeleteAll);
        assertTrue(deleteAll.isEnabled());
        deleteAll.performClick();
        confirmLatestDialog();
        assertEquals(0, new UserLogDao(records).findAll().size());
        assertFalse(deleteAll.isEnabled());
        assertEquals(LocaleStrings.recordDeleted, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRecordsDisablesDeleteAllAndSaysSo() {
        UserLogActivity records = open(startMain(), R.id.btnLog, UserLogActivity.class);

        // With no records, delete-all starts disabled and a toast says that none were found.
        assertFalse(records.findViewById(R.id.btnDeleteAll).isEnabled());
        assertEquals(LocaleStrings.noRecordsFound, ShadowToast.getTextOfLatestToast());
    }
}
