/*
 * Draws a sign numbered 1 to 384 and shows its topic and two memos from SignDao on a result panel
 * that replaces the input panel. A sign comes from a plain random draw, from up to three typed
 * digits, or from up to three characters turned into a number by WordNumbers. The last two add a
 * random draw and wrap the sum into range. From the result the user can save a note with the sign
 * number to UserLogDao, once per result until reset, or share the shown text. Ad callbacks and
 * resumes feed scheduleEvent, which reports at once and again after a delay through the shared
 * timer and eventHandler.
 */
package com.renrarex.myzhuge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.data.AppConfig;
import app.data.AppUtils;
import app.data.UserLogEntry;
import app.data.LocaleStrings;
import app.data.SignDao;
import app.data.SignEntry;
import app.data.SysDataDao;
import app.data.UserLogDao;
import app.data.WordNumbers;

public class RandomActivity extends AppCompatActivity {
    private ScrollView inputPanel;
    private ScrollView resultPanel;

    private TextView titleView;
    private TextView subtitleView;
    private TextView subtitle2View;

    private TextView descView;
    private TextView signNoView;
    private TextView topicView;
    private TextView memo1View;
    private TextView memo2View;

    private Button runButton;
    private Button runNoButton;
    private Button runWordButton;
    private Button resetButton;
    private Button saveButton;

    private SignDao signStore;
    private UserLogDao historyStore;

    private FirebaseAnalytics analytics;

    /**
     * Zero-padded three-digit number of the shown sign, e.g. 007; it is empty until showResult
     * runs and is stored with each saved note.
     */
    String currentNumber = "";

    /**
     * Replaced with a fresh Timer by each scheduleEvent call and cancelled in onDestroy.
     */
    Timer timer = new Timer();
    /**
     * Created with the activity on the UI thread, so messages posted from the Timer thread are
     * handled back on the UI thread, always reporting with true.
     */
    Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            String action = bundle.getString("eventType");

