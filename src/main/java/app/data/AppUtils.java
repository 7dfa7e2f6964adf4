/*
 * Static helpers used across the app: reading Firebase snapshot fields into SortableEntry, reading
 * and writing settings in the local sys_data table through SysDataDao, taking text and the latest
 * version number from web pages fetched by HttpHelper, device ids and MD5 hashes, and the rules
 * for when to show ads. The ad rules share static state: firstCheck, lastAdTime, the shown, load
 * and close counters, and allowedScreens. loadAdShowList and loadAdViewDelay fill allowedScreens
 * and AppConfig.adDelayMillis from sys_data, so they should run before shouldShowAd and canShowAd
 * read those values. onAdEvent updates the counters and lastAdTime as ad callbacks arrive. Most
 * methods catch exceptions and return an empty string, false or null instead of throwing.
 */
package app.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.renrarex.myzhuge.R;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具類別
 */
public class AppUtils {

    /** 應用程式語言 */
    public static String defaultLang = "ZHT";

    /** 是否為第一次檢查廣告顯示 */
    public static boolean firstCheck = true;

    /** 最後顯示廣告時間 */
    public static Calendar lastAdTime = Calendar.getInstance();

    /** 廣告顯示計數 */
    public static int shownCount = 0;

    /** 廣告載入計數 */
    public static int loadCount = 0;

    /** 廣告關閉計數 */
    public static int closeCount = 0;

    /** 廣告顯示清單 */
    public static Hashtable allowedScreens = new Hashtable();

