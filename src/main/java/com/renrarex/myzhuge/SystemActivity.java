/*
 * Runs the system settings screen, where a radio group picks between the ZHT and ZHC language
 * codes held in AppUtils.defaultLang. onCreate sets up the banner ad, logs an analytics event and
 * binds the views. It then checks the button for the current language and only after that attaches
 * the change listener. A change stores the new code, reloads the language strings through the
 * SysDataDao, points SignDao at the matching sign table and redraws the labels. Ad callbacks go
 * through scheduleEvent, which reports the event at once and again after a delay via a Timer and
 * the Handler.
 */
package com.renrarex.myzhuge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import app.data.SignDao;
import app.data.SysDataDao;

//region class : SystemActivity
public class SystemActivity extends AppCompatActivity {

    //region Variable
    private FirebaseAnalytics analytics;
    private SignDao signRepository;

    private TextView titleText;
    private TextView langText;
    private RadioButton zhtButton;
    private RadioButton zhcButton;
    private RadioGroup langGroup;

    /**
     * Passed to AppUtils.initLanguage each time the language changes.
     */
    private SysDataDao database;

    /**
     * Replaced on each scheduleEvent call, because a cancelled Timer cannot schedule again;
     * onDestroy cancels it for good.
     */
    Timer timer = new Timer();
    /**
     * Built with no Looper while the activity is constructed, so it handles messages on the main
     * thread. It turns a delayed timer tick back into an ad event there, always with doLoad true.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String eventType = data.getString("eventType");
            AppUtils.onAdEvent(SystemActivity.this, true, eventType);
        }
    };

    //region exit
    private void exit() {
        this.finish();
    }
    //endregion

    //region checkNetwork
    public boolean checkNetwork() {
        // Shows a short offline toast when AppUtils reports no network, and returns that same
        // result.
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = AppUtils.isNetworkAvailable(cm);
        if (!result) {
            Toast.makeText(SystemActivity.this, LocaleStrings.networkOffline, Toast.LENGTH_SHORT).show();
        }
        return result;
    }
    //endregion

    //region ensureNetwork
    public void ensureNetwork() {
        // Runs the check only for its toast; the result is dropped.
        this.checkNetwork();
    }
    //endregion

    //region scheduleEvent
    public void scheduleEvent(boolean doLoad, final String eventType) {
        // The event is reported now with the caller's doLoad, then again after
        // AppConfig.adDelayMillis with doLoad true. Cancelling and replacing the timer first means
        // only the last queued repeat fires: onAdLoaded followed by onAdClosed within the delay
        // sends only the onAdClosed repeat.
        AppUtils.onAdEvent(this, doLoad, eventType);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, so the event is handed to the handler instead of
                // calling AppUtils here.
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("eventType", eventType);
                message.setData(data);
                handler.sendMessage(message);
            }
        };
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = new Timer();
        }
        timer.schedule(task, AppConfig.adDelayMillis);
    }
    //endregion

    //region refreshTexts
    public void refreshTexts() {
        // Any exception while setting the three texts is printed and ignored, so a language change
        // does not end the activity.
        try {
            getSupportActionBar().setTitle(LocaleStrings.appName);
            titleText.setText(LocaleStrings.systemSettings);
            langText.setText(LocaleStrings.language);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Override
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);

        AppUtils.isTestDevice(getApplicationContext());
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The first report carries shouldShowAd's answer; the delayed repeat always passes
                // true.
                boolean doLoad = AppUtils.shouldShowAd(SystemActivity.this);
                scheduleEvent(doLoad, "onAdLoaded");
            }

            @Override
            public void onAdClosed() {
                scheduleEvent(false, "onAdClosed");
            }

            @Override
            public void onAdClicked() {
                // Logs AD_ plus the local class name and raises the click count shared in
                // AppUtils.
                analytics.logEvent("AD_" + getLocalClassName(), null);
                AppUtils.shownCount++;
            }
        });
        // The ad is requested only when AppUtils allows it for this view; the listener is set
        // either way.
        if (AppUtils.canShowAd(this, mAdView)) {
            mAdView.loadAd(adRequest);
        }

        getSupportActionBar().setTitle(LocaleStrings.appName);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Method", "onCreate");
        analytics.logEvent("SystemActivity", bundle);

        this.titleText = findViewById(R.id.textViewTitle);
        this.langText = findViewById(R.id.textViewLang);
        this.langGroup = findViewById(R.id.radioGroupLang);
        this.zhtButton = findViewById(R.id.radioButton_ZHT);
        this.zhcButton = findViewById(R.id.radioButton_ZHC);

        this.database = new SysDataDao(this);
        this.signRepository = new SignDao(this);

        this.refreshTexts();

        // Done before the listener is attached, so setting the first button does not rerun the
        // language switch. The match ignores case, and any code other than ZHT or ZHC leaves both
        // buttons unchecked.
        switch(AppUtils.defaultLang.toUpperCase()){
            case "ZHT":
                zhtButton.setChecked(true);
                break;
            case "ZHC":
                zhcButton.setChecked(true);
                break;
        }
        this.langGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int rid) {
                // Any other id leaves defaultLang unchanged, but the logging and reload below
                // still run.
                switch (rid) {
                    case R.id.radioButton_ZHC:
                        AppUtils.defaultLang = "ZHC";
                        break;
                    case R.id.radioButton_ZHT:
                        AppUtils.defaultLang = "ZHT";
                        break;
                }
                analytics.logEvent("LANG_" + AppUtils.defaultLang, null);

                // defaultLang must be set first, because both this reload and the table name read
                // it; ZHC gives the table sign_zhc.
                AppUtils.initLanguage(database);
                SignDao.tableName = "sign_" + AppUtils.defaultLang.toLowerCase();

                refreshTexts();
            }
        });

        // Only warns with a toast when offline; the screen stays usable.
        this.ensureNetwork();
    }
    //endregion

    //region onCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is the id onOptionsItemSelected maps to exit. getItem(0) relies on this being
        // the first item.
        menu.add(Menu.NONE, Menu.FIRST, 1, LocaleStrings.mainScreen);
        menu.getItem(0).setIcon(R.drawable.home);
        menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
    //endregion

    //region onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item added in onCreateOptionsMenu; it just closes this screen.
            case Menu.FIRST:
                this.exit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion

    //region onStart
    @Override
    protected void onStart() {
        super.onStart();
    }
    //endregion

    //region onStop
    @Override
    protected void onStop() {
        super.onStop();
    }
    //endregion

    //region onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any queued delayed ad event so it cannot reach the handler after the activity is
        // gone.
        timer.cancel();
    }
    //endregion

    //endregion
}
//endregion