            AppUtils.onAdEvent(RandomActivity.this,true,action);
        }
    };

    private void closeActivity() {
        finish();
    }

    // 顯示輸入面板的方法
    private void showInputPanel() {
        // 改變可見性
        inputPanel.setVisibility(View.VISIBLE);
        // Re-enabling save here is what allows another note after one was saved, since showResult
        // leaves the save button as it is.
        resultPanel.setVisibility(View.INVISIBLE);
        // 按鈕可以被按下
        saveButton.setEnabled(true);
    }

    // 顯示結果面板的方法
    private void showResult(int num) {

        // 取得標籤號碼
        String numstr = String.format("%03d", num);
        // %03d pads to three digits, so 7 becomes 007 and 384 stays 384; this string is the lookup
        // key for findBySignNo and the number saved with notes.
        currentNumber = numstr;

        SignEntry sign = signStore.findBySignNo(numstr);

        signNoView.setText(LocaleStrings.signNumberLabel + ":" + numstr);
        // Full-width commas in the stored text are shown as an ASCII comma followed by a space.
        topicView.setText(sign.getTopic().replace("，",", "));
        memo1View.setText(sign.getMemo1().replace("，",", "));
        memo2View.setText(sign.getMemo2().replace("，",", "));

        // 改變可見性
        inputPanel.setVisibility(View.INVISIBLE);
        resultPanel.setVisibility(View.VISIBLE);
    }

    // 將籤號碼設定為亂數號碼
    private void randomizeNumber() {
        // Takes the draw straight from AppUtils.randomInRange(1, 384) with no user input involved.
        int num = AppUtils.randomInRange(1, 384);

        showResult(num);
    }

    // 籤號碼輸入的方法
    private void showNumberDialog() {
        // Builds a keypad dialog whose digit buttons collect up to three digits in resultView
        // through appendDigit, with clear and backspace; confirm turns the digits into a sign
        // number.
        AlertDialog.Builder builder = new AlertDialog.Builder(RandomActivity.this);

        LayoutInflater inflater = getLayoutInflater();

        builder.setTitle(LocaleStrings.numberDivination);

        final View numbview = inflater.inflate(R.layout.dialog_no, null);

        builder.setView(numbview);

        final TextView view_title = numbview.findViewById(R.id.textViewTitle);
        final Button btnNo0 = numbview.findViewById(R.id.btnNo0);
        final Button btnNo1 = numbview.findViewById(R.id.btnNo1);
        final Button btnNo2 = numbview.findViewById(R.id.btnNo2);
        final Button btnNo3 = numbview.findViewById(R.id.btnNo3);
        final Button btnNo4 = numbview.findViewById(R.id.btnNo4);
        final Button btnNo5 = numbview.findViewById(R.id.btnNo5);
        final Button btnNo6 = numbview.findViewById(R.id.btnNo6);
        final Button btnNo7 = numbview.findViewById(R.id.btnNo7);
        final Button btnNo8 = numbview.findViewById(R.id.btnNo8);
        final Button btnNo9 = numbview.findViewById(R.id.btnNo9);
        Button btnClear = numbview.findViewById(R.id.btnClear);
        Button btnBack = numbview.findViewById(R.id.btnBack);
        final TextView resultView = numbview.findViewById(R.id.resultTextView);

        view_title.setText(LocaleStrings.numberInputLimit);

        btnClear.setText(LocaleStrings.clearAction);
        btnBack.setText(LocaleStrings.goBack);

        // 點選數字按鈕的事件處理
        btnNo0.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                appendDigit(v, resultView);
            }
        });

        btnNo1.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                appendDigit(v, resultView);
            }
        });

        btnNo2.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                appendDigit(v, resultView);
            }
        });
        btnNo3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                appendDigit(v, resultView);
            }
        });
        btnNo4.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                appendDigit(v, resultView);
            }
        });
        btnNo5.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                appendDigit(v, resultView);
            }
        });
        btnNo6.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                appendDigit(v, resultView);
            }
        });
        btnNo7.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                appendDigit(v, resultView);
            }
        });
        btnNo8.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                appendDigit(v, resultView);
            }
        });
        btnNo9.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                appendDigit(v, resultView);
            }
        });

        // 點選「清除」按鈕的事件處理
        btnClear.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Clearing leaves a single space, which trim turns back into empty for backspace,
                // appendDigit and confirm.
                resultView.setText(" ");
            }
        });

        // 點選「返回」按鈕的事件處理
        btnBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Example: 12 becomes 1, and 1 becomes empty, which is stored as a single space
                // just as the clear button does.
                String tmp = resultView.getText().toString().trim();

                // 如果長度大於0，則刪除末尾一個字元
                if (tmp.length() >= 1) {
                    tmp = tmp.substring(0, tmp.length() - 1);

                    if (tmp.equals("")) {
                        tmp = " ";
                    }

                    resultView.setText(tmp);
                }
            }
        });

        // 「確定」按鈕的設定
        builder.setPositiveButton(LocaleStrings.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A cleared or untouched field trims to empty and only shows the warning; the
                // dialog still closes, as positive buttons dismiss it.
                String numstr = resultView.getText().toString().trim();

                if (numstr.length() == 0) {
                    Toast.makeText(RandomActivity.this, LocaleStrings.emptyInputWarning, Toast.LENGTH_SHORT).show();
                } else {
                    // The typed number is offset by a random draw, so the same input need not give
                    // the same sign; e.g. 10 plus a draw of 5 is 15, and 15 % 384 + 1 gives 16,
                    // shown as 016.
                    int num = ((numstr.length() != 0) ? Integer
                            .valueOf(numstr) : 0)
                            + AppUtils.randomInRange(1, 384);

                    // Modulo then plus one maps any non-negative sum into 1 to 384; e.g. 999 + 384
                    // = 1383, 1383 % 384 = 231, giving 232.
                    num = (num % 384) + 1;

                    showResult(num);
                }

            }
        });

        // 「取消」按鈕的設定
        builder.setNegativeButton(LocaleStrings.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // 顯示訊息對話框
        builder.show();
    }

    // 文字占卜的方法
    private void showWordDialog() {
        // Accepts up to three characters, converts them with WordNumbers.wordToNumber, then adds a
        // random draw and wraps the sum into 1 to 384 as the number dialog does.
        AlertDialog.Builder builder = new AlertDialog.Builder(RandomActivity.this);

        LayoutInflater inflater = getLayoutInflater();

        builder.setTitle(LocaleStrings.textDivination);

        final View wordview = inflater.inflate(R.layout.dialog_word, null);
        builder.setView(wordview);

        // 文字輸入元件的參照
        final EditText wordInput = wordview.findViewById(R.id.editTextWord);
        wordInput.setHint(LocaleStrings.chineseTextLimit);
        // 「確定」按鈕的設定
        builder.setPositiveButton(LocaleStrings.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String str = wordInput.getText().toString().trim();

                // 取得輸入文字的長度
                int len =  str.length();

                if (len == 0) {
                    Toast.makeText(RandomActivity.this, LocaleStrings.emptyInputWarning, Toast.LENGTH_SHORT).show();

                } else if (len <= 3) {
                    int num = WordNumbers.wordToNumber(str) + AppUtils.randomInRange(1, 384);
                    num = (num % 384) + 1;
                    showResult(num);
                } else {
                    Toast.makeText(RandomActivity.this, LocaleStrings.maxChineseCharsWarning, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 「取消」按鈕的設定
        builder.setNegativeButton(LocaleStrings.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // 顯示訊息對話框
        builder.show();
    }

    // 結果儲存的方法
    private void showSaveDialog() {
        // Collects an optional note and stores it with currentNumber as a UserLogEntry through
        // historyStore.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        builder.setTitle("");

        final View saveview = inflater.inflate(R.layout.dialog_save, null);
        builder.setView(saveview);

        final TextView title_view = saveview.findViewById(R.id.textViewTitle);
        final EditText memoInput = saveview.findViewById(R.id.editTextMemo);

        title_view.setText(LocaleStrings.divinationNote);

        memoInput.setText("");

        // 「確定」按鈕的設定
        builder.setPositiveButton(LocaleStrings.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String tmp = memoInput.getText().toString();

                // A blank or whitespace-only note is saved as LocaleStrings.emptyContent; any
                // other note is stored untrimmed.
                if (tmp.trim().equals("")) {
                    tmp = LocaleStrings.emptyContent;
                }

                Date curdate = new Date();

                UserLogEntry record = new UserLogEntry();

                // The log id is AppUtils.formatTimestamp of the current time, and the update time
                // is AppUtils.getTimestamp with a dash separator.
                record.setLogId(AppUtils.formatTimestamp(curdate));
                record.setSignNo(currentNumber);
                record.setQuestion(tmp);
                record.setUpdateTime(AppUtils.getTimestamp("-"));

                historyStore.insert(record);
                // Disabled after the insert so the same result is not saved twice; only
                // showInputPanel enables it again.
                saveButton.setEnabled(false);

                Toast.makeText(RandomActivity.this, LocaleStrings.recordAdded, Toast.LENGTH_SHORT).show();

            }
        });

        // 「取消」按鈕的設定
        builder.setNegativeButton(LocaleStrings.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Sends plain text with ACTION_SEND through a chooser titled with the given title, so the user
     * picks the receiving app each time.
     */
    private void shareText(String subject, String text, String title) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(sendIntent, title));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_random);

        AppUtils.initLanguage(new SysDataDao(getApplicationContext()));

        AdView mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                scheduleEvent(false,"onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                boolean doEvent = AppUtils.shouldShowAd(RandomActivity.this);

                scheduleEvent(doEvent,"onAdLoaded");
            }

            @Override
            public void onAdClicked() {
                analytics.logEvent("AD_" + getLocalClassName(), null);
                AppUtils.shownCount ++;
            }
        });

        if (AppUtils.canShowAd(this, mAdView))
            mAdView.loadAd(adRequest);

        getSupportActionBar().setTitle(LocaleStrings.appName);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Method", "onCreate");
        analytics.logEvent("RandomActivity", bundle);

        // Both stores are created once per activity; showResult reads signs and showSaveDialog
        // writes notes.
        signStore = new SignDao(this);
        historyStore = new UserLogDao(this);

        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Each draw button is half the screen width and 180 pixels high, e.g. 540 by 180 on a
        // display 1080 pixels wide; the height is not scaled by density.
        int width = dm.widthPixels;
        int buttonHeight = 180;

        inputPanel = findViewById(R.id.ScrollView1);
        resultPanel = findViewById(R.id.ScrollView2);

        // 按鈕工作元件
        titleView = findViewById(R.id.textViewTitle);
        subtitleView = findViewById(R.id.textViewTitle1);
        subtitle2View = findViewById(R.id.textViewTitle2);
        runButton = findViewById(R.id.btnRun);
        runNoButton = findViewById(R.id.btnRunNo);
        runWordButton = findViewById(R.id.btnRunWord);
        resetButton = findViewById(R.id.btnReset);
        saveButton = findViewById(R.id.btnSave);

        descView = findViewById(R.id.textDesc);
        signNoView = findViewById(R.id.textSign_No);
        topicView = findViewById(R.id.textTopic);
        memo1View = findViewById(R.id.textMemo1);
        memo2View = findViewById(R.id.textMemo2);

        // Labels are applied only after every view is found, because applyLabels writes to them.
        applyLabels();

        // runButton 按鈕的點選事件
        runButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                randomizeNumber();
            }
        });

        // runNoButton 按鈕的點選事件
        runNoButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                showNumberDialog();
            }
        });

        runWordButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                showWordDialog();
            }
        });

        // resetButton按鈕的點選事件
        resetButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                showInputPanel();
            }
        });

        // saveButton 按鈕的點選事件
        saveButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                showSaveDialog();
            }
        });

        runButton.setLayoutParams(new LinearLayout.LayoutParams(width / 2, buttonHeight));
        runNoButton.setLayoutParams(new LinearLayout.LayoutParams(width / 2, buttonHeight));
        runWordButton.setLayoutParams(new LinearLayout.LayoutParams(width / 2, buttonHeight));

        // 將面板可見性設為顯示輸入面板
        inputPanel.setVisibility(View.VISIBLE);
        // Starts on the input panel; INVISIBLE keeps the hidden result panel's space in the
        // layout.
        resultPanel.setVisibility(View.INVISIBLE);

        // 設定saveButton 按鈕為可按下狀態
        saveButton.setEnabled(true);
    }

    /**
     * Appends the clicked button's text to the digits already in resultView and keeps at most
     * three; findViewById with the view's own id returns the button itself. Example: 12 then 3
     * shows 123, and a fourth digit shows the limit toast and leaves 123.
     */
    public void appendDigit(View v, TextView resultView) {
        Button btn = v.findViewById(v.getId());

        String tmp = resultView.getText().toString().trim();
        String tmp2 = btn.getText().toString().trim();

        try {
            tmp += tmp2;

            if (Integer.valueOf(tmp) >= 0 && tmp.length() <= 3) {
                resultView.setText(tmp);
            } else if (tmp.length() > 3) {
                Toast.makeText(RandomActivity.this, LocaleStrings.digitLimitExceeded, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Home is item index 0 with id Menu.FIRST and closes the screen.
        menu.add(Menu.NONE, Menu.FIRST, 1, LocaleStrings.mainScreen);
        menu.getItem(0).setIcon(R.drawable.home);
        menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Share is item index 1 with id Menu.FIRST+1 and is handled in onOptionsItemSelected.
        menu.add(Menu.FIRST, Menu.FIRST+1, 2, LocaleStrings.share);
        menu.getItem(1).setIcon(R.drawable.share);
        menu.getItem(1).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                closeActivity();
                return true;

            case Menu.FIRST+1:
                // Joins the app name, the sign number line, the topic and both memos with newlines
                // and ends with the current timestamp, all read from the views as they stand.
                String content = LocaleStrings.appName + "\n" + signNoView.getText().toString() + "\n" +
                        topicView.getText().toString() + "\n" + memo1View.getText().toString() + "\n" +
                        memo2View.getText().toString() + "\n" + AppUtils.getTimestamp("-");

                shareText(LocaleStrings.appName, content, getTitle().toString());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports the event at once with the given doEvent flag, then again after
     * AppConfig.adDelayMillis with doEvent set to true. Only the most recently scheduled delayed
     * event is delivered.
     */
    public void scheduleEvent(boolean doEvent,String action) {
        AppUtils.onAdEvent(RandomActivity.this,doEvent,action);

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

        // A cancelled Timer cannot take new tasks, so a new one replaces it; the cancel also drops
        // any delayed report still pending.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = new Timer();
        }

        timer.schedule(timerTask, AppConfig.adDelayMillis);
    }

    /**
     * The labels are set in order inside one try, so an exception stops the rest of the labels
     * from being set and is only printed.
     */
    public void applyLabels() {
        try {
            titleView.setText(LocaleStrings.divinationLabel);
            subtitleView.setText(LocaleStrings.signText);
            subtitle2View.setText(LocaleStrings.explanation);

            descView.setText(LocaleStrings.instructionText);

            runButton.setText(LocaleStrings.startDivination);
            runNoButton.setText(LocaleStrings.startNumberDivination);
            runWordButton.setText(LocaleStrings.startTextDivination);
            saveButton.setText(LocaleStrings.saveDivination);
            resetButton.setText(LocaleStrings.restartDivination);
        }catch (Exception e) {
            e.printStackTrace();
        }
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending delayed report so it cannot fire after the activity is gone.
        timer.cancel();
    }
}
