package com.renrarex.myzhuge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.AppConfig;
import app.data.AppUtils;
import app.data.DatabaseHelper;
import app.data.SignDao;

/**
 * Runs each test on a fresh app: the app's static state back at its start values, and the store
 * page (AppConfig.storeUrl) served by a server on this machine with the page a test sets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static HttpServer storeServer;
    static volatile String storePage = "";
    static final List<String> storeRequests = new ArrayList<>();

    @Before
    public void resetApp() throws Exception {
        if (storeServer == null) {
            storeServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            storeServer.createContext("/", exchange -> {
                synchronized (storeRequests) {
                    storeRequests.add(exchange.getRequestURI().toString());
                }
                byte[] body = storePage.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            storeServer.start();
        }
        storePage = "";
        synchronized (storeRequests) {
            storeRequests.clear();
        }
        AppConfig.storeUrl = "http://127.0.0.1:" + storeServer.getAddress().getPort() + "/store?id=com.renrarex.myzhuge";
        AppConfig.adDelayMillis = 1036;
        AppUtils.defaultLang = "ZHT";
        AppUtils.firstCheck = true;
        AppUtils.lastAdTime = Calendar.getInstance();
        AppUtils.shownCount = 0;
        AppUtils.loadCount = 0;
        AppUtils.closeCount = 0;
        AppUtils.allowedScreens.clear();
        SignDao.tableName = "sign";
        System.clearProperty(FirebaseDatabase.TREE_FILE_PROPERTY);
    }

    /** Closes the screens: their onDestroy stops their timers, so none reaches a later test. */
    @After
    public void stopScreens() {
        for (ActivityController<?> screen : started) {
            screen.pause().stop().destroy();
        }
        DatabaseHelper.getDatabase(context()).close();
    }

    final List<ActivityController<?>> started = new ArrayList<>();

    /** Brings a screen to resumed, as the app starts it. */
    <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the app's launcher screen. */
    MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    /** Clicks a button of a screen and brings the screen it starts to resumed. */
    <T extends Activity> T open(Activity from, int buttonId, Class<T> screen) {
        from.findViewById(buttonId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** The screen's options menu, as the action bar builds it. */
    static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Selects an item of the screen's options menu. */
    static boolean select(Activity activity, int itemId) {
        MenuItem item = menu(activity).findItem(itemId);
        return activity.onOptionsItemSelected(item);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    static int storeRequestCount() {
        synchronized (storeRequests) {
            return storeRequests.size();
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
