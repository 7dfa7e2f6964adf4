package com.renrarex.myzhuge;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
        AppUtils.shownCount = 0;
        AppUtils.loadCount = 0;
        AppUtils.closeCount = 0;
        AppUtils.allowedScreens.clear();
        SignDao.tableName = "sign";
        System.clearProperty("firebase.database.file");
    }

    @After
    public void closeDatabase() {
        DatabaseHelper.getDatabase(context()).close();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
