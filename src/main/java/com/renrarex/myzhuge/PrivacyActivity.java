/*
 * Shows the bundled privacy page from the app assets in a WebView below a banner ad; the
 * action-bar home item and the back key both close the screen. onCreate applies the stored
 * language, wires the ad listener and loads the ad if AppUtils allows it. It then logs an
 * analytics event, configures the WebView, loads the page and shows a toast if the device is
 * offline. Ad callbacks and every resume go through scheduleEvent, which reports to
 * AppUtils.onAdEvent at once and again after AppConfig.adDelayMillis through the shared timer and
 * eventHandler.
 */
package com.renrarex.myzhuge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

import app.data.AppConfig;
import app.data.AppUtils;
import app.data.LocaleStrings;
import app.data.SysDataDao;

public  class PrivacyActivity extends AppCompatActivity {

    private WebView webView;
    private TextView titleView;

    /**
     * Assigned in onCreate after the ad listener is registered; onAdClicked reads the field only
     * when a click arrives.
     */
    private FirebaseAnalytics analytics;

    private void closeActivity() {
        this.finish();
    }

    /**
     * Returns false and shows the localized offline toast when AppUtils reports no usable network
     * for the system ConnectivityManager, true otherwise; it blocks nothing by itself.
     */
    public boolean checkNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!AppUtils.isNetworkAvailable(connectivity)) {
            Toast.makeText(this, LocaleStrings.networkOffline, Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    /**
     * Runs checkNetwork only for its toast; the boolean is dropped, so being offline changes
     * nothing else on this screen.
     */
    public void verifyNetwork() {
        checkNetwork();
    }

    /**
     * Shared by every scheduleEvent call: each call cancels it and stores a fresh Timer here, and
     * onDestroy cancels the last one.
     */
    Timer timer = new Timer();
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * delayed reports posted from the Timer thread run back on the UI thread.
     */
    Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            String action = bundle.getString("eventType");

            // The delayed report always passes true, whatever flag the immediate report used.
            AppUtils.onAdEvent(PrivacyActivity.this,true,action);
        }
    };

    /**
     * Reports the event at once with the given doEvent flag, then again after
     * AppConfig.adDelayMillis with doEvent set to true. Cancelling the old timer first means only
     * the most recent pending event is ever delivered.
     */
    public void scheduleEvent(boolean doEvent,String action) {
        AppUtils.onAdEvent(PrivacyActivity.this,doEvent,action);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("eventType", action);
                msg.setData(bundle);

                eventHandler.sendMessage(msg);
            }
        };

        // A cancelled Timer rejects further schedule calls with IllegalStateException, so a new
        // Timer must replace it before scheduling; the cancel also drops the earlier pending task.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = new Timer();
        }

        timer.schedule(timerTask, AppConfig.adDelayMillis);
    }

    /**
     * Any exception while setting the label is printed, and the title keeps its previous text.
     */
    public void setTitleText() {
        try {
            titleView.setText(LocaleStrings.privacyPolicyLabel);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it only repeats the network check and its
     * toast.
     */
    public void check(View view) {
         checkNetwork();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);

        AppUtils.initLanguage(new SysDataDao(getApplicationContext()));

        AdView mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // onAdClosed reports false at once and true after the delay, while onAdLoaded uses
        // AppUtils.shouldShowAd for the immediate flag.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                scheduleEvent(false,"onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                boolean doEvent = AppUtils.shouldShowAd(PrivacyActivity.this);

                scheduleEvent(doEvent,"onAdLoaded");
            }

            @Override
            public void onAdClicked() {
                // Logs AD_ plus the class name relative to the package, e.g. AD_PrivacyActivity,
                // and bumps the static counter that RandomActivity also increments.
                analytics.logEvent("AD_" + getLocalClassName(), null);
                AppUtils.shownCount ++;
            }
        });

        // The banner request is sent only when AppUtils.canShowAd allows it for this view;
        // otherwise the AdView stays empty.
        if (AppUtils.canShowAd(this, mAdView))
            mAdView.loadAd(adRequest);

        getSupportActionBar().setTitle(LocaleStrings.appName);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Method", "onCreate");
        analytics.logEvent("PrivacyActivity", bundle);

        titleView = findViewById(R.id.textViewTitle);

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode zoom the page out to fit the screen width; utf-8 is
        // used when the page declares no encoding.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        webView.requestFocus();

        // Loading the URL here and returning true keeps every followed link inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
         });

        setTitleText();

        // The bundled page needs no network, so it loads either way; verifyNetwork only shows the
        // offline toast.
        webView.loadUrl("file:///android_asset/privacy_data.html");

        verifyNetwork();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One home item, always shown in the action bar; its id Menu.FIRST is what
        // onOptionsItemSelected matches to close the screen.
        menu.add(Menu.NONE, Menu.FIRST, 1,
                 LocaleStrings.mainScreen);

        menu.getItem(0).setIcon(R.drawable.home);
        menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                closeActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reports a Resume event at once with the shouldShowAd flag and queues the
        // delayed report.
        boolean doEvent = AppUtils.shouldShowAd(this);

        scheduleEvent(doEvent,"Resume");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending delayed report so it cannot fire after the activity is gone.
        timer.cancel();
    }
}
