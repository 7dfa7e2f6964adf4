/*
 * Runs the home screen. onCreate prepares the local database, resyncs sign data when the app
 * version or language changed, and signs in to Firebase Auth. Once a user is signed in, it
 * schedules a sync of the remote sys_data node into local SysDataDao records. A background thread
 * checks the store for a newer version, and versionHandler offers an update dialog. Banner ad
 * events are reported at once and again after a delay through eventTimer. Firebase Database goes
 * offline in onPause and online in onResume, and the auth listener is attached only between
 * onStart and onStop.
 */
package com.renrarex.myzhuge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import app.data.AppConfig;
import app.data.AppUtils;
import app.data.DatabaseHelper;
import app.data.LocaleStrings;
import app.data.SignDao;
import app.data.SignEntry;
import app.data.SignLoader;
import app.data.SortableEntry;
import app.data.StringCipher;
import app.data.SysDataDao;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so the back-press state outlives a recreated activity. backPressed marks a pending
     * first press, and timerExpired marks that backPressTask has already run.
     */
    private static Boolean backPressed = false;
    private static Boolean timerExpired = false;
    private Button randomButton;
    private Button logButton;
    private Button aboutButton;
    private TextView titleText;
    FirebaseAuth auth;
    FirebaseAuth.AuthStateListener authListener;
    private SysDataDao database;
    private FirebaseAnalytics analytics;

    /**
     * Created only in scheduleSync; once it is non-null, later sign-in callbacks don't schedule
     * another sync.
     */
    Timer syncTimer;
    private DatabaseReference dbReference;
    private ValueEventListener valueListener;

    private SignDao signSync;
    String currentVersion = "";
    /**
     * Collects each sort key seen in the latest snapshot and is cleared at the start of every
     * onDataChange.
     */
    private Hashtable syncedKeys = new Hashtable();
    Timer backPressTimer = new Timer();

    /**
     * Holds at most the latest pending delayed ad event; sendEventDelayed replaces it and
     * onDestroy cancels it.
     */
    Timer eventTimer = new Timer();

    /**
     * Handles the delayed ad message on the activity's thread, always with doEvent true.
     */
    Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String eventType = msg.getData().getString("eventType");
            AppUtils.onAdEvent(MainActivity.this, true, eventType);
        }
    };

    private void openAboutActivity() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void openUserLog() {
        final Bundle bundle = new Bundle();

        // The target screen gets a "random" extra set to null.
        bundle.putSerializable("random", null);
        final Intent intent = new Intent(this, UserLogActivity.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void openRandomActivity() {
        final Bundle bundle = new Bundle();

        bundle.putSerializable("random", null);
        final Intent intent = new Intent(this, RandomActivity.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void openSystemActivity() {
        Intent intent = new Intent(this, SystemActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on the main thread with versionRunnable's result. The dialog shows only when the
     * fetched name is non-empty and differs from currentVersion ignoring case: current "1.2" with
     * fetched "1.3" prompts, while "1.2" or "" does not. Confirm logs UPDATE_APP and opens the
     * store page; cancel only dismisses.
     */
    Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String newVersion = msg.getData().getString("newVersion");
            boolean isSameVersion = currentVersion.equalsIgnoreCase(newVersion);

            if (!isSameVersion && !newVersion.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                String prompt = LocaleStrings.currentVersion + currentVersion + "\n" + LocaleStrings.latestVersion + newVersion + "\n\n" + LocaleStrings.updatePrompt;
                builder.setMessage(prompt).setPositiveButton(LocaleStrings.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                analytics.logEvent("UPDATE_APP", null);

                                // open store
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.storeUrl));
                                startActivity(intent);
                            }
                        })

                        .setNegativeButton(LocaleStrings.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                builder.show();
            }
        }
    };

    public void startVersionCheck() {
        // Set before the thread starts because versionHandler compares against it.
        currentVersion = AppUtils.getAppVersionName(this);
        new Thread(versionRunnable).start();
    }

    Runnable versionRunnable = new Runnable() {
        @Override
        public void run() {
            // The fetch runs on a background thread, and its result is always posted, even when
            // empty; versionHandler decides whether to prompt.
            String text = AppUtils.fetchLatestVersion(AppConfig.storeUrl);
            // send to handler
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("newVersion", text);
            message.setData(bundle);
            versionHandler.sendMessage(message);
        }
    };

    /**
     * Runs 2000 ms after a scheduled first back press; it clears the pending press and records
     * that it has run.
     */
    TimerTask backPressTask = new TimerTask() {
        @Override
        public void run() {
            backPressed = false;
            timerExpired = true;
        }
    };

    /**
     * Reads the installed versionName, which stays empty if the package lookup fails, and compares
     * it with the stored APP_VERSION record. Signs are resynced when the record is missing, when
     * the stored version differs, or when the saved language differs from AppUtils.defaultLang.
     * The record is saved only in the first two cases, so a language-only change resyncs without
     * rewriting it.
     */
    public void syncAppVersion() {
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo;

            String versionName = "";
            try {
                packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            SortableEntry rec = database.findBySysId("APP_VERSION");

            int isNew = 0;
            int needSync = 0;
            if (rec == null) {
                rec = new SortableEntry();
                rec.setSortKey("APP_VERSION");
                isNew = 1;
            } else if (rec.getDetail().compareTo(versionName) != 0) {
                needSync = 1;
            }

            String defaultLang = AppUtils.loadLanguage(database);
            boolean langChanged = !defaultLang.equalsIgnoreCase(AppUtils.defaultLang);

            if (isNew == 1 || needSync == 1 || langChanged) {
                this.syncAllSigns(getApplicationContext());

                rec.setDetail(versionName);
                rec.setNote(AppUtils.getTimestamp("-"));

                if (isNew == 1 || needSync == 1) {
                    database.save(rec);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors the loaded signs for one language into the table named sign_ plus the lowercased
     * code, so "ZHT" gives sign_zht. Unknown sign numbers are inserted, and existing ones are
     * updated only when updateTime differs. Rows whose sign number is not a key of the loaded
     * table are then deleted. Errors are printed, and the loop stops where it failed.
     */
    public void syncSignData(Context context, String langCode) {
        try {
            Hashtable signs = SignLoader.loadSigns(context, langCode);
            signSync = new SignDao(this);
            // Static, so every SignDao call after this line targets this language's table until
            // the next assignment.
            SignDao.tableName = "sign_" + langCode.toLowerCase();
            for (Object key : signs.keySet()) {

                SignEntry se = (SignEntry) signs.get(key);

                SignEntry se_old = signSync.findBySignNo(se.getSignNo());

                if (se_old == null) {
                    signSync.insert(se);
                    Log.d("Sync_Sign:insert", se.getSignNo());
                } else {
                    // An equal update time means the stored row is current, so it is not
                    // rewritten.
                    if (se_old.getUpdateTime().compareTo(se.getUpdateTime()) == 0) {
                        continue;
                    }
                    signSync.update(se);
                    Log.d("Sync_Sign:update", se.getSignNo());
                }
            }

            // Runs after the upsert pass, over every row now in the table.
            for (SignEntry se : signSync.findAll()) {
                if (!signs.containsKey(se.getSignNo())) {
                    signSync.deleteBySignNo(se.getSignNo());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Syncs ZHT and then ZHC, so SignDao.tableName is left on ZHC's table afterwards.
     */
    public void syncAllSigns(Context context) {
        try {
            syncSignData(getApplicationContext(), "ZHT");
            syncSignData(getApplicationContext(), "ZHC");
        } catch (Exception ex) {
            Log.d("Sync_Sign_All", ex.getMessage());
        }
    }

    public void setupExtras() {
    }

    public boolean checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


        if (!AppUtils.isNetworkAvailable(manager)) {
            // checkNetwork can run on syncTimer's thread, so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, LocaleStrings.networkOffline, Toast.LENGTH_SHORT).show();
                }
            });

            return false;
        }
        return true;
    }

    /**
     * Starts the remote sync only when the device is online and sync is true.
     */
    public void syncIfConnected(boolean sync) {
        boolean isConnected = checkNetwork();
        if (isConnected && sync) {
            startFirebaseSync();
        }
    }

    /**
     * Reports at once with doEvent, then repeats with doEvent true after AppConfig.adDelayMillis.
     * Replacing eventTimer keeps only the latest call's repeat, because a cancelled Timer accepts
     * no new tasks.
     */
    public void sendEventDelayed(boolean doEvent, String eventType) {
        AppUtils.onAdEvent(MainActivity.this, doEvent, eventType);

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
        if (eventTimer != null) {
            eventTimer.cancel();
            eventTimer.purge();
            eventTimer = new Timer();
        }
        eventTimer.schedule(timerTask, AppConfig.adDelayMillis);
    }

    /**
     * Formats today as MM-dd in the default time zone. If today is 01-01 or 12-25, the three
     * navigation buttons turn red; otherwise their colours are left alone.
     */
    public void highlightHolidays() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        String today = sdf.format(new Date());
        String[] holidays = new String[2];

        holidays[0] = "01-01";
        holidays[1] = "12-25";
        int todayIsHoliday = 0;

        for (int i = 0; i < holidays.length; i++) {
            if (today.equalsIgnoreCase(holidays[i])) {
                todayIsHoliday = 1;
            }
        }


        if (todayIsHoliday == 1) {
            randomButton.setTextColor(Color.RED);
            logButton.setTextColor(Color.RED);
            aboutButton.setTextColor(Color.RED);


        }
    }

    /**
     * Called from onCreate and from every onResume, so LocaleStrings values changed while away
     * show on return.
     */
    public void updateLabels() {
        try {
            getSupportActionBar().setTitle(LocaleStrings.appName);

            titleText.setText(LocaleStrings.navMain);
            randomButton.setText(LocaleStrings.divination);
            logButton.setText(LocaleStrings.divinationRecords);
            aboutButton.setText(LocaleStrings.usageGuideLabel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs syncIfConnected(true) once, one second later, on a new timer thread.
     */
    public void scheduleSync() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("syncFirebase", "run");
                syncIfConnected(true);
            }
        };
        syncTimer = new Timer();
        syncTimer.schedule(timerTask, 1000);
    }

    /**
     * Attaches a persistent listener to the appName/sys_data node, so onDataChange runs for the
     * current data and again on each later change.
     */
    public void startFirebaseSync() {

        dbReference = FirebaseDatabase.getInstance().getReference(AppConfig.appName + "/sys_data");

        valueListener = dbReference.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    SortableEntry appRec = null;
                    // Each snapshot starts with AppUtils.allowedScreens and syncedKeys emptied.
                    AppUtils.allowedScreens.clear();
                    syncedKeys.clear();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        appRec = AppUtils.fetchSysRecord(child);
                        // Children that fetchSysRecord returns null for are skipped.
                        if (appRec == null) {
                            continue;
                        }

                        if (!syncedKeys.containsKey(appRec.sortKey)) {
                            syncedKeys.put(appRec.sortKey, "");
                        }

                        SortableEntry rec = database.findBySysId(appRec.sortKey);

                        int isNew = 0;
                        int isUpdate = 0;

                        if (rec == null) {
                            rec = new SortableEntry();
                            isNew = 1;
                        } else {
                            // The note acts as a change stamp: a stored note "A" against a remote
                            // "B" rewrites the row, while equal notes skip the save.
                            if (rec.getNote().compareTo(appRec.note) != 0) {
                                isUpdate = 1;
                            }
                        }

                        if (isNew == 1 || isUpdate == 1) {

                            rec.setSortKey(appRec.sortKey);
                            rec.setDetail(appRec.detail);
                            rec.setNote(appRec.note);

                            database.save(rec);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AppUtils.loadAdShowList(database);
                    AppUtils.loadAdViewDelay(database);

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns on crash report collection before the rest of setup.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        setContentView(R.layout.activity_main);

        // Ads SDK initialisation starts before the banner loads below; nothing waits for its
        // completion.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AppUtils.isTestDevice(getApplicationContext());

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The listener is set before loadAd, so the first load's callbacks are caught. A click
        // logs AD_ plus the class name and bumps AppUtils.shownCount.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                sendEventDelayed(false, "onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                boolean doEvent = AppUtils.shouldShowAd(MainActivity.this);
                sendEventDelayed(doEvent, "onAdLoaded");
            }

            @Override
            public void onAdClicked() {
                analytics.logEvent("AD_" + getLocalClassName(), null);
                AppUtils.shownCount++;
            }
        });

        if (AppUtils.canShowAd(this, mAdView)) {
            mAdView.loadAd(adRequest);
        }

        getSupportActionBar().setTitle(LocaleStrings.appName);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Method", "onCreate");
        analytics.logEvent("MainActivity", bundle);

        // The database is initialised and vacuumed before the DAOs are created and before
        // syncAppVersion reads them.
        DatabaseHelper.initDatabase(getBaseContext());

        DatabaseHelper.vacuumDatabase(this);

        database = new SysDataDao(this);
        signSync = new SignDao(this);
        syncAppVersion();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Each nav button is sized below to half this width and 180 px tall, so a 1080 px screen
        // gives 540 by 180.
        int screenWidth = displaymetrics.widthPixels;

        titleText = findViewById(R.id.textViewTitle);
        randomButton = findViewById(R.id.btnRandom);
        logButton = findViewById(R.id.btnLog);
        aboutButton = findViewById(R.id.btnAbout);

        // defaultLang is read from storage before initLanguage runs, and updateLabels then applies
        // the resulting strings.
        AppUtils.defaultLang = AppUtils.loadLanguage(database);
        AppUtils.initLanguage(database);

        updateLabels();


        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openRandomActivity();
            }
        });
        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openUserLog();
            }
        });
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openAboutActivity();
            }
        });

        randomButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, 180));
        logButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, 180));
        aboutButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, 180));


        try {
            // Email and password are decrypted from AppConfig values; the sign-in result is only
            // logged. Any exception is printed and onCreate carries on.
            String em = StringCipher.decrypt(AppConfig.encryptedValue1);
            String pwd = StringCipher.decrypt(AppConfig.encryptedValue2);
            auth = FirebaseAuth.getInstance();
            auth.signInWithEmailAndPassword(em, pwd)
                    .addOnCompleteListener(MainActivity.this, new OnCompleteListener<Object>() {
                        @Override
                        public void onComplete(Task<Object> task) {
                            if (task.isSuccessful()) {
                                Log.d("MainActivity", "signInWithEmail:success");
                            } else {
                                Log.d("MainActivity", "signInWithEmail:failure", task.getException());
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Registered in onStart and removed in onStop. The first callback with a signed-in
            // user schedules the sync, and a non-null syncTimer stops any repeat.
            authListener = new FirebaseAuth.AuthStateListener() {

                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        // User is signed in
                        Log.d("onAuthStateChanged", LocaleStrings.login + user.getUid());
                        if (syncTimer == null) {
                            scheduleSync();
                        }
                    } else {
                        Log.d("onAuthStateChanged", LocaleStrings.logout);
                    }
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.setupExtras();

        // The store version check runs only when online.
        boolean isConnected = checkNetwork();
        if (isConnected) {
            this.startVersionCheck();
        }
        highlightHolidays();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, 1, LocaleStrings.systemSettings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventTimer.cancel();
        backPressTimer.cancel();
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        if (valueListener != null) {
            dbReference.removeEventListener(valueListener);
        }
    }

    /**
     * The first back press sets backPressed, shows the exit prompt and schedules backPressTask,
     * but only while that task has not yet run. A press while backPressed is true finishes and
     * ends the process. Once timerExpired is true, nothing clears backPressed again, so the next
     * press after that exits regardless of delay. Home is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                backPressed = true;
                Toast.makeText(this, LocaleStrings.exitAgainPrompt, Toast.LENGTH_SHORT).show();
                if (!timerExpired) {
                    backPressTimer.schedule(backPressTask, 2000);
                }
            } else {
                this.finish();
                System.exit(0);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            openSystemActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (FirebaseDatabase.getInstance() != null) {
            // The database connection is dropped while the screen is hidden; onResume reconnects
            // it.
            FirebaseDatabase.getInstance().goOffline();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No ad event is sent while AppUtils.firstCheck is true.
        if (!AppUtils.firstCheck) {
            boolean doEvent = AppUtils.shouldShowAd(this);
            sendEventDelayed(doEvent, "Resume");
        }

        if (FirebaseDatabase.getInstance() != null) {
            FirebaseDatabase.getInstance().goOnline();
        }

        updateLabels();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the removal in onStop so auth callbacks arrive only while the screen is
        // started.
        auth.addAuthStateListener(authListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        auth.removeAuthStateListener(authListener);
    }
}
