/*
 * Checks the about screen against the store page that AppTestBase serves. Each test sets
 * storePage, opens the screen from the main screen, and waits for the fetch that runs off the main
 * thread before it reads the text. The expected text is always the title line and a blank line,
 * followed by one of three things: the page's description, the text stored under
 * AppConfig.contentKey, or LocaleStrings.disclaimer. The tests also cover the rating, number and
 * home controls and the privacy screen.
 */
package com.renrarex.myzhuge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.List;

import app.data.AppConfig;
import app.data.LocaleStrings;
import app.data.SortableEntry;
import app.data.SysDataDao;

public class AboutActivityTest extends AppTestBase {

    private static String aboutText(AboutActivity about) {
        return ((TextView) about.findViewById(R.id.textViewAbout)).getText().toString();
    }

    @Test
    public void storePageTextReplacesAboutTextAndIsStored() throws Exception {
        // The description sits in the div with that jsname. The expected text shows the br tag
        // turned into a line break and the other tags dropped.
        storePage = "<html><body><content><div jsname=\"sngebd\">占卜說明<br>第二行</div></content></body></html>";
        AboutActivity about = open(startMain(), R.id.btnAbout, AboutActivity.class);

        // The page is read on another thread, so the test loops the main looper until the text
        // arrives.
        waitFor(() -> aboutText(about).contains("占卜說明"));
        assertEquals("諸葛神數 v1.0.0\n\n占卜說明\n第二行", aboutText(about));
        assertEquals("占卜說明\n第二行", new SysDataDao(about).findBySysId(AppConfig.contentKey).getDetail());
        // The server thread adds to storeRequests, so reads lock on the same list.
        synchronized (storeRequests) {
            assertTrue(storeRequests.toString(), storeRequests.contains("/store?id=com.renrarex.myzhuge&hl=zt"));
        }
    }

    @Test
    public void withoutStorePageStoredTextElseDisclaimerStays() throws Exception {
        MainActivity main = startMain();
        AboutActivity about = open(main, R.id.btnAbout, AboutActivity.class);
        // Two requests are awaited, one from the main screen and one from the about screen. With
        // storePage empty the server answers 404, and the sleep plus idle let that outcome settle
        // before the disclaimer is checked.
        waitFor(() -> storeRequestCount() >= 2);
        Thread.sleep(300);
        idle();
        assertEquals("諸葛神數 v1.0.0\n\n" + LocaleStrings.disclaimer, aboutText(about));

        // This page has no description div, so the text stored just below is expected instead.
        storePage = "<html><body>Error</body></html>";
        SortableEntry stored = new SortableEntry();
        stored.setSortKey(AppConfig.contentKey);
        stored.setDetail("先前的說明");
        stored.setNote("2024-05-01");
        new SysDataDao(main).save(stored);
        AboutActivity again = open(main, R.id.btnAbout, AboutActivity.class);
        waitFor(() -> storeRequestCount() >= 3);
        Thread.sleep(300);
        idle();
        assertEquals("諸葛神數 v1.0.0\n\n先前的說明", aboutText(again));
    }

    @Test
    public void ratingOpensStoreNumberButtonsAppendAndHomeCloses() {
        AboutActivity about = open(startMain(), R.id.btnAbout, AboutActivity.class);

        about.findViewById(R.id.btnRating).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppConfig.storeUrl, view.getDataString());

        about.findViewById(R.id.btn1).performClick();
        about.findViewById(R.id.btn3).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AboutActivity");
        // Each number button is expected to append its digit and log the digits so far under the
        // AboutActivity tag, so pressing 1 then 3 gives 13.
        assertEquals("13", logs.get(logs.size() - 1).msg);

        assertTrue(select(about, 1));
        assertTrue(about.isFinishing());
    }

    @Test
    public void privacyScreenShowsBundledPageOnlineAndOffline() throws Exception {
        AboutActivity about = open(startMain(), R.id.btnAbout, AboutActivity.class);
        PrivacyActivity privacy = open(about, R.id.btnPrivacy, PrivacyActivity.class);

        assertEquals(LocaleStrings.privacyPolicyLabel, ((TextView) privacy.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("file:///android_asset/privacy_data.html", shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        try (InputStream page = privacy.getAssets().open("privacy_data.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains(LocaleStrings.privacyPolicyLabel));
        }

        assertTrue(select(privacy, Menu.FIRST));
        assertTrue(privacy.isFinishing());

        // With no active network, the privacy screen is still expected to load the same bundled
        // page.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrivacyActivity offline = open(about, R.id.btnPrivacy, PrivacyActivity.class);
        assertEquals("file:///android_asset/privacy_data.html", shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
