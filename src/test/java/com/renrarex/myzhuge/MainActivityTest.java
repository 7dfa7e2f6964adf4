package com.renrarex.myzhuge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.data.DatabaseHelper;
import app.data.LocaleStrings;

public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static int count(String table) {
        android.database.Cursor cursor = DatabaseHelper.getDatabase(context()).rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void startShowsLabelsAndSyncsSignTables() {
        MainActivity activity = start();
        activity.syncTimer.cancel();

        assertEquals("諸葛神數", activity.getSupportActionBar().getTitle().toString());
        assertEquals(LocaleStrings.navMain, ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("卜卦", ((Button) activity.findViewById(R.id.btnRandom)).getText().toString());
        assertEquals(384, count("sign_zht"));
        assertEquals(384, count("sign_zhc"));
    }
}
