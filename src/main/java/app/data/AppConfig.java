/*
 * Process-wide mutable static settings: the system table name, the ad limits and the ad spacing
 * read by AppUtils.canShowAd and AppUtils.shouldShowAd, and two Base64 strings. adDelayMillis
 * starts at 1036 ms, and AppUtils.loadAdViewDelay may replace it with a value from the sys_data
 * table.
 */
package app.data;

/**
 * 應用程式相關設定值
 */
public class AppConfig {

    public static String appName = "myzhuge";

    /** 系統資料表名稱 */
    public static String sysTableName = "sys_data";

    /** 測試裝置碼 */
    public static String testDeviceHash = "8FD755752029F27DE28F3583462938AA";

    /** APP Store的網址 */
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.renrarex.myzhuge";

    /** 最大顯示次數 */
    public static int maxShowCount = 10;

    /** 廣告載入次數上限 */
    public static int maxLoadCount = Integer.MAX_VALUE;

    /** 廣告關閉次數上限 */
    public static int maxCloseCount = Integer.MAX_VALUE;

    /** 顯示廣告間隔(毫秒) */
    public static int adDelayMillis = 1036;

    public static int retentionDays = 7;

    public static String contentKey = "APP_CONTENT";
    public static String encryptedValue1 = "xVy2ES2hqCHxytN3NXsrO+bMaIfftCuy9i9dFZ/aCFg=";
    public static String encryptedValue2 = "eKnDS4zhf9rdGgMl/Hzj0A==";

}
