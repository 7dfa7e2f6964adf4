/*
 * Checks when banners are shown, using AppUtils' static counters and lists, which resetApp puts
 * back before each test. As these tests expect, an empty allowedScreens map lets every screen show
 * its banner, while a non-empty one lets only the screens it names.
 */
package com.renrarex.myzhuge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import app.data.AppConfig;
import app.data.AppUtils;
import app.data.SortableEntry;
import app.data.SysDataDao;

public class AdThrottlingTest extends AppTestBase {

    @Test
    public void eachScreenHearsItsBannerLoadAndKeepsItWhenAllowed() {
        AppConfig.adDelayMillis = 60000;
        MainActivity main = startMain();
        RandomActivity random = open(main, R.id.btnRandom, RandomActivity.class);

        // One banner load is expected per opened screen, one for main and one for divination.
        assertEquals(2, AppUtils.loadCount);
        AdView banner = random.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getLayoutParams().height > 0);
    }

    @Test
    public void screenMissingFromAdShowListHidesItsBanner() {
        AppUtils.allowedScreens.put("MainActivity", "");
        MainActivity main = startMain();
        assertTrue(AppUtils.canShowAd(main, main.findViewById(R.id.adView)));
        RandomActivity random = open(main, R.id.btnRandom, RandomActivity.class);

        AdView banner = random.findViewById(R.id.adView);
        // RandomActivity is not named in the map, so its banner is collapsed to zero height and
        // disabled.
        assertFalse(AppUtils.canShowAd(random, banner));
        assertEquals(0, banner.getLayoutParams().height);
        assertFalse(banner.isEnabled());
    }

    @Test
    public void countersAndDelayDecideShowing() {
        MainActivity main = startMain();
        AdView banner = main.findViewById(R.id.adView);
        assertTrue(AppUtils.canShowAd(main, banner));
        // Reaching maxShowCount blocks showing even on an allowed screen.
        AppUtils.shownCount = AppConfig.maxShowCount;
        assertFalse(AppUtils.canShowAd(main, banner));

        AppUtils.onAdEvent(main, false, "onAdClicked");
        assertFalse(AppUtils.shouldShowAd(main));
        // A click is expected to hold showing off until adDelayMillis has passed since lastAdTime.
        // Moving lastAdTime back by exactly that delay lifts the hold.
        AppUtils.lastAdTime.add(java.util.Calendar.MILLISECOND, -AppConfig.adDelayMillis);
        assertTrue(AppUtils.shouldShowAd(main));
    }

    @Test
    public void nonNumericDelayKeepsTheOldOne() {
        SysDataDao sysData = new SysDataDao(startMain());
        SortableEntry delay = new SortableEntry();
        delay.setSortKey("adview_delay");
        delay.setDetail("soon");
        delay.setNote("2024-05-01");
        sysData.save(delay);

        AppUtils.loadAdViewDelay(sysData);
        // The text soon does not parse, so the 1036 that resetApp set is kept.
        assertEquals(1036, AppConfig.adDelayMillis);
        delay.setDetail("2500");
        sysData.save(delay);
        AppUtils.loadAdViewDelay(sysData);
        assertEquals(2500, AppConfig.adDelayMillis);
    }
}
