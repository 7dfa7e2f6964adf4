/*
 * Tests the divination screen, which is opened from the main screen before each test. It covers
 * random, number pad and word divination, saving the shown sign with a note, and sharing it.
 * assertSignShown is the common check: it reads the shown sign number back from the screen and
 * compares the texts with that sign's row from SignDao, so each divination path only has to prove
 * that a valid sign appeared.
 */
package com.renrarex.myzhuge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.data.LocaleStrings;
import app.data.SignDao;
import app.data.SignEntry;
import app.data.UserLogDao;
import app.data.UserLogEntry;
import app.data.WordNumbers;

public class RandomActivityTest extends AppTestBase {
    private RandomActivity random;

    @Before
    public void openDivinationScreen() {
        random = open(startMain(), R.id.btnRandom, RandomActivity.class);
    }

    private String text(int id) {
        return ((TextView) random.findViewById(id)).getText().toString();
    }

    /**
     * The result view replaces the input view, so both visibilities are checked.
     */
    private boolean resultShown() {
        return random.findViewById(R.id.ScrollView2).getVisibility() == View.VISIBLE
                && random.findViewById(R.id.ScrollView1).getVisibility() != View.VISIBLE;
    }

    /** Checks the shown sign: its number is 001..384 and its texts are that sign's. */
    private String assertSignShown() {
        assertTrue(resultShown());
        // The number text is the label, a colon and the number, so cutting off that prefix leaves
        // a number such as 042.
        String no = text(R.id.textSign_No).substring((LocaleStrings.signNumberLabel + ":").length());
        int n = Integer.parseInt(no);
        // Numbers are zero-padded to three digits and range over the 384 signs.
        assertTrue(no, n >= 1 && n <= 384 && no.length() == 3);
        SignEntry sign = new SignDao(random).findBySignNo(no);
        // The shown topic has each full-width comma turned into a comma and a space.
        assertEquals(sign.getTopic().replace("，", ", "), text(R.id.textTopic));
        assertEquals(sign.getMemo1(), text(R.id.textMemo1));
        assertEquals(sign.getMemo2(), text(R.id.textMemo2));
        return no;
    }

    private Dialog openDialog(int buttonId) {
        random.findViewById(buttonId).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void randomDivinationShowsASign() {
        assertFalse(resultShown());
        random.findViewById(R.id.btnRun).performClick();
        assertSignShown();
    }

    @Test
    public void numberPadKeepsThreeDigitsEditsAndShowsASign() {
        Dialog dialog = openDialog(R.id.btnRunNo);
        TextView field = dialog.findViewById(R.id.resultTextView);
        for (int id : new int[]{R.id.btnNo1, R.id.btnNo2, R.id.btnNo3}) {
            dialog.findViewById(id).performClick();
        }
        // The pad holds at most three digits, so a fourth press leaves 123 and shows a warning.
        // Back then drops the last digit, giving 12.
        assertEquals("123", field.getText().toString());
        dialog.findViewById(R.id.btnNo4).performClick();
        assertEquals("123", field.getText().toString());
        assertEquals(LocaleStrings.digitLimitExceeded, ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btnBack).performClick();
        assertEquals("12", field.getText().toString());
        dialog.findViewById(R.id.btnClear).performClick();
        // Clear is expected to leave no digits, and the text is trimmed before comparing.
        assertEquals("", field.getText().toString().trim());

        // Confirming an empty field warns and shows no result.
        confirm(dialog);
        assertEquals(LocaleStrings.emptyInputWarning, ShadowToast.getTextOfLatestToast());
        assertFalse(resultShown());

        dialog = openDialog(R.id.btnRunNo);
        // A single digit is enough to get a sign.
        dialog.findViewById(R.id.btnNo9).performClick();
        confirm(dialog);
        assertSignShown();
    }

    /** Opens a screen button's dialog, types the text into its field and confirms. */
    private void typeAndConfirm(int buttonId, int fieldId, String text) {
        Dialog dialog = openDialog(buttonId);
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        confirm(dialog);
    }

    private void divineByWord(String word) {
        typeAndConfirm(R.id.btnRunWord, R.id.editTextWord, word);
    }

    @Test
    public void wordDivinationTakesOneToThreeCharacters() {
        // A lone space counts as empty input, and four characters go over the limit of three.
        divineByWord(" ");
        assertEquals(LocaleStrings.emptyInputWarning, ShadowToast.getTextOfLatestToast());
        divineByWord("問婚姻事");
        assertEquals(LocaleStrings.maxChineseCharsWarning, ShadowToast.getTextOfLatestToast());
        assertFalse(resultShown());

        divineByWord("問婚姻");
        assertSignShown();
        // wordToNumber sums code points, so for these three characters it equals the sum of their
        // char values. The same word therefore always maps to the same number.
        assertEquals('問' + '婚' + '姻', WordNumbers.wordToNumber("問婚姻"));
    }

    private void save(String note) {
        typeAndConfirm(R.id.btnSave, R.id.editTextMemo, note);
    }

    @Test
    public void saveStoresShownSignWithNoteOnceUntilReset() {
        random.findViewById(R.id.btnRun).performClick();
        String no = assertSignShown();
        save("工作運勢");

        List<UserLogEntry> logs = new UserLogDao(random).findAll();
        assertEquals(1, logs.size());
        assertEquals(no, logs.get(0).getSignNo());
        assertEquals("工作運勢", logs.get(0).getQuestion());
        assertTrue(logs.get(0).getLogId(), logs.get(0).getLogId().matches("\\d{17}"));
        assertFalse(logs.get(0).getUpdateTime().isEmpty());
        assertEquals(LocaleStrings.recordAdded, ShadowToast.getTextOfLatestToast());
        // After one save the Save button is disabled, so a sign can be stored only once until
        // Reset.
        assertFalse(random.findViewById(R.id.btnSave).isEnabled());

        random.findViewById(R.id.btnReset).performClick();
        assertTrue(random.findViewById(R.id.btnSave).isEnabled());
        random.findViewById(R.id.btnRun).performClick();
        // A blank note is stored as LocaleStrings.emptyContent, and findAll is expected to list
        // this newer record first.
        save("   ");
        assertEquals(LocaleStrings.emptyContent, new UserLogDao(random).findAll().get(0).getQuestion());
    }

    @Test
    public void shareSendsShownSignThroughChooserAndHomeCloses() {
        random.findViewById(R.id.btnRun).performClick();
        // Menu.FIRST + 1 is the share item, and Menu.FIRST is the home item.
        assertTrue(select(random, Menu.FIRST + 1));

        Intent chooser = shadowOf(random).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is wrapped in a chooser and read back from EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the app name, sign number and topic lines, and it contains
        // the second memo.
        assertTrue(shared, shared.startsWith(LocaleStrings.appName + "\n" + text(R.id.textSign_No) + "\n" + text(R.id.textTopic)));
        assertTrue(shared, shared.contains(text(R.id.textMemo2)));

        assertTrue(select(random, Menu.FIRST));
        assertTrue(random.isFinishing());
    }
}
