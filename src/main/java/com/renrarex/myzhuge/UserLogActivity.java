/*
 * Lists the user's saved divination records from UserLogDao and lets them be deleted one at a time
 * or all together, each after a confirmation dialog. Every deletion goes to the DAO, and then
 * loadLogs rereads all records and installs a fresh LogAdapter, which also enables or disables the
 * clear-all button. For each row the adapter looks up the sign texts by sign number through
 * SignDao and offers a button that expands or collapses them. The banner ad is wired as on the
 * settings screen: ad callbacks and onResume go through scheduleEvent, which reports an event now
 * and again after a delay via a Timer and the Handler.
 */
package com.renrarex.myzhuge;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.data.AppConfig;
import app.data.AppUtils;
import app.data.UserLogEntry;
import app.data.LocaleStrings;
import app.data.SignDao;
import app.data.SignEntry;
import app.data.UserLogDao;

public class UserLogActivity extends AppCompatActivity {

    //region Variable
    private FirebaseAnalytics analytics;

    private SignDao signRepository;
    /**
     * Every read and delete of records goes through this DAO.
     */
    private UserLogDao logStore;
    private ListView logList;
    /**
     * Replaced by findAll on each loadLogs. The adapter reads this field at call time, so it
     * always shows the latest load.
     */
    private List<UserLogEntry> logs = new ArrayList<>();

    private TextView titleText;
    private Button deleteAllButton;