    /** 鍵值不存在時才加入資料 */
    public static void putIfAbsent(Hashtable h, String key, String value) {

        // The catch rethrows unchanged, so errors reach the caller, for example the
        // NullPointerException that Hashtable throws for a null key or value.
        try {
            // Hashtable.putIfAbsent，只有在原本不存在時，才插入資料
            if (h.containsKey(key)) return;
            // 插入資料
            h.put(key, value);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 從雲端資料庫取得指定欄位資料
     * @param snapshot 雲端資料庫
     * @param fieldName 欄位名稱
     * @return 欄位值
     * */
    public static String getFirebaseString(DataSnapshot snapshot, String fieldName) {
        // Returns "" when the child is missing or holds null, as decided by isSnapshotEmpty, and
        // also when any step throws. Numbers and booleans come back in their toString form.
        String value = "";
        try { if (!isSnapshotEmpty(snapshot.child(fieldName))) value = snapshot.child(fieldName).getValue().toString(); }catch (Exception ignored){}
        return value;
    }

    /**
     * 從雲端系統資料檔，取出一列資料並放入物件中
     * @param snapshot 雲端資料庫
     * @return 系統資料物件，代碼或更新時間取不到值則回傳null
     * */
    public static SortableEntry fetchSysRecord(DataSnapshot snapshot) {

        // getFirebaseString never returns null, so the equalsIgnoreCase checks below cannot throw.
        // An empty sys_value is still accepted; only a missing sys_id or update_time rejects the
        // record.
        try {

            // 設定資料物件
            SortableEntry entry = new SortableEntry();
            entry.sortKey = getFirebaseString(snapshot, "sys_id");
            entry.detail = getFirebaseString(snapshot, "sys_value");
            entry.note = getFirebaseString(snapshot, "update_time");

            // 代碼或更新時間取不到值則回傳null
            if (entry.sortKey.equalsIgnoreCase("")) return null;
            if (entry.note.equalsIgnoreCase("")) return null;

            // 回傳物件
            return entry;

        } catch (Exception e) {

            // 發生錯誤，則回傳null
           return null;
        }
    }

    /**
     * 語系代碼對應表
     * @param code 系統語系代碼
     * @return 語系代碼，用於網頁查詢的hl參數，無法對應時回傳zt
     */
    public static String toLangCode(String code) {

        try {

            // Switching on a null code throws NullPointerException; the catch turns that into ""
            // rather than zt. Any code not listed here, including ZHT, falls through to zt.
            switch (code) {
                case "ENG": return "en";
                case "JP": return "ja";
                case "ZHC": return "zc";
                case "ZHT":
                default: return "zt";
            }

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 從文字中取出想要的子文字
     * @param input 輸入字串
     * @param h 起始字串
     * @param f 結束字串
     * @return 想要的子文字，若沒找到子文字，則回傳空字串
     * */
    public static String substringBetween(String input, String h, String f) {

        // The result keeps the h marker and drops f. For input "a<b>xy</b>" with h "<b>" and f
        // "</b>", p1 is 1, input2 is "<b>xy</b>", and the result is "<b>xy". f is searched only
        // from h onward, and the piece is trimmed. A null input throws and yields "".
        String result = "";

        try {

            // 找h起始字串，如果有找到的話
            int p1 = input.indexOf(h);

            if (p1 >= 0) {

                // 取出h起始字串的一段子字串
                String input2 = input.substring(p1);

                // 找f結束字串，如果有找到的話
                if (input2.indexOf(f) >= 0) {

                    // 找到h起始字串、f結束字串，取出想要的子字串
                    result = input2.substring(0, input2.indexOf(f)).trim();
                }
            }

        } catch (Exception ignored) {/*若發生錯誤，則忽略，繼續後面的動做*/}

        return result;
    }

    /**
     * 從系統資料檔，取得要顯示廣告的畫面清單
     * @param sysDataDao 系統資料存取介面
     * */
    public static void loadAdShowList(SysDataDao sysDataDao) {

        try {

            // 取得系統資料，判斷是否有提供顯示廣告的畫面清單
            // 若沒有提供清單，表示不受限制，全部顯示廣告
            SortableEntry sysRecord = sysDataDao.findBySysId("ad_show");

            // 若有提供了清單，則依逗號分隔，注入allowedScreens清單中
            // 這裡的allowedScreens清單只注入activity.getLocalClassName()的部分
            if (sysRecord != null) {
                // The list is cleared only when an ad_show row exists, so without the row any
                // previously loaded entries stay in place. An empty allowedScreens means canShowAd
                // does not filter by screen.
                allowedScreens.clear();
                String screenListString = sysRecord.detail;
                String[] screenList = screenListString.split(",");
                for (int i=0; i < screenList.length; i++) {
                    // Blank and repeated names are skipped. For example, the detail "
                    // MainActivity, ,ui.Other " yields the keys MainActivity and ui.Other.
                    String screen = screenList[i].trim();
                    if (!screen.equals("")) {
                        AppUtils.putIfAbsent(allowedScreens, screen, "");
                    }
                }
            }

        } catch (Exception ignored) {/*發生錯誤，則忽略*/}
    }

    /**
     * 從系統資料檔，取得廣告最少間隔時間(毫秒)，不會顯示間距小於此時間的廣告
     * @param sysDataDao 系統資料存取介面
     * */
    public static void loadAdViewDelay(SysDataDao sysDataDao) {

        try {

            // 取得系統資料，判斷是否有最少間隔時間
            SortableEntry sysRecord = sysDataDao.findBySysId("adview_delay");

            // 若有提供最少間隔時間
            if (sysRecord != null) {
                String detail = sysRecord.detail;
                // Integer.valueOf throws NumberFormatException on text such as "1.5" or "". The
                // catch then leaves the previous delay in place.
                AppConfig.adDelayMillis = Integer.valueOf(detail);

                Log.d("mydebug", String.valueOf(AppConfig.adDelayMillis));
            }

        } catch (Exception ignored) {/*發生錯誤，則忽略*/}
    }

    /**
     * 檢查是否要顯示廣告
     * @param activity 基本活動
     * @return true - 要顯示廣告, false - 不要顯示廣告
     * */
    public static boolean shouldShowAd(AppCompatActivity activity) {

        boolean result = false;

        try {

            // 廣告元件
            AdView adView = activity.findViewById(R.id.adView);

            // 第1次檢查時，將最後顯示廣告時間往前扣除間隔時間，使第1次即可顯示廣告
            if (firstCheck) {
                // With a delay of 1036 ms, lastAdTime moves to its creation time minus 1036, so
                // the elapsed time is at least 1036 and the check passes. The delay used is
                // whatever AppConfig holds at this first call.
                firstCheck = false;
                // firstCheck is static, so this runs once per process.
                lastAdTime.add(Calendar.MILLISECOND, -AppConfig.adDelayMillis);
            }

            // 時間達到間距才顯示廣告
            Calendar now = Calendar.getInstance();
            // For example, with a delay of 1036 and an ad stamped at 10,000 ms, a check at 10,800
            // sees 800 and returns false, while a check at 11,036 returns true. Only onAdEvent
            // moves lastAdTime forward; this method never does.
            if (now.getTimeInMillis() - lastAdTime.getTimeInMillis() >= AppConfig.adDelayMillis) {
                result = true;
            }

        } catch (Exception ignored) {}

        return result;
    }

    /**
     * 取得裝置Id
     * @param context 環境內容物件，可以是Activity、this
     * @return 裝置Id
     * */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // If this fails, the id stays "", and getDeviceHash then hashes the empty string.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {}
        return androidId;
    }

    /**
     * 從查詢網頁回傳的內容，取出指定標籤內的文字
     * @param input 查詢網址
     * @return result 去除網頁語法後的文字，若沒找到則回傳空字串
     */
    public static String fetchPageText(String input) {

        String result = "";

        try {
            // 網頁中包含想要文字的起始、結束標籤
            String findTag = "<content><div jsname=\"sngebd\">";
            String closeTag = "</content>";

            // 執行網頁查詢，回傳查詢的網頁內容
            String langCode = AppUtils.toLangCode(defaultLang);
            // hl is appended with &, so input is expected to already carry a query string; for
            // example, defaultLang ZHT adds &hl=zt.
            String url = input + "&hl=" + langCode;
            String pageContent = HttpHelper.fetchPage(url, "utf-8");

            // 開始從網頁回傳的內容，取出想要的一段文字
            String text = AppUtils.substringBetween(pageContent, findTag, closeTag);

            // 去除網頁語法，回傳文字
            result = AppUtils.stripHtml(text).trim();

        } catch (Exception ignored) {/*若發生錯誤，則忽略，繼續後面的動做*/}

        return result;
    }

    /**
     * 從裝置中取得APK版本之字串
     * @param activity 基本活動
     * @return 版本字串 - 成功，空字串 - 失敗
     * */
    public static String getAppVersionName(AppCompatActivity activity) {
        // Only NameNotFoundException is caught here; any other exception, such as one from a null
        // activity, reaches the caller.
        try {
            PackageManager manager = activity.getPackageManager(); //取得套件管理員
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0); //取得套件資訊，相當於當下的AndroidManifest檔案資訊
            return info.versionName; //版本名稱
        } catch (PackageManager.NameNotFoundException ignored) {
            return "";
        }
    }

    /**
     * 從應用程式商店取出APK的最新版本號
     * @param googleStoreUrl Google Play的網址
     * @return 最新版本號，若有發生錯誤，則回傳空字串
     * */
    public static String fetchLatestVersion(String googleStoreUrl) {

        String latestVersion = "";

        try {

            // 取得App商店的body內容，從<body ...>到</body>的字串
            String str = HttpHelper.fetchPage(googleStoreUrl, "utf-8");
            // If no "<body" is found, html is "", nothing matches, and the method returns "".
            String html = AppUtils.substringBetween(str, "<body", "</body>");

            // 使用正規表示法搜尋，查詢語法如下:
            // 1.用>開頭
            // 2.從\\d\\.\\d\\.\\d開始，查詢版本字串，如1.0.0、3.5.8等
            // 3.用<結尾
            // 4.Pattern.CASE_INSENSITIVE | Pattern.MULTILINE，不分大小寫且多行比對
            String versionRegex = ">(\\d\\.\\d\\.\\d)<";
            // Each part of the version must be a single digit, so ">1.0.0<" matches while
            // ">1.10.0<" does not.
            Pattern p = Pattern.compile(versionRegex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
            Matcher m = p.matcher(html);

            // 從網頁中找尋版本字串，將找到的版本字串放入latestVersion
            while (m.find()) {
                // Each match overwrites the previous one, so the last x.y.z in the body is the one
                // returned.
                latestVersion = m.group(1).trim();
            }

            // 判斷找到的字串是否合理，超過10碼的字串就捨棄不用
            if (latestVersion.length() <= 10) {
                return latestVersion;
            }

        } catch (Exception ignored) {}

        // 如果找不到版本字串，或是發生錯誤，就回傳空字串
        return "";
    }

    /**
     * 取得裝置碼的MD5編碼
     * @param context 環境內容物件，可以是Activity，也可以是this
     * @return 裝置碼的MD5編碼(大寫)
     * */
    public static String getDeviceHash(Context context) {
        // Gives 32 uppercase hex characters from the MD5 of ANDROID_ID; isTestDevice compares this
        // with AppConfig.testDeviceHash.
        try { return md5Hex(getAndroidId(context)).toUpperCase(); } catch (Exception ignored) {return "";}
    }

    /**
     * 回傳目前的日期時間
     * @param dateSeparator 年月日的間隔符號(如-、/)
     * @return 日期時間字串，格式為yyyy-MM-dd HH:mm:ss
     * */
    public static String getTimestamp(String dateSeparator) {
        // The separator goes into the pattern as is, so "-" gives yyyy-MM-dd HH:mm:ss. HH is the
        // 24-hour clock, and the default locale and time zone apply.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy" + dateSeparator + "MM" + dateSeparator + "dd HH:mm:ss");
        return dateFormat.format(new Date());
    }

    /**
     * 格式化日期時間
     * @param datetime 日期時間物件
     * @return 日期時間字串
     * */
    public static String formatTimestamp(Date datetime) {

        try {
            // 將日期時間轉換成字元字串，存放到updateTime物件
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // Gives seventeen digits with no separators, down to milliseconds. A null datetime
            // throws inside format; the error is printed and the method returns null.
            return dateFormat.format(datetime);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 取得應用程式語言
     * @param sysDataDao 系統資料存取介面
     * @return 語言代碼
     * */
    public static String loadLanguage(SysDataDao sysDataDao) {

        try {

            // 從系統維護檔取得目前的語言代碼，如ENG、ZHT等
            SortableEntry sysRecord = sysDataDao.findBySysId("LANG_ID");
            // A missing LANG_ID row or an empty value falls back to defaultLang. A null detail
            // throws on equals, and the method then returns "".
            String langId = sysRecord == null ? "" : sysRecord.getDetail();

            // 如果語系檔沒有定義，則直接使用default語系
            if (langId.equals("")) {
                langId = defaultLang;
            }

            return langId;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * html語法取得一般字串
     * @param html 輸入字串
     * @return 一般字串
     * */
    public static String stripHtml(String html) {

        // Html.fromHtml turns tags and entities into plain text; for example, "a&amp;b" becomes
        // "a&b".
        return Html.fromHtml(html).toString();
    }

    /**
     * 檢查是否要秀廣告，要秀廣告會回傳true，嚴限制不要秀廣告則回傳false
     * @param activity   基本活動
     * @param adView     廣告元件
     * @return true - 要顯示廣告, false - 不要顯示廣告
     * */
    public static boolean canShowAd(AppCompatActivity activity, AdView adView) {

        try {
            // 顯示廣告判斷
            // 如果不在廣告清單上，則不要顯示廣告
            boolean result =  shownCount < AppConfig.maxShowCount &&
                    loadCount < AppConfig.maxLoadCount &&
                    closeCount < AppConfig.maxCloseCount;
            String nowScreen = activity.getLocalClassName();
            // A non-empty allowedScreens works as a whitelist of getLocalClassName values, such as
            // "MainActivity", and overrides a true counter result. If an exception occurs, the
            // method returns true.
            if (allowedScreens.size() != 0 && !allowedScreens.containsKey(nowScreen)) {
                return false;
            }
            return result;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isSnapshotEmpty(DataSnapshot snapshot) {
        // True when the node has no value, meaning the child does not exist or holds null.
        return (snapshot.getValue() == null);
    }

    public static boolean isNetworkAvailable(ConnectivityManager connManager) {
        // Returns true only when an active network exists, is connected and reports itself
        // available; the log lines run only in that case.
        boolean available = false;
        if (connManager == null) {
            return false;
        }
        try {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    available = networkInfo.isAvailable();
                    Log.d("Global", "[目前連線方式]" + networkInfo.getTypeName());
                    Log.d("Global", "[目前連線狀態]" + networkInfo.getState());
                    Log.d("Global", "[目前網路是否可使用]" + networkInfo.isAvailable());
                    Log.d("Global", "[網路是否已連接]" + networkInfo.isConnected());
                    Log.d("Global", "[網路是否已連接 或 連線中]" + networkInfo.isConnectedOrConnecting());
                    Log.d("Global", "[網路目前是否有問題 ]" + networkInfo.isFailover());
                    Log.d("Global", "[網路目前是否在漫遊中]" + networkInfo.isRoaming());
                }
            }
        } catch (Exception ignored) {}
        return available;
    }

    public static boolean isTestDevice(Context context) {
        boolean result = false;
        try {
            String deviceHash = AppUtils.getDeviceHash(context);
            // The comparison ignores case, and a "" hash from a failed lookup never matches.
            if (deviceHash.equalsIgnoreCase(AppConfig.testDeviceHash)) {
                result = true;
            }
        } catch (Exception ignored) {}
        return result;
    }

    public static String md5Hex(String input) {
        try {
            // Hashes the input's bytes in the platform default charset. A null input throws and
            // returns "".
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps negative bytes to 0..255, and the loop pads single
                // digits, so byte 0x0A becomes "0a". The result is 32 lowercase hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int randomInRange(int min, int max) {

        // The value returned comes from Math.random: for min 1 and max 6, (int)(r*6+1) lies in
        // 1..6. When max < min, nextInt gets a bound of zero or less and throws, so -1 is
        // returned, as with min 5 and max 3.
        try {
            long seed = System.currentTimeMillis();
            Random rand = new Random();
            rand.setSeed(seed);
            rand.nextInt((max - min) + 1);
            /** 產生隨機數：  (int)(Math.random() * range + min) */
            return (int) (Math.random() * (max - min + 1) + min);

        } catch (Exception e) {
            return -1;
        }
    }

    public static void hideAdView(AdView adView) {
        try {
            // Sets the height to 0 and the view to GONE so it takes no layout space, then removes
            // its children and destroys the ad. A null adView throws here, and the error is
            // ignored.
            ViewGroup.LayoutParams params = adView.getLayoutParams();
            params.height = 0;
            adView.setLayoutParams(params);
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
            adView.removeAllViews();
            adView.destroy();
        } catch (Exception ignored) {}
    }

    public static void onAdEvent(AppCompatActivity activity, boolean isClosed, String event) {

        try {
            AdView adView = activity.findViewById(R.id.adView);

            // Only onAdLoaded and onAdClosed change counters; other event names just run the
            // checks below.
            switch (event) {
                case "onAdLoaded":
                    loadCount++;
                    break;

                case "onAdClosed":
                    closeCount++;
                    break;
            }

            // When limits are reached or this screen is not listed, the banner is collapsed and
            // destroyed; the setVisibility call at the end still runs afterwards and replaces the
            // GONE state.
            if (!AppUtils.canShowAd(activity, adView)) {
                AppUtils.hideAdView(adView);
            }

            // Any event with isClosed false restarts the spacing window that shouldShowAd
            // measures.
            if (!isClosed) {
                AppUtils.lastAdTime = Calendar.getInstance();
            }

            Log.d("mydebug", event + " - " + String.valueOf(loadCount));

            // Passing isClosed true makes the view VISIBLE; passing false makes it INVISIBLE,
            // which keeps its space but hides it.
            adView.setVisibility(isClosed ? View.VISIBLE : View.INVISIBLE);

        } catch (Exception ignored) {}

    }

    public static boolean initLanguage(SysDataDao sysDataDao) {
        try {
            // 從系統維護檔取得目前的語言代碼，如ENG、ZHT等
            SortableEntry sysRecord = sysDataDao.findBySysId("LANG_ID");
            // Unlike loadLanguage, this overwrites any stored LANG_ID with defaultLang and a fresh
            // timestamp. save inserts or updates the row, and applyLanguage switches the strings.
            // Any exception returns false.
            if (sysRecord == null) {
                sysRecord = new SortableEntry();
                sysRecord.setSortKey("LANG_ID");
            }

            // 將語言代碼設定為default語系
            sysRecord.setDetail(AppUtils.defaultLang);
            sysRecord.setNote(AppUtils.getTimestamp("-"));
            sysDataDao.save(sysRecord);
            LocaleStrings.applyLanguage(AppUtils.defaultLang);

            return true;

        } catch (Exception e) {
            return false;
        }
    }

}
