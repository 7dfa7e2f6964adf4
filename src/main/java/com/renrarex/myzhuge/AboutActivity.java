/*
 * Shows the app name, version and a body text, either the stored content or the built-in
 * disclaimer, with buttons for the store rating page and the privacy screen, and it reports banner
 * ad events. onCreate renders the text from the SysDataDao record keyed by AppConfig.contentKey.
 * If the network is up, it fetches the store page text on a background thread; contentHandler then
 * saves that text under the same key and renders again. Ad callbacks and onResume go through
 * sendEventDelayed, which reports an event at once and again after AppConfig.adDelayMillis through
 * timer and eventHandler.
 */
package com.renrarex.myzhuge;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import app.data.SortableEntry;
import app.data.SysDataDao;

public class AboutActivity extends AppCompatActivity {
    private TextView titleText;
    private TextView lastUpdateText;
    private TextView aboutText;
    private Button ratingButton;
    private Button privacyButton;
    private SysDataDao database;
    private Button checkButton1,checkButton2,checkButton3,checkButton4,checkButton5;
    /**
     * Grows by the label of each numbered button pressed while online, via check(); each new
     * activity instance starts it empty.
     */
    private String selectedText = "";
    private FirebaseAnalytics analytics;

    /**
     * Holds at most the latest pending delayed ad event: sendEventDelayed replaces it and
     * onDestroy cancels it.
     */
    Timer timer=new Timer();
    /**
     * Bound to the thread that created the activity, so the delayed message from the timer thread
     * is handled there; the repeat always passes true for doEvent, whatever the first call passed.
     */
    Handler eventHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String eventType = msg.getData().getString("eventType");
            AppUtils.onAdEvent(AboutActivity.this,true,eventType);
        }
    };


    private void openPrivacyActivity() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivity(intent);
    }

    private void openRatingPage() {
        // ACTION_VIEW on the store URL lets whatever app handles that link open it.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.storeUrl));
        startActivity(intent);
    }

    private void closeActivity() {
        this.finish();
    }

    /**
     * Sets the last-update label to the current timestamp on any message it receives.
     */
    Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lastUpdateText.setText(AppUtils.getTimestamp("-"));
        }};

    /**
     * The fetch runs off the main thread, and its result comes back only through contentHandler,
     * so database writes and view updates stay on the main thread.
     */
    public void startFetch() {
        new Thread(fetchRunnable).start();
    }

    Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            String text = AppUtils.fetchPageText(AppConfig.storeUrl);

            // An empty result sends no message, so the stored text and the screen stay as they
            // were.
            if(text.equalsIgnoreCase("")){
                return;
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("appContent", text);
            message.setData(bundle);
            contentHandler.sendMessage(message);
        }
    };

    /**
     * On false the user sees a short offline toast, and callers skip their network work.
     */
    public boolean checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!AppUtils.isNetworkAvailable(manager)) {
            Toast.makeText(this, LocaleStrings.networkOffline, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Reports the event at once with the caller's doEvent, then schedules a repeat with doEvent
     * true after AppConfig.adDelayMillis. Since the timer is replaced on each call, only the most
     * recent call's repeat fires: onAdLoaded followed quickly by Resume leaves only Resume's
     * follow-up.
     */
    public void sendEventDelayed(boolean doEvent, String eventType) {

        AppUtils.onAdEvent(AboutActivity.this
                ,doEvent,eventType);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("eventType", eventType);

                msg.setData(bundle);
                eventHandler.sendMessage(msg);
            }
        };
        // A cancelled Timer accepts no new tasks, so a fresh one is created after dropping the
        // earlier pending task.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = new Timer();
        }
        timer.schedule(timerTask, AppConfig.adDelayMillis);
    }

    /**
     * Builds the appName, then " v" and the version, a blank line and the body, preferring the
     * stored record's detail over LocaleStrings.disclaimer. If any step in the try throws, text
     * stays empty and the view is cleared.
     */
    public void refreshAboutText() {
        String text = "";
        try {
            String version = AppUtils.getAppVersionName(this);
            String msg = LocaleStrings.disclaimer;

            SortableEntry rec = database.findBySysId(AppConfig.contentKey);
            if (rec != null) {
                msg = rec.getDetail();
            }

            text = LocaleStrings.appName + " v" + version + "\n\n" + msg;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        aboutText.setText(text);
        aboutText.setLinksClickable(true);
        // Turns web URLs in the text into link spans; LinkMovementMethod is needed for a tap on
        // those spans to open the link.
        aboutText.setAutoLinkMask(Linkify.WEB_URLS);
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * An exception is only printed, so labels after the failing line keep their layout text.
     */
    public void updateLabels() {
        try {
            titleText.setText(LocaleStrings.usageGuide);
            ratingButton.setText(LocaleStrings.ratingAndReview);
            privacyButton.setText(LocaleStrings.privacyPolicy);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Upserts the fetched text. If no record exists, it creates one with sort key
     * AppConfig.contentKey. It stores the text as detail and the current timestamp as note, saves,
     * and then re-renders so the new text shows at once.
     */
    Handler contentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String appContent = msg.getData().getString("appContent");

            SortableEntry entry = database.findBySysId(AppConfig.contentKey);

            if (entry == null) {
                entry = new SortableEntry();
                entry.setSortKey(AppConfig.contentKey);
            }
            entry.setDetail(appContent);
            entry.setNote(AppUtils.getTimestamp("-"));
            database.save(entry);
            refreshAboutText();
        }};

    /**
     * Does nothing while offline. Otherwise it reads the pressed button's label through its id and
     * appends it: buttons labelled "3" then "1" give "31".
     */
    public void check(View view){

        boolean isConnected = checkNetwork();
        if(!isConnected){
            return;
        }
        Button b = findViewById(view.getId());
        String value = b.getText().toString();

        selectedText = selectedText + value;
        Log.d("AboutActivity",selectedText  );

    }
    @Override
    public void onBackPressed() {
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        AppUtils.isTestDevice(getApplicationContext());

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The listener is set before loadAd, so callbacks from the first load are caught.
        mAdView.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                sendEventDelayed(false, "onAdClosed");

            }
            @Override public void onAdLoaded() {
                boolean doEvent = AppUtils.shouldShowAd(AboutActivity.this);
                sendEventDelayed(doEvent, "onAdLoaded");
            }
            @Override public void onAdClicked(){
                // Log ad click to Analytics
                analytics.logEvent("AD_"+getLocalClassName(),null);
                AppUtils.shownCount++;
            }
        });

        // An ad is requested only when AppUtils.canShowAd allows it for this view.
        if(AppUtils.canShowAd(this,mAdView)) {
            mAdView.loadAd(adRequest);
        }

        getSupportActionBar().setTitle(LocaleStrings.appName);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Method", "onCreate");
        analytics.logEvent("AboutActivity", bundle);

        // Must exist before refreshAboutText below and before contentHandler runs, since both read
        // it.
        database = new SysDataDao(this);

        titleText = findViewById(R.id.textViewTitle);
        lastUpdateText = findViewById(R.id.textViewLastUpdateTime);

        aboutText = findViewById(R.id.textViewAbout);

        ratingButton = findViewById(R.id.btnRating);
        privacyButton = findViewById(R.id.btnPrivacy);

        checkButton1 = findViewById(R.id.btn1);
        checkButton2 = findViewById(R.id.btn2);
        checkButton3 = findViewById(R.id.btn3);
        checkButton4 = findViewById(R.id.btn4);
        checkButton5 = findViewById(R.id.btn5);


        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openRatingPage();
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openPrivacyActivity();
            }
        });

        checkButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                check(arg0);
            }
        });
        checkButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                check(arg0);
            }
        });
        checkButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                check(arg0);
            }
        });
        checkButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                check(arg0);
            }
        });
        checkButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                check(arg0);
            }
        });

        // The views and database are bound above, so the local text shows first; a successful
        // fetch may replace it later through contentHandler.
        refreshAboutText();
        lastUpdateText.setText("");
        updateLabels();
        boolean isConnected = checkNetwork();
        if (isConnected) {
            startFetch();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item with id Menu.FIRST, always shown in the action bar; onOptionsItemSelected
        // closes the screen for it.
        menu.add(Menu.NONE, Menu.FIRST, 1, LocaleStrings.mainScreen);
        menu.getItem(0).setIcon(R.drawable.home);
        menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == Menu.FIRST) {
            closeActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean doEvent = AppUtils.shouldShowAd(this);
        sendEventDelayed(doEvent, "Resume");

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
        // Drops any pending delayed ad event so it doesn't fire after the activity is gone.
        timer.cancel();
    }
}