    /**
     * Replaced on each scheduleEvent call, because a cancelled Timer cannot schedule again;
     * onDestroy cancels it for good.
     */
    Timer timer = new Timer();
    /**
     * Built with no Looper while the activity is constructed, so the delayed event is reported on
     * the main thread, always with doLoad true.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String eventType = data.getString("eventType");
            AppUtils.onAdEvent(UserLogActivity.this,true, eventType);
        }
    };
    //endregion

    //region exit
    private void exit() {
        this.finish();
    }
    //endregion

    //region showDeleteAllDialog
    public void showDeleteAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocaleStrings.message);
        builder.setMessage(LocaleStrings.confirmDeleteAll);
        builder.setPositiveButton(LocaleStrings.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reloading after the delete refreshes the list and disables the clear-all button,
                // since the store is now empty.
                logStore.deleteAll();
                loadLogs();

                Toast.makeText(UserLogActivity.this, LocaleStrings.recordDeleted, Toast.LENGTH_SHORT).show();
            }
        });
        // Cancel only closes the dialog and deletes nothing.
        builder.setNegativeButton(LocaleStrings.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    //endregion

    //region scheduleEvent
    public void scheduleEvent(boolean doLoad, final String eventType) {
        // Reports the event now with the caller's doLoad and again after AppConfig.adDelayMillis
        // with doLoad true. Replacing the timer first keeps only the newest repeat, so a Resume
        // followed by onAdLoaded within the delay sends only the onAdLoaded repeat.
        AppUtils.onAdEvent(this, doLoad, eventType);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread, so the event is passed to the handler rather than
                // reported here.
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
        // Exceptions from setting the labels are printed and ignored.
        try {
            this.titleText.setText(LocaleStrings.divinationRecordsLabel);
            this.deleteAllButton.setText(LocaleStrings.clearAllRecords);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region loadLogs
    public void loadLogs() {
        // Each call rereads every record and builds a new adapter rather than notifying the old
        // one.
        this.logs = this.logStore.findAll();
        // An empty result disables clear-all and shows a no-records toast, which also happens
        // right after clearing everything.
        if (this.logs.size() == 0) {
            this.deleteAllButton.setEnabled(false);
            Toast.makeText(UserLogActivity.this, LocaleStrings.noRecordsFound, Toast.LENGTH_SHORT).show();
        } else {
            this.deleteAllButton.setEnabled(true);
        }

        // The list view is looked up again on each load before the new adapter is set.
        logList = findViewById(R.id.list_view_user_log);
        logList.setAdapter(new LogAdapter());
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
        setContentView(R.layout.activity_user_log);

        AppUtils.isTestDevice(getApplicationContext());
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The first report carries shouldShowAd's answer; the delayed repeat always passes
                // true.
                boolean doLoad = AppUtils.shouldShowAd(UserLogActivity.this);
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
        // The ad is requested only when AppUtils allows it; the listener is set either way.
        if (AppUtils.canShowAd(this, mAdView)) {
            mAdView.loadAd(adRequest);
        }

        getSupportActionBar().setTitle(LocaleStrings.appName);

        this.analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Method", "onCreate");
        this.analytics.logEvent("UserLogActivity", bundle);

        this.signRepository = new SignDao(this);
        // Both DAOs must exist before loadLogs, because the adapter uses SignDao for each row and
        // the record list comes from UserLogDao.
        this.logStore = new UserLogDao(this);

        this.titleText = findViewById(R.id.textViewTitle);
        this.deleteAllButton = findViewById(R.id.btnDeleteAll);

        // The labels and the clear-all click handler are set before loadLogs, which may disable
        // the button.
        this.refreshTexts();

        this.deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });

        this.loadLogs();
    }
    //endregion

    //region onCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is the id onOptionsItemSelected maps to exit, and getItem(0) relies on this
        // item being first.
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
            case Menu.FIRST:
                this.exit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen reports a Resume ad event and queues its delayed repeat,
        // replacing any earlier one.
        boolean doLoad = AppUtils.shouldShowAd(UserLogActivity.this);
        scheduleEvent(doLoad, "Resume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any queued delayed ad event so it cannot reach the handler after the activity is
        // gone.
        timer.cancel();
    }
    //endregion

    //region Class : LogAdapter
    private class LogAdapter extends BaseAdapter {
        /**
         * Holds a row's views in its tag so a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            TextView updateTimeText;
            TextView logIdText;
            TextView signIndexText;
            TextView signNoText;
            TextView signCidText;
            TextView questionText;
            LinearLayout detailLayout;
            TextView topicText;
            TextView memo1Text;
            TextView memo2Text;
            Button deleteButton;
            Button detailButton;
        }

        @Override
        public int getCount() {
            // Reads the current list, which loadLogs swaps together with the adapter, so the count
            // matches the rows shown.
            return logs.size();
        }

        @Override
        public Object getItem(int location) {
            return logs.get(location);
        }

        @Override
        public long getItemId(int location) {
            // The position serves as the id; deletes instead use the log id shown in the row.
            return location;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                View view = convertView;
                ViewHolder viewHolder;
                // Inflation, lookups and both click listeners happen only for a new row; a
                // recycled row keeps them and only gets new data below.
                if (view == null) {
                    view = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.list_view_user_log, null);

                    viewHolder = new ViewHolder();
                    viewHolder.signIndexText = view.findViewById(R.id.sign_idx);
                    viewHolder.logIdText = view.findViewById(R.id.log_id);
                    viewHolder.updateTimeText = view.findViewById(R.id.update_time);
                    viewHolder.signNoText = view.findViewById(R.id.sign_no);
                    viewHolder.signCidText = view.findViewById(R.id.sign_cid);
                    viewHolder.questionText = view.findViewById(R.id.question);

                    viewHolder.detailLayout = view.findViewById(R.id.detailLinearLayout);
                    viewHolder.topicText = view.findViewById(R.id.textTopic);
                    viewHolder.memo1Text = view.findViewById(R.id.textMemo1);
                    viewHolder.memo2Text = view.findViewById(R.id.textMemo2);

                    viewHolder.deleteButton = view.findViewById(R.id.btnDelete);
                    viewHolder.detailButton = view.findViewById(R.id.btnDetail);
                    // A new row starts collapsed, with the button offering to show the sign texts.
                    viewHolder.detailButton.setText(LocaleStrings.showSignText);

                    viewHolder.detailLayout.setVisibility(LinearLayout.INVISIBLE);//VISIBLE、INVISIBLE（採用佔位）、GONE（不採用佔位）
                    // INVISIBLE alone keeps the layout's space, so the 1x1 size shrinks the hidden
                    // detail area to a single pixel.
                    viewHolder.detailLayout.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

                    final ViewHolder finalViewHolder = viewHolder;
                    finalViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UserLogActivity.this);
                            builder.setTitle(LocaleStrings.message);
                            builder.setMessage(LocaleStrings.confirmDelete);
                            builder.setPositiveButton(LocaleStrings.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Reads the log id from the row's text at click time, so a
                                    // recycled row deletes the record it shows now, not the one it
                                    // was built for.
                                    logStore.deleteByLogId(finalViewHolder.logIdText.getText().toString());

                                    loadLogs();

                                    Toast.makeText(UserLogActivity.this, LocaleStrings.recordDeleted, Toast.LENGTH_SHORT).show();
                                }
                            });
                            builder.setNegativeButton(LocaleStrings.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            builder.show();
                        }
                    });

                    viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button text holds the state. If it reads the show text, the area
                            // is collapsed and is widened to full width with wrapped height.
                            // Otherwise it goes back to 1x1, which hides it even though visibility
                            // stays VISIBLE.
                            finalViewHolder.detailLayout.setVisibility(LinearLayout.VISIBLE);
                            if (finalViewHolder.detailButton.getText().equals(LocaleStrings.showSignText)) {

                                finalViewHolder.detailButton.setText(LocaleStrings.hideSignText);
                                finalViewHolder.detailLayout.setLayoutParams(
                                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            } else {

                                finalViewHolder.detailButton.setText(LocaleStrings.showSignText);
                                finalViewHolder.detailLayout.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

                            }
                        }
                    });

                    view.setTag(viewHolder);
                } else {
                    // A recycled row keeps its own listeners and expanded or collapsed state; only
                    // the fields below are rewritten.
                    viewHolder = (ViewHolder) view.getTag();
                }

                Log.d("UserLogActivity", String.valueOf(position));


                final UserLogEntry log = logs.get(position);
                // Rows are numbered from one, so position 0 shows 1.
                viewHolder.signIndexText.setText(String.valueOf(position + 1));
                viewHolder.logIdText.setText(log.getLogId());
                viewHolder.updateTimeText.setText(LocaleStrings.time + ":" + log.getUpdateTime());
                viewHolder.signNoText.setText(LocaleStrings.signNumber + ":" + log.getSignNo());
                viewHolder.questionText.setText(LocaleStrings.question + ":" + log.getQuestion());

                // Looked up by the record's sign number in whatever table SignDao.tableName
                // currently names. A sign number with no entry there leaves the sign texts empty.
                SignEntry sign = signRepository.findBySignNo(log.getSignNo());
                // A missing sign falls back to a new empty SignEntry, so the four setText calls
                // below still run.
                if (sign == null) {
                    sign = new SignEntry();
                }

                viewHolder.signCidText.setText(sign.getSignCid());
                viewHolder.topicText.setText(sign.getTopic());
                viewHolder.memo1Text.setText(sign.getMemo1());
                viewHolder.memo2Text.setText(sign.getMemo2());

                return view;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
    //endregion

}
